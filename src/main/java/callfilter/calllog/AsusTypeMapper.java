package callfilter.calllog;

/**
 * Vendor table for BlockTypeMapper; only raw type 10 changes.
 */
public class AsusTypeMapper implements BlockTypeMapper {
    @Override
    public int mapType(int rawType) {
        // Raw type 10 becomes 3, as in the other vendors' tables; everything else passes through.
        return 10 == rawType ? 3 : rawType;
    }
}
