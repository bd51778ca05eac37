/*
 * Writes a 14-slot FlatBuffers table and a vector of doubles. The caller makes the vector and any
 * other child objects first, then calls startTable, the add methods in any order, and endTable,
 * whose return value is the table's offset. Slots 0–6 and 13 hold offsets to earlier objects,
 * slots 7–9 hold booleans, and slots 10–12 hold raw ints.
 */
package app.schema.tables;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class DoubleVectorTableBuilder extends Table {
   /**
    * The builder fills its buffer from the end backwards, so elements are added last to first and
    * index 0 ends up at the lowest address. For {1.5, 2.5}, 2.5 is written first. An empty array
    * gives a zero-length vector. Each element takes 8 bytes with 8-byte alignment.
    */
   public static int createDoubleVector(FlatBufferBuilder builder, double[] data) {
      builder.startVector(8, data.length, 8);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.addDouble(data[i]);
      }

      return builder.endVector();
   }

   public static void startTable(FlatBufferBuilder builder) {
      builder.startObject(14);
   }

   /**
    * A value of 0 equals the default and is not written, so slot 0 stays absent. Any other value
    * is taken as an earlier object's offset and stored by the builder relative to the slot's own
    * position.
    */
   public static void addIntField0(FlatBufferBuilder builder, int field0) {
      builder.addOffset(0, field0, 0);
   }

   public static void addBoolField7(FlatBufferBuilder builder, boolean field7) {
      builder.addBoolean(7, field7, false);
   }

   public static int endTable(FlatBufferBuilder builder) {
      return builder.endObject();
   }

   public static void addIntField1(FlatBufferBuilder builder, int field1) {
      builder.addOffset(1, field1, 0);
   }

   public static void addBoolField8(FlatBufferBuilder builder, boolean field8) {
      builder.addBoolean(8, field8, false);
   }

   public static void addIntField2(FlatBufferBuilder builder, int field2) {
      builder.addOffset(2, field2, 0);
   }

   public static void addBoolField9(FlatBufferBuilder builder, boolean field9) {
      builder.addBoolean(9, field9, false);
   }

   public static void addIntField3(FlatBufferBuilder builder, int field3) {
      builder.addOffset(3, field3, 0);
   }

   public static void addIntField4(FlatBufferBuilder builder, int field4) {
      builder.addOffset(4, field4, 0);
   }

   public static void addIntField5(FlatBufferBuilder builder, int field5) {
      builder.addOffset(5, field5, 0);
   }

   public static void addIntField6(FlatBufferBuilder builder, int field6) {
      builder.addOffset(6, field6, 0);
   }

   /**
    * Fields 10 to 12 are plain ints (addInt), despite their names.
    */
   public static void addOffsetField10(FlatBufferBuilder builder, int field10) {
      builder.addInt(10, field10, 0);
   }

   public static void addOffsetField11(FlatBufferBuilder builder, int field11) {
      builder.addInt(11, field11, 0);
   }

   public static void addOffsetField12(FlatBufferBuilder builder, int field12) {
      builder.addInt(12, field12, 0);
   }

   public static void addIntField13(FlatBufferBuilder builder, int field13) {
      builder.addOffset(13, field13, 0);
   }
}
