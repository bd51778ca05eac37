/*
 * Writes and reads one 16-slot FlatBuffers table. The static add methods fill slots between
 * startTable and endTable. getRootAs then finds the finished table in a buffer, and the instance
 * getters read slots back; each getter checks the vtable and falls back to a default when its slot
 * is absent. A getter's number is its vtable position, 4 plus twice the slot number: slots 0–3 are
 * read as strings, slot 4 as a long, slots 5–12 as booleans and slots 13–15 as ints.
 */
package app.schema.tables;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class RecordTable extends Table {
   public static RecordTable getRootAs(ByteBuffer _bb) {
      return getRootAsWith(_bb, new RecordTable());
   }

   /**
    * Passing obj in lets one reader be reused instead of allocated per buffer. The table's
    * position is the root offset plus the buffer position; for example, position 8 holding 16
    * gives byte 24.
    */
   public static RecordTable getRootAsWith(ByteBuffer _bb, RecordTable obj) {
      // Setting the byte order also changes the caller's buffer. FlatBuffers data is
      // little-endian, so reads under the default big-endian order would be wrong.
      _bb.order(ByteOrder.LITTLE_ENDIAN);
      // the root table's offset is stored at the buffer's current position
      return (obj.wrap(_bb.getInt(_bb.position()) + _bb.position(), _bb));
   }

   public static void startTable(FlatBufferBuilder builder) {
      builder.startObject(16);
   }

   public static void addIntField0(FlatBufferBuilder builder, int field0) {
      builder.addOffset(0, field0, 0);
   }

   public static void addLongField4(FlatBufferBuilder builder, long field4) {
      builder.addLong(4, field4, 0L);
   }

   public static void addBoolField5(FlatBufferBuilder builder, boolean field5) {
      builder.addBoolean(5, field5, false);
   }

   public static int endTable(FlatBufferBuilder builder) {
      return builder.endObject();
   }

   public static void addIntField1(FlatBufferBuilder builder, int field1) {
      builder.addOffset(1, field1, 0);
   }

   public static void addBoolField6(FlatBufferBuilder builder, boolean field6) {
      builder.addBoolean(6, field6, false);
   }

   public static void addIntField2(FlatBufferBuilder builder, int field2) {
      builder.addOffset(2, field2, 0);
   }

   public static void addBoolField7(FlatBufferBuilder builder, boolean field7) {
      builder.addBoolean(7, field7, false);
   }

   public static void addIntField3(FlatBufferBuilder builder, int field3) {
      builder.addOffset(3, field3, 0);
   }

   public static void addBoolField8(FlatBufferBuilder builder, boolean field8) {
      builder.addBoolean(8, field8, false);
   }

   public static void addOffsetField13(FlatBufferBuilder builder, int field13) {
      builder.addInt(13, field13, 0);
   }

   public static void addBoolField9(FlatBufferBuilder builder, boolean field9) {
      builder.addBoolean(9, field9, false);
   }

   public static void addOffsetField14(FlatBufferBuilder builder, int field14) {
      builder.addInt(14, field14, 0);
   }

   public static void addBoolField10(FlatBufferBuilder builder, boolean field10) {
      builder.addBoolean(10, field10, false);
   }

   public static void addIntField15(FlatBufferBuilder builder, int field15) {
      // Unlike the other scalars here, this slot's default is -1. So -1 is left out and 0 is
      // written, and getIntOrMinusOneAt34 returns -1 when the slot is absent to match.
      builder.addInt(15, field15, -1);
   }

   public static void addBoolField11(FlatBufferBuilder builder, boolean field11) {
      builder.addBoolean(11, field11, false);
   }

   public static void addBoolField12(FlatBufferBuilder builder, boolean field12) {
      builder.addBoolean(12, field12, false);
   }

   public void bind(int _i, ByteBuffer _bb) {
      // bb_pos is the table's absolute start; every field offset found by __offset is added to it.
      this.bb_pos = (_i);
      this.bb = (_bb);
   }

   public RecordTable wrap(int _i, ByteBuffer _bb) {
      // Returning this lets one instance be rebound to another table or buffer without a new
      // allocation.
      bind(_i, _bb);
      return this;
   }

   public String getStringAt4() {
      // A zero from __offset(...) means the field is absent, so null is returned instead of reading the
      // buffer.
      int o = __offset((int) 4);
      return o != 0 ? __string(o + this.bb_pos) : null;
   }

   public String getStringAt6() {
      // Position 6 is slot 1, which addIntField1 fills with an offset. __string follows that
      // offset to the string's length prefix and UTF-8 bytes.
      int o = __offset((int) 6);
      return o != 0 ? __string(o + this.bb_pos) : null;
   }

   public String getStringAt8() {
      int o = __offset((int) 8);
      return o != 0 ? __string(o + this.bb_pos) : null;
   }

   public String getStringAt10() {
      int o = __offset((int) 10);
      return o != 0 ? __string(o + this.bb_pos) : null;
   }

   public long getLongAt12() {
      int o = __offset((int) 12);
      // The stored offset is relative to the table start, so bb_pos is added before reading.
      return o != 0 ? bb.getLong(o + this.bb_pos) : (long) 0;
   }

   public boolean isFlagAt14() {
      int o = __offset((int) 14);
      // Any nonzero byte counts as true. An absent slot reads as false, which matches the false
      // default used by the boolean add methods.
      return o != 0 ? 0 != bb.get(o + this.bb_pos) : false;
   }

   public boolean isFlagAt16() {
      int o = __offset((int) 16);
      return o != 0 ? 0 != bb.get(o + this.bb_pos) : false;
   }

   public boolean isFlagAt18() {
      int o = __offset((int) 18);
      return o != 0 ? 0 != bb.get(o + this.bb_pos) : false;
   }

   public boolean isFlagAt20() {
      int o = __offset((int) 20);
      return o != 0 ? 0 != bb.get(o + this.bb_pos) : false;
   }

   public boolean isFlagAt22() {
      int o = __offset((int) 22);
      return o != 0 ? 0 != bb.get(o + this.bb_pos) : false;
   }

   public boolean isFlagAt24() {
      int o = __offset((int) 24);
      return o != 0 ? 0 != bb.get(o + this.bb_pos) : false;
   }

   public boolean isFlagAt26() {
      int o = __offset((int) 26);
      return o != 0 ? 0 != bb.get(o + this.bb_pos) : false;
   }

   public boolean isFlagAt28() {
      int o = __offset((int) 28);
      return o != 0 ? 0 != bb.get(o + this.bb_pos) : false;
   }

   /**
    * Slot 30 is field 13 and slot 32 is field 14, both added with addInt. They are read back as raw
    * ints.
    */
   public int getIntAt30() {
      int o = __offset((int) 30);
      return o != 0 ? bb.getInt(o + this.bb_pos) : (int) 0;
   }

   public int getIntAt32() {
      int o = __offset((int) 32);
      return o != 0 ? bb.getInt(o + this.bb_pos) : (int) 0;
   }

   public int getIntOrMinusOneAt34() {
      int o = __offset((int) 34);
      return o != 0 ? bb.getInt(o + this.bb_pos) : (int) -1;
   }
}
