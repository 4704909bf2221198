/*
 * Thread-local that lazily creates a new Random for each thread on its first get.
 */
package unnamed;

import java.util.Random;

public final class RandomThreadLocal extends ThreadLocal {
    public RandomThreadLocal() {
        super();
    }

    @Override
    public final Object initialValue() {
        return new Random();
    }
}
