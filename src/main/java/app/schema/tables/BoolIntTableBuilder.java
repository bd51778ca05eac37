/*
 * Builds a four-slot FlatBuffers table in one call: slots 0 and 1 hold booleans, and slots 2 and 3
 * hold offsets to objects already written in the same builder. The add methods write into whatever
 * table the builder has open, so they work only between startObject and endTable.
 */
package app.schema.tables;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class BoolIntTableBuilder extends Table {
   public static int endTable(FlatBufferBuilder builder) {
      return builder.endObject();
   }

   /**
    * The 4-byte offsets go in before the 1-byte booleans, widest first, which keeps padding low.
    * An argument of false or 0 equals the default, so that slot is left out.
    */
   public static int createTable(FlatBufferBuilder builder, boolean field0, boolean field1, int field2, int field3) {
      builder.startObject(4);
      addIntField3(builder, field3);
      addIntField2(builder, field2);
      addBoolField1(builder, field1);
      addBoolField0(builder, field0);
      return endTable(builder);
   }

   public static void addIntField2(FlatBufferBuilder builder, int field2) {
      builder.addOffset(2, field2, 0);
   }

   public static void addBoolField0(FlatBufferBuilder builder, boolean field0) {
      builder.addBoolean(0, field0, false);
   }

   public static void addIntField3(FlatBufferBuilder builder, int field3) {
      builder.addOffset(3, field3, 0);
   }

   public static void addBoolField1(FlatBufferBuilder builder, boolean field1) {
      builder.addBoolean(1, field1, false);
   }
}
