package app.schema.tables;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import j5.a_2;
import j5.b_2;

/**
 * Getter slot numbers are 4 + 2 × field index. For example, field 4 is the long at slot 12, fields
 * 5 to 12 are the flags at slots 14 to 28, and field 15 is at slot 34.
 */
public final class RecordTable extends b_2 {
   public static RecordTable getRootAs(ByteBuffer _bb) {
      return getRootAsWith(_bb, new RecordTable());
   }

   /**
    * This switches the caller's buffer to little-endian as a side effect, and obj is reused rather
    * than newly allocated.
    */
   public static RecordTable getRootAsWith(ByteBuffer _bb, RecordTable obj) {
      _bb.order(ByteOrder.LITTLE_ENDIAN);
      // the root table's offset is stored at the buffer's current position
      return (obj.wrap(_bb.getInt(_bb.position()) + _bb.position(), _bb));
   }

   public static void startTable(a_2 builder) {
      // Sixteen slots cover field indices 0 to 15.
      builder.F(16);
   }

   public static void addIntField0(a_2 builder, int field0) {
      builder.B(0, field0, 0);
   }

   public static void addLongField4(a_2 builder, long field4) {
      builder.k(4, field4, 0L);
   }

   public static void addBoolField5(a_2 builder, boolean field5) {
      builder.m(5, field5, false);
   }

   public static int endTable(a_2 builder) {
      return builder.E();
   }

   public static void addIntField1(a_2 builder, int field1) {
      builder.B(1, field1, 0);
   }

   public static void addBoolField6(a_2 builder, boolean field6) {
      builder.m(6, field6, false);
   }

   public static void addIntField2(a_2 builder, int field2) {
      builder.B(2, field2, 0);
   }

   public static void addBoolField7(a_2 builder, boolean field7) {
      builder.m(7, field7, false);
   }

   public static void addIntField3(a_2 builder, int field3) {
      builder.B(3, field3, 0);
   }

   public static void addBoolField8(a_2 builder, boolean field8) {
      builder.m(8, field8, false);
   }

   public static void addOffsetField13(a_2 builder, int field13) {
      builder.v(13, field13, 0);
   }

   public static void addBoolField9(a_2 builder, boolean field9) {
      builder.m(9, field9, false);
   }

   public static void addOffsetField14(a_2 builder, int field14) {
      builder.v(14, field14, 0);
   }

   public static void addBoolField10(a_2 builder, boolean field10) {
      builder.m(10, field10, false);
   }

   /**
    * The default here is -1, not 0, to match the fallback in getIntOrMinusOneAt34. Change both
    * together.
    */
   public static void addIntField15(a_2 builder, int field15) {
      builder.v(15, field15, -1);
   }

   public static void addBoolField11(a_2 builder, boolean field11) {
      builder.m(11, field11, false);
   }

   public static void addBoolField12(a_2 builder, boolean field12) {
      builder.m(12, field12, false);
   }

   /**
    * Stores the table position and buffer used by every getter.
    */
   public void bind(int _i, ByteBuffer _bb) {
      this.a = (_i);
      this.b = (_bb);
   }

   public RecordTable wrap(int _i, ByteBuffer _bb) {
      bind(_i, _bb);
      return this;
   }

   public String getStringAt4() {
      // A zero from a(...) means the field is absent, so null is returned instead of reading the
      // buffer.
      int o = a((int) 4);
      return o != 0 ? b(o + this.a) : null;
   }

   public String getStringAt6() {
      int o = a((int) 6);
      return o != 0 ? b(o + this.a) : null;
   }

   public String getStringAt8() {
      int o = a((int) 8);
      return o != 0 ? b(o + this.a) : null;
   }

   public String getStringAt10() {
      int o = a((int) 10);
      return o != 0 ? b(o + this.a) : null;
   }

   public long getLongAt12() {
      int o = a((int) 12);
      // The stored offset is relative to the table start, so this.a is added before reading.
      return o != 0 ? b.getLong(o + this.a) : (long) 0;
   }

   public boolean isFlagAt14() {
      int o = a((int) 14);
      // Any nonzero byte reads as true. An absent field reads as false.
      return o != 0 ? 0 != b.get(o + this.a) : false;
   }

   public boolean isFlagAt16() {
      int o = a((int) 16);
      return o != 0 ? 0 != b.get(o + this.a) : false;
   }

   public boolean isFlagAt18() {
      int o = a((int) 18);
      return o != 0 ? 0 != b.get(o + this.a) : false;
   }

   public boolean isFlagAt20() {
      int o = a((int) 20);
      return o != 0 ? 0 != b.get(o + this.a) : false;
   }

   public boolean isFlagAt22() {
      int o = a((int) 22);
      return o != 0 ? 0 != b.get(o + this.a) : false;
   }

   public boolean isFlagAt24() {
      int o = a((int) 24);
      return o != 0 ? 0 != b.get(o + this.a) : false;
   }

   public boolean isFlagAt26() {
      int o = a((int) 26);
      return o != 0 ? 0 != b.get(o + this.a) : false;
   }

   public boolean isFlagAt28() {
      int o = a((int) 28);
      return o != 0 ? 0 != b.get(o + this.a) : false;
   }

   /**
    * Slot 30 is field 13 and slot 32 is field 14, both added with v. They are read back as raw
    * ints.
    */
   public int getIntAt30() {
      int o = a((int) 30);
      return o != 0 ? b.getInt(o + this.a) : (int) 0;
   }

   public int getIntAt32() {
      int o = a((int) 32);
      return o != 0 ? b.getInt(o + this.a) : (int) 0;
   }

   /**
    * When the field is absent this returns -1, the default used when the field is added.
    */
   public int getIntOrMinusOneAt34() {
      int o = a((int) 34);
      return o != 0 ? b.getInt(o + this.a) : (int) -1;
   }
}
