/*
 * Example: size 6 gives (int)(8 + 1) = 9; below 3, size 2 just gives 3.
 */
package maps;

public abstract class MapCapacity {
    /**
     * A HashMap capacity that holds size entries at the default load factor 0.75 without a
     * rehash.
     */
    public static int of(int size) {
        return size < 3 ? size + 1 : (int) (size / 0.75f + 1.0f);
    }
}
