package app.schema.tables;

import j5.a_2;
import j5.b_2;

public final class LongTableBuilder extends b_2 {
   public static int endTable(a_2 builder) {
      return builder.E();
   }

   /**
    * The long field 4 is added first, then the int fields from 5 down to 0. Keep this order when
    * changing the fields.
    */
   public static int createTable(a_2 builder, int field0, int field1, int field2, int field3, long field4, int field5) {
      // Six slots cover field indices 0 to 5.
      builder.F(6);
      addLongField4(builder, field4);
      addIntField5(builder, field5);
      addIntField3(builder, field3);
      addIntField2(builder, field2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   public static void addIntField0(a_2 builder, int field0) {
      builder.B(0, field0, 0);
   }

   public static void addLongField4(a_2 builder, long field4) {
      builder.k(4, field4, 0L);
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

   public static void addIntField5(a_2 builder, int field5) {
      builder.B(5, field5, 0);
   }
}
