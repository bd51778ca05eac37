package host;

/**
 * Marks a host activity that the call-log page keeps a reference to.
 */
public interface ActivityListener {
}
