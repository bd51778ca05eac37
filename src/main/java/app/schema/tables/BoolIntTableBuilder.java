package app.schema.tables;

import j5.a_2;
import j5.b_2;

public final class BoolIntTableBuilder extends b_2 {
   public static int endTable(a_2 builder) {
      return builder.E();
   }

   /**
    * The int fields 3 and 2 go in before the boolean fields 1 and 0. Keep that order when changing
    * the fields.
    */
   public static int createTable(a_2 builder, boolean field0, boolean field1, int field2, int field3) {
      builder.F(4);
      addIntField3(builder, field3);
      addIntField2(builder, field2);
      addBoolField1(builder, field1);
      addBoolField0(builder, field0);
      return endTable(builder);
   }

   public static void addIntField2(a_2 builder, int field2) {
      builder.B(2, field2, 0);
   }

   public static void addBoolField0(a_2 builder, boolean field0) {
      builder.m(0, field0, false);
   }

   public static void addIntField3(a_2 builder, int field3) {
      builder.B(3, field3, 0);
   }

   public static void addBoolField1(a_2 builder, boolean field1) {
      builder.m(1, field1, false);
   }
}
