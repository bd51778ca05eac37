/*
 * Turns raw type 5 into 3 and returns every other value unchanged.
 */
package callfilter.calllog;

public class SamsungTypeMapper implements BlockTypeMapper {
    @Override
    public int mapType(int rawType) {
        return 5 == rawType ? 3 : rawType;
    }
}
