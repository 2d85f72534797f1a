/*
 * Example: the value stored as 3 has ordinal 2, and 1 gives 0.
 */
package util;

public abstract class Ordinals {
    /**
     * The ordinal of an enum value that is kept unboxed as its 1-based number.
     */
    public static int of(int value) {
        return value - 1;
    }
}
