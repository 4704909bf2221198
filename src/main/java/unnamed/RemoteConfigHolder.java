package unnamed;

/**
 * The app's shared MMKV store, handed out as named sections: each name gets its keys under its
 * own prefix (NamedRequest), so heartbeat, version and other records don't mix.
 */
public final class RemoteConfigHolder {
    public static final String MMAP_ID = "mmkv.default";

    public static final class AnalyticsInstance {
        public static final AnalyticsInstance instance = new AnalyticsInstance();

        /** A null handle (MMKV failed to load) gives a section whose reads answer 0 or null. */
        public final NamedRequest getStore(String name) {
            return new NamedRequest(MmkvStore.getOrCreate(MMAP_ID, null), name);
        }

        public final NamedRequest getRequest(String name) {
            return getStore(name);
        }
    }
}
