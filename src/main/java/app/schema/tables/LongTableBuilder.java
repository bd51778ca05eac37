/*
 * Builds a six-slot FlatBuffers table in one call. Slot 4 holds a long, and every other slot holds
 * an offset to an object finished earlier in the same builder.
 */
package app.schema.tables;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class LongTableBuilder extends Table {
   public static int endTable(FlatBufferBuilder builder) {
      return builder.endObject();
   }

   public static int createTable(FlatBufferBuilder builder, int field0, int field1, int field2, int field3, long field4, int field5) {
      builder.startObject(6);
      // Adding the long first, then the ints from slot 5 down, keeps padding small. An offset of 0
      // or a long of 0L equals the default and leaves its slot out.
      addLongField4(builder, field4);
      addIntField5(builder, field5);
      addIntField3(builder, field3);
      addIntField2(builder, field2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   public static void addIntField0(FlatBufferBuilder builder, int field0) {
      builder.addOffset(0, field0, 0);
   }

   public static void addLongField4(FlatBufferBuilder builder, long field4) {
      builder.addLong(4, field4, 0L);
   }

   public static void addIntField1(FlatBufferBuilder builder, int field1) {
      builder.addOffset(1, field1, 0);
   }

   public static void addIntField2(FlatBufferBuilder builder, int field2) {
      builder.addOffset(2, field2, 0);
   }

   public static void addIntField3(FlatBufferBuilder builder, int field3) {
      builder.addOffset(3, field3, 0);
   }

   public static void addIntField5(FlatBufferBuilder builder, int field5) {
      builder.addOffset(5, field5, 0);
   }
}
