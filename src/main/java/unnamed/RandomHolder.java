/*
 * Gives each calling thread its own Random instance through a thread-local.
 */
package unnamed;

import java.util.Random;

public final class RandomHolder extends RandomProvider {
    public final RandomThreadLocal randomHolder = new RandomThreadLocal();

    @Override
    public final Random getRandom() {
        return (Random) randomHolder.get();
    }
}
