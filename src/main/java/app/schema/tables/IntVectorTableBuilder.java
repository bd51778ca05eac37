/*
 * Builds a six-slot FlatBuffers table and two kinds of 4-byte vectors. createTable opens the
 * table, fills every slot, closes it and returns the table offset. Vectors must be finished before
 * that call, because their offsets are passed in as slot values.
 */
package app.schema.tables;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class IntVectorTableBuilder extends Table {
   public static int endTable(FlatBufferBuilder builder) {
      return builder.endObject();
   }

   public static int createTable(FlatBufferBuilder builder, int field0, int field1, int field2, long field3, int field4, int field5) {
      builder.startObject(6);
      // The 8-byte long is added first, ahead of the 4-byte fields, so the builder needs less
      // alignment padding. Slot 2 takes a raw int, while slots 0, 1, 4 and 5 take offsets.
      addLongField3(builder, field3);
      addIntField5(builder, field5);
      addIntField4(builder, field4);
      addOffsetField2(builder, field2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   public static int createIntVector(FlatBufferBuilder builder, int[] data) {
      builder.startVector(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         // addOffset turns each element, which is the offset of an earlier object, into an offset
         // relative to its own position. The array must therefore hold builder offsets, not plain
         // numbers.
         builder.addOffset(data[i]);
      }

      return builder.endVector();
   }

   public static void addIntField0(FlatBufferBuilder builder, int field0) {
      builder.addOffset(0, field0, 0);
   }

   public static void addLongField3(FlatBufferBuilder builder, long field3) {
      builder.addLong(3, field3, 0L);
   }

   /**
    * It reserves 4 bytes per element, like createIntVector, but writes each element through addInt
    * instead of addOffset.
    */
   public static int createByteVector(FlatBufferBuilder builder, int[] data) {
      builder.startVector(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.addInt(data[i]);
      }

      return builder.endVector();
   }

   public static void addIntField1(FlatBufferBuilder builder, int field1) {
      builder.addOffset(1, field1, 0);
   }

   public static void addOffsetField2(FlatBufferBuilder builder, int field2) {
      builder.addInt(2, field2, 0);
   }

   public static void addIntField4(FlatBufferBuilder builder, int field4) {
      builder.addOffset(4, field4, 0);
   }

   public static void addIntField5(FlatBufferBuilder builder, int field5) {
      builder.addOffset(5, field5, 0);
   }
}
