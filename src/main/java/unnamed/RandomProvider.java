/*
 * Draws ints from whichever Random the subclass returns from getRandom.
 */
package unnamed;

import java.util.Random;

public abstract class RandomProvider extends PlatformBridgeHolder {

    public final int nextInt() {
        return getRandom().nextInt();
    }

    public abstract Random getRandom();
}
