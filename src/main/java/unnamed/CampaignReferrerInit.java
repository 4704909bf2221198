/*
 * Suspend lambda that loads the JSON preferences for the captured context and returns them as its
 * result. create builds a fresh instance bound to the new continuation, and invoke runs that
 * instance at once with Unit.
 */
package unnamed;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

@DebugMetadata(c = "com.lorsaza.gphone.base.ga.blCampaignReferrer$_Init$jprefs$1", f = "blCampaignReferrer.kt", l = {}, m = "invokeSuspend")
public final class CampaignReferrerInit extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $app;

    public CampaignReferrerInit(Context context, Continuation<? super CampaignReferrerInit> continuation) {
        super(2, (Continuation) continuation);
        this.$app = context;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resume value is checked first, so preferences are only touched once
        // ResultUtils.throwIfError returns.
        ResultUtils.throwIfError(obj);
        JsonPrefs prefs = PrefsHolder.getPrefs(this.$app);
        prefs.load();
        // The loaded prefs object itself becomes the lambda's result.
        return prefs;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new CampaignReferrerInit(this.$app, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // No suspension point exists, so the whole body completes inside this call.
        return ((CampaignReferrerInit) (Object) create(obj, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }
}
