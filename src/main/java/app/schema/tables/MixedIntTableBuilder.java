/*
 * Writes an 11-slot FlatBuffers table and the offset vectors it can refer to. Vectors are made
 * first; then come startTable, the add methods and endTable, which returns the table's offset.
 * Slots 0–4 and 6–9 hold offsets, slot 5 holds a raw int and slot 10 holds a double.
 */
package app.schema.tables;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class MixedIntTableBuilder extends Table {
   public static int createIntVector(FlatBufferBuilder builder, int[] data) {
      builder.startVector(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.addOffset(data[i]);
      }

      return builder.endVector();
   }

   public static void startTable(FlatBufferBuilder builder) {
      builder.startObject(11);
   }

   public static void addDoubleField10(FlatBufferBuilder builder, double field10) {
      // A double equal to 0.0 matches the default and is skipped, so an absent slot 10 stands for
      // 0.0.
      builder.addDouble(10, field10, 0.0D);
   }

   public static void addIntField0(FlatBufferBuilder builder, int field0) {
      builder.addOffset(0, field0, 0);
   }

   public static int endTable(FlatBufferBuilder builder) {
      return builder.endObject();
   }

   /**
    * This follows the same steps as createIntVector: 4 bytes per element, 4-byte alignment,
    * elements written last to first, and each element converted by addOffset. Both therefore need
    * the array to hold offsets of objects already written.
    */
   public static int createIntListVector(FlatBufferBuilder builder, int[] data) {
      builder.startVector(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.addOffset(data[i]);
      }

      return builder.endVector();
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

   public static void addIntField4(FlatBufferBuilder builder, int field4) {
      builder.addOffset(4, field4, 0);
   }

   /**
    * Field 5 is a plain int (addInt), despite its name.
    */
   public static void addOffsetField5(FlatBufferBuilder builder, int field5) {
      builder.addInt(5, field5, 0);
   }

   public static void addIntField6(FlatBufferBuilder builder, int field6) {
      builder.addOffset(6, field6, 0);
   }

   public static void addIntField7(FlatBufferBuilder builder, int field7) {
      builder.addOffset(7, field7, 0);
   }

   public static void addIntField8(FlatBufferBuilder builder, int field8) {
      builder.addOffset(8, field8, 0);
   }

   public static void addIntField9(FlatBufferBuilder builder, int field9) {
      builder.addOffset(9, field9, 0);
   }
}
