package app.schema.tables;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class TwoIntTableBuilder extends Table {
   /**
    * Unlike the other builders, this one passes the finished table offset to required with 4 before
    * returning it: field 0 must be set. Keep that call together with endObject.
    */
   public static int endTable(FlatBufferBuilder builder) {
      int o = builder.endObject();
      builder.required(o, 4);
      return o;
   }

   /**
    * Two slots for fields 0 and 1. Both are added before endTable.
    */
   public static int createTable(FlatBufferBuilder builder, int field0, int field1) {
      builder.startObject(2);
      addIntField1(builder, field1);
      addIntField0(builder, field0);
      return endTable(builder);
   }

   public static void addIntField0(FlatBufferBuilder builder, int field0) {
      builder.addOffset(0, field0, 0);
   }

   public static void addIntField1(FlatBufferBuilder builder, int field1) {
      builder.addOffset(1, field1, 0);
   }
}
