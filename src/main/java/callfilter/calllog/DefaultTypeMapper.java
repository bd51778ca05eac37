/*
 * Passes the raw call-log type through unchanged, for manufacturers without a specific mapping.
 */
package callfilter.calllog;

public class DefaultTypeMapper implements BlockTypeMapper {
    @Override
    public int mapType(int rawType) {
        return rawType;
    }
}
