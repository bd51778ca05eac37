/*
 * Builds a three-slot FlatBuffers table of offsets in one call, plus an offset vector that must be
 * finished before the table is started.
 */
package app.schema.tables;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ThreeIntTableBuilder extends Table {
   public static int endTable(FlatBufferBuilder builder) {
      return builder.endObject();
   }

   public static int createTable(FlatBufferBuilder builder, int field0, int field1, int field2) {
      builder.startObject(3);
      addIntField2(builder, field2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   public static int createIntVector(FlatBufferBuilder builder, int[] data) {
      // Filling in reverse is needed because the builder grows toward the start of the buffer. A
      // zero-length array still gives an empty vector whose offset can be passed to createTable.
      builder.startVector(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.addOffset(data[i]);
      }

      return builder.endVector();
   }

   public static void addIntField0(FlatBufferBuilder builder, int field0) {
      builder.addOffset(0, field0, 0);
   }

   public static void addIntField1(FlatBufferBuilder builder, int field1) {
      builder.addOffset(1, field1, 0);
   }

   public static void addIntField2(FlatBufferBuilder builder, int field2) {
      builder.addOffset(2, field2, 0);
   }
}
