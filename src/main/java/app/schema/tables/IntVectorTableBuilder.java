package app.schema.tables;

import j5.a_2;
import j5.b_2;

public final class IntVectorTableBuilder extends b_2 {
   public static int endTable(a_2 builder) {
      return builder.E();
   }

   /**
    * The long field 3 is added first, then the rest in falling index order. Keep this order when
    * changing the fields.
    */
   public static int createTable(a_2 builder, int field0, int field1, int field2, long field3, int field4, int field5) {
      // Six slots match the highest field index, 5, plus one.
      builder.F(6);
      addLongField3(builder, field3);
      addIntField5(builder, field5);
      addIntField4(builder, field4);
      addOffsetField2(builder, field2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   /**
    * Elements are written last-first with 4 bytes each. An empty array gives a zero-length vector.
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

   public static void addLongField3(a_2 builder, long field3) {
      builder.k(3, field3, 0L);
   }

   /**
    * It reserves 4 bytes per element, like createIntVector, but writes each element through A
    * instead of D.
    */
   public static int createByteVector(a_2 builder, int[] data) {
      builder.j(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.A(data[i]);
      }

      return builder.q();
   }

   public static void addIntField1(a_2 builder, int field1) {
      builder.B(1, field1, 0);
   }

   public static void addOffsetField2(a_2 builder, int field2) {
      builder.v(2, field2, 0);
   }

   public static void addIntField4(a_2 builder, int field4) {
      builder.B(4, field4, 0);
   }

   public static void addIntField5(a_2 builder, int field5) {
      builder.B(5, field5, 0);
   }
}
