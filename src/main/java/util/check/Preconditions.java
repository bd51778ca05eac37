package util.check;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state. This allows constructs such as <pre class="prettyprint">
 * if (count <= 0)
 * {
 * throw new IllegalArgumentException("must be positive: " + count);
 * }</pre>to be replaced with the more compact <pre class="prettyprint">
 * checkArgument(count >0, "must be positive: %s", count);</pre>
 */
public class Preconditions {

    public static void checkArgument(boolean expression) {
        // Passing a null template makes the thrown exception carry a null message.
        checkArgument(expression, null);
    }

    /**
     * Throws IllegalArgumentException only when expression is false; the message is built only on
     * that path.
     */
    public static void checkArgument(boolean expression, String errorMessageTemplate,
                                     Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalArgumentException(format(errorMessageTemplate, errorMessageArgs));
        }
    }

    public static void checkState(boolean expression) {
        checkState(expression, null);
    }

    /**
     * Same as checkArgument, but signals bad object state with IllegalStateException.
     */
    public static void checkState(boolean expression, String errorMessageTemplate,
                                  Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalStateException(format(errorMessageTemplate, errorMessageArgs));
        }
    }


    /**
     * Returns null for a null pattern instead of failing; otherwise uses %s-style placeholders, so
     * a mismatched pattern throws from String.format.
     */
    public static String format(String pattern, Object... args) {
        if (pattern == null) {
            return null;
        }
        return String.format(pattern, args);
    }

}
