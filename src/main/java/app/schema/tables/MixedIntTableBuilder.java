package app.schema.tables;

import j5.a_2;
import j5.b_2;

/**
 * Field indices 0 to 10 fill the 11 slots reserved in startTable.
 */
public final class MixedIntTableBuilder extends b_2 {
   /**
    * Elements are written last-first, 4 bytes each, with the same alignment.
    */
   public static int createIntVector(a_2 builder, int[] data) {
      builder.j(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.D(data[i]);
      }

      return builder.q();
   }

   public static void startTable(a_2 builder) {
      builder.F(11);
   }

   /**
    * The last argument, 0.0, is this field's default.
    */
   public static void addDoubleField10(a_2 builder, double field10) {
      builder.h(10, field10, 0.0D);
   }

   public static void addIntField0(a_2 builder, int field0) {
      builder.B(0, field0, 0);
   }

   public static int endTable(a_2 builder) {
      return builder.E();
   }

   /**
    * This matches createIntVector call for call. Both stay, because each is a separate public
    * entry point.
    */
   public static int createIntListVector(a_2 builder, int[] data) {
      builder.j(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.D(data[i]);
      }

      return builder.q();
   }

   public static void addIntField1(a_2 builder, int field1) {
      builder.B(1, field1, 0);
   }

   public static void addIntField2(a_2 builder, int field2) {
      builder.B(2, field2, 0);
   }

   public static void addIntField3(a_2 builder, int field3) {
      builder.B(3, field3, 0);
   }

   public static void addIntField4(a_2 builder, int field4) {
      builder.B(4, field4, 0);
   }

   /**
    * Field 5 holds an offset from an earlier create call, not a plain number.
    */
   public static void addOffsetField5(a_2 builder, int field5) {
      builder.v(5, field5, 0);
   }

   public static void addIntField6(a_2 builder, int field6) {
      builder.B(6, field6, 0);
   }

   public static void addIntField7(a_2 builder, int field7) {
      builder.B(7, field7, 0);
   }

   public static void addIntField8(a_2 builder, int field8) {
      builder.B(8, field8, 0);
   }

   public static void addIntField9(a_2 builder, int field9) {
      builder.B(9, field9, 0);
   }
}
