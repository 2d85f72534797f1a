/*
 * Returns a collection's size; a null collection throws NullPointerException.
 */
package iterables;

import java.util.Collection;

public abstract class IterableSize {
    public static int of(Collection<?> collection) {
        return collection.size();
    }
}
