/*
 * Keeps the suspended state of CampaignReferrerSource._Init: the public fields carry its locals
 * across suspension, and label records where to resume. On resumption, invokeSuspend stores the
 * result, sets the top bit of label and calls _Init again through access$_Init with this object as
 * the continuation.
 */
package unnamed;

import android.content.Context;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.base.ga.blCampaignReferrer", f = "blCampaignReferrer.kt", l = 118, m = "_Init")
public final class CampaignReferrerInitContinuation extends ReleasableSubscription {
    public Context context;
    public CampaignReferrerSource referrer;
    public int retryCount;
    public Object result;
    public final CampaignReferrerSource this$0;
    public int label;

    public CampaignReferrerInitContinuation(CampaignReferrerSource blCampaignReferrer, Continuation2<? super CampaignReferrerInitContinuation> continuation) {
        super((Continuation2) continuation);
        this$0 = blCampaignReferrer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= 0x80000000;
        return CampaignReferrerSource.access$_Init(this$0, null, this);
    }
}
