package unnamed;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's remote config: the Firebase instance, or null where Firebase is not set up, and
 * whether it has been activated and fetched (DeviceUtils.initAndFetchRemoteConfig sets ready).
 */
public final class FirebaseRemoteConfigWrapper {
    public final FirebaseRemoteConfig remoteConfig;
    public volatile boolean ready;

    private FirebaseRemoteConfigWrapper() {
        FirebaseRemoteConfig config;
        try {
            config = FirebaseRemoteConfig.getInstance();
        } catch (IllegalStateException e) {
            // No FirebaseApp was initialized in this process.
            config = null;
        }
        remoteConfig = config;
    }

    /** The instance is built when Holder is first touched. */
    public static final class Holder {
        public static final FirebaseRemoteConfigWrapper INSTANCE = new FirebaseRemoteConfigWrapper();
    }
}
