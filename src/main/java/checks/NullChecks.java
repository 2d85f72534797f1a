/*
 * Static guards that throw NullPointerException and name the parameter or expression that was
 * null. throwUninitialized always throws IllegalStateException for a property that was read before
 * it was set. None of them returns a value, so each call serves only as a check.
 */
package checks;

/**
 * Null checks at the call sites of the plugin's code; each throws when its value is missing.
 */
public abstract class NullChecks {
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void throwUninitialized(String name) {
        throw new IllegalStateException("property " + name + " has not been initialized");
    }
}
