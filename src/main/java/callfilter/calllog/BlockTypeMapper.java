/*
 * Converts a device-specific raw call-log type into the value that CallLogMerger checks.
 */
package callfilter.calllog;

public interface BlockTypeMapper {
    int mapType(int rawType);
}
