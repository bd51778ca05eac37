package app.schema.tables;

import j5.a_2;
import j5.b_2;

/**
 * Field indices 0 to 13 fit the 14 slots reserved in startTable, so a new field needs a larger
 * count there.
 */
public final class DoubleVectorTableBuilder extends b_2 {
   /**
    * Elements are handed to the builder last-first, so index 0 is written last. An empty array
    * still yields a vector, of length zero.
    */
   public static int createDoubleVector(a_2 builder, double[] data) {
      // Each element takes 8 bytes, the size of a double, and the same 8 is passed as the
      // alignment.
      builder.j(8, data.length, 8);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.s(data[i]);
      }

      return builder.q();
   }

   public static void startTable(a_2 builder) {
      builder.F(14);
   }

   public static void addIntField0(a_2 builder, int field0) {
      builder.B(0, field0, 0);
   }

   public static void addBoolField7(a_2 builder, boolean field7) {
      builder.m(7, field7, false);
   }

   public static int endTable(a_2 builder) {
      return builder.E();
   }

   public static void addIntField1(a_2 builder, int field1) {
      builder.B(1, field1, 0);
   }

   public static void addBoolField8(a_2 builder, boolean field8) {
      builder.m(8, field8, false);
   }

   public static void addIntField2(a_2 builder, int field2) {
      builder.B(2, field2, 0);
   }

   public static void addBoolField9(a_2 builder, boolean field9) {
      builder.m(9, field9, false);
   }

   public static void addIntField3(a_2 builder, int field3) {
      builder.B(3, field3, 0);
   }

   public static void addIntField4(a_2 builder, int field4) {
      builder.B(4, field4, 0);
   }

   public static void addIntField5(a_2 builder, int field5) {
      builder.B(5, field5, 0);
   }

   public static void addIntField6(a_2 builder, int field6) {
      builder.B(6, field6, 0);
   }

   /**
    * Fields 10 to 12 take an offset returned by an earlier create call on the same builder.
    */
   public static void addOffsetField10(a_2 builder, int field10) {
      builder.v(10, field10, 0);
   }

   public static void addOffsetField11(a_2 builder, int field11) {
      builder.v(11, field11, 0);
   }

   public static void addOffsetField12(a_2 builder, int field12) {
      builder.v(12, field12, 0);
   }

   public static void addIntField13(a_2 builder, int field13) {
      builder.B(13, field13, 0);
   }
}
