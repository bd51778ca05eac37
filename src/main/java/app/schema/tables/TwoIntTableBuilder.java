package app.schema.tables;

import j5.a_2;
import j5.b_2;

public final class TwoIntTableBuilder extends b_2 {
   /**
    * Unlike the other builders, this one passes the finished table offset to u with 4 before
    * returning it. Keep that call together with E.
    */
   public static int endTable(a_2 builder) {
      int o = builder.E();
      builder.u(o, 4);
      return o;
   }

   /**
    * Two slots for fields 0 and 1. Both are added before endTable.
    */
   public static int createTable(a_2 builder, int field0, int field1) {
      builder.F(2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   public static void addIntField0(a_2 builder, int field0) {
      builder.B(0, field0, 0);
   }

   public static void addIntField1(a_2 builder, int field1) {
      builder.B(1, field1, 0);
   }
}
