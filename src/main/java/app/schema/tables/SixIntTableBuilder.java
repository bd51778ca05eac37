/*
 * Builds a FlatBuffers table of six offset slots in one call. It also builds a vector of offsets,
 * which can be made beforehand and passed in as a slot value.
 */
package app.schema.tables;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class SixIntTableBuilder extends Table {
   public static int endTable(FlatBufferBuilder builder) {
      return builder.endObject();
   }

   public static int createTable(FlatBufferBuilder builder, int field0, int field1, int field2, int field3, int field4, int field5) {
      builder.startObject(6);
      // Slots are filled from 5 down to 0. All of them are 4 bytes, so this order adds no padding,
      // and an argument of 0 leaves that slot absent.
      addIntField5(builder, field5);
      addIntField4(builder, field4);
      addIntField3(builder, field3);
      addIntField2(builder, field2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   public static int createIntVector(FlatBufferBuilder builder, int[] data) {
      // Element size and alignment are both 4. Filling from the last index keeps data[0] first in
      // the finished vector; for example, {a, b, c} is written c, b, a.
      builder.startVector(4, data.length, 4);

      for (int i = data.length - 1; i >= 0; --i) {
         builder.addOffset(data[i]);
      }

      return builder.endVector();
   }

   public static void addIntField0(FlatBufferBuilder builder, int field0) {
      builder.addOffset(0, field0, 0);
   }

   public static void addIntField1(FlatBufferBuilder builder, int field1) {
      builder.addOffset(1, field1, 0);
   }

   public static void addIntField2(FlatBufferBuilder builder, int field2) {
      builder.addOffset(2, field2, 0);
   }

   public static void addIntField3(FlatBufferBuilder builder, int field3) {
      builder.addOffset(3, field3, 0);
   }

   public static void addIntField4(FlatBufferBuilder builder, int field4) {
      builder.addOffset(4, field4, 0);
   }

   public static void addIntField5(FlatBufferBuilder builder, int field5) {
      builder.addOffset(5, field5, 0);
   }
}
