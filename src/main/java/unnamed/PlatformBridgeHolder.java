/*
 * Holds a shared serializable instance and a RandomProvider that is chosen once, when the class
 * loads, from the platform API level.
 */
package unnamed;

import java.io.Serializable;

public abstract class PlatformBridgeHolder {
    public static final SerializableHolder DEFAULT = new SerializableHolder();
    public static final RandomProvider instance;

    static {
        // an unknown API level falls back to the thread-local provider
        Integer apiLevel = SdkVersionHolder.SdkIntHolder.SDK_INT;
        // API levels below 34 get RandomHolder; every other level gets the thread-local provider.
        instance = apiLevel != null && apiLevel.intValue() < 34 ? new RandomHolder() : (RandomProvider)(new ThreadLocalRandomProvider());
    }

    public static final class SerializableHolder extends PlatformBridgeHolder implements Serializable {
    }
}
