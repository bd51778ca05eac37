package app.schema.tables;

import j5.a_2;
import j5.b_2;

public final class SixIntTableBuilder extends b_2 {
   public static int endTable(a_2 builder) {
      return builder.E();
   }

   /**
    * Fields are added from index 5 down to 0, and the table is closed only after all six.
    */
   public static int createTable(a_2 builder, int field0, int field1, int field2, int field3, int field4, int field5) {
      builder.F(6);
      addIntField5(builder, field5);
      addIntField4(builder, field4);
      addIntField3(builder, field3);
      addIntField2(builder, field2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   /**
    * Elements are written last-first, 4 bytes each. An empty array gives a zero-length vector.
    */
   public static int createIntVector(a_2 builder, int[] data) {
      builder.j(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.D(data[i]);
      }

      return builder.q();
   }

   public static void addIntField0(a_2 builder, int field0) {
      builder.B(0, field0, 0);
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

   public static void addIntField5(a_2 builder, int field5) {
      builder.B(5, field5, 0);
   }
}
