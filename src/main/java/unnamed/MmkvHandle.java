package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * One opened MMKV store, with the id and root dir it was opened under (MmkvStore.getOrCreate).
 * Store calls that throw are reported through logError, named by the operation.
 */
public final class MmkvHandle {
    public final MMKV mmkv;
    public final String mmapId;
    public final String rootPath;

    public MmkvHandle(final MMKV mmkv, final String mmapId, final String rootPath) {
        this.mmkv = mmkv;
        this.mmapId = mmapId;
        this.rootPath = rootPath;
    }

    public final void logError(final String operation, final Throwable e) {
        BaseApp.reportException("mmkv " + MmkvStore.buildKey(mmapId, rootPath) + ": " + operation, e);
    }

    public final void putString(final String key, final String value) {
        try {
            mmkv.encode(key, value);
        } catch (Throwable e) {
            logError("Put(String)", e);
        }
    }
}
