/*
 * Turns raw type 10 into 3 and returns every other value unchanged.
 */
package callfilter.calllog;

public class OppoTypeMapper implements BlockTypeMapper {
    @Override
    public int mapType(int rawType) {
        return 10 == rawType ? 3 : rawType;
    }
}
