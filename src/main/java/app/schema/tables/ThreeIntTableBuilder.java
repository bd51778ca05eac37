package app.schema.tables;

import j5.a_2;
import j5.b_2;

public final class ThreeIntTableBuilder extends b_2 {
   public static int endTable(a_2 builder) {
      return builder.E();
   }

   /**
    * Three slots match indices 0 to 2. Fields are added in falling order before the table is
    * closed.
    */
   public static int createTable(a_2 builder, int field0, int field1, int field2) {
      builder.F(3);
      addIntField2(builder, field2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   /**
    * Elements are written last-first, 4 bytes per int.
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
}
