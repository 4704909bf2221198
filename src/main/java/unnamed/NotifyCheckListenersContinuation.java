/*
 * Coroutine body that walks every occupied slot of a shared ScatterSet of check listeners. invoke
 * builds a fresh instance through create and runs it with the unit value. The no-argument
 * constructor always throws, so instances come only from create.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import androidx.collection.ScatterSet;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.lorsaza.gphone.base.ad.AdMobInterstitialOnBackPressedHelper$NotifyCheckListeners$1", f = "AdMobInterstitialOnBackPressedHelper.kt", l = {}, m = "invokeSuspend")
public final class NotifyCheckListenersContinuation extends SuspendLambdaBase implements Function2 {
    public NotifyCheckListenersContinuation() {
        super(0, null);
        throw null;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((NotifyCheckListenersContinuation) create(obj, (Continuation) obj2))
                .invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resumed value holds a failure.
        ResultUtils.throwIfError(obj);
        ScatterSet set = ScatterSetHolder.entries;
        Object[] elements = set.elements;
        long[] metadata = set.metadata;
        // Each metadata word holds eight one-byte slot controls, and the final word is not
        // scanned.
        int lastIndex = metadata.length - 2;
        // walk the metadata groups and visit every occupied slot
        if (lastIndex >= 0) {
            int group = 0;
            while (true) {
                long slots = metadata[group];
                // Skips a group whose eight control bytes are all empty or deleted;
                // 0x8080808080808080 has the top bit of each byte set.
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    // Gives 8 for every group before the last and 7 for the last: at group ==
                    // lastIndex, ~0 >>> 31 is 1.
                    int count = 8 - (~(group - lastIndex) >>> 31);
                    for (int slot = 0; slot < count; slot++) {
                        // A control byte below 128, with its top bit clear, marks an occupied slot
                        // whose element sits at group * 8 + slot.
                        if ((0xffL & slots) < 128L) {
                            ((ScatterSetHolder.CheckListener) elements[(group << 3) + slot]).getClass();
                            throw null;
                        }
                        slots >>= 8;
                    }
                    // A short count happens only on the last group, so the walk ends there.
                    if (count != 8) {
                        break;
                    }
                }
                if (group == lastIndex) {
                    break;
                }
                group++;
            }
        }
        return UnitValue.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new NotifyCheckListenersContinuation(2, continuation);
    }

    public NotifyCheckListenersContinuation(int arity, Continuation continuation) {
        super(arity, continuation);
    }
}
