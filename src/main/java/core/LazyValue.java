/*
 * Caches a Producer's result. get is synchronized, and clearing producer after the first call
 * marks the value as made, so even a null result is kept and never produced again.
 */
package core;

import func.Producer;

/**
 * Produces its value on the first get(), once, even when several threads ask at the same time.
 */
public final class LazyValue {
    private Producer producer;
    private Object value;

    public LazyValue(Producer producer) {
        this.producer = producer;
    }

    public synchronized Object get() {
        if (producer != null) {
            value = producer.produce();
            producer = null;
        }
        return value;
    }
}
