package unnamed;

import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

/**
 * The MMKV handler that MmkvStore registers: each error MMKV reports for a store is passed to
 * log as a level bit (2 = CRC check failed, 4 = file length error) with the store's mmap id.
 * MMKV then discards the damaged data, as it does without a handler.
 */
public abstract class MmkvLogger implements MMKVHandler {
    public abstract void log(int level, String mm_id);

    @Override
    public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
        log(2, mmapID);
        return MMKVRecoverStrategic.OnErrorDiscard;
    }

    @Override
    public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
        log(4, mmapID);
        return MMKVRecoverStrategic.OnErrorDiscard;
    }

    @Override
    public boolean wantLogRedirecting() {
        return false;
    }

    @Override
    public void mmkvLog(MMKVLogLevel level, String file, int line, String func, String message) {
    }
}
