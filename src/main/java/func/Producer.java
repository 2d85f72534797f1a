/*
 * Supplier of one value, which LazyValue calls at most once.
 */
package func;

/**
 * Produces a value on demand.
 */
public interface Producer {
    Object produce();
}
