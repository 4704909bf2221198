/*
 * Holds the suspended state of ShowcaseFragment.waitUntilEnterAnimationCompleted. On resume it
 * stores the incoming result, sets the sign bit of out2 and calls that method again with itself as
 * the continuation.
 */
package unnamed;

import android.app.Activity;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(
        f = "blShowcaseFrg.kt",
        l = 346,
        m = "_WaitUntilEnterAnimationCompleted",
        c = "com.lorsaza.gphone.base.TapTargetView.blShowcaseFrg"
)
public final class EnterAnimationWaitContinuation extends ReleasableSubscription {
    public final ShowcaseFragment owner;
    public Object result;
    public Activity activity;
    public int out2;

    public EnterAnimationWaitContinuation(ShowcaseFragment owner, Continuation2<? super EnterAnimationWaitContinuation> completion) {
        super((Continuation2) completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit in out2 lets the re-entered method tell that it is resuming with this
        // object rather than starting fresh.
        this.out2 |= Integer.MIN_VALUE;
        // The activity argument is null on resume; the activity field of this object is what
        // carries it across the suspension.
        return ShowcaseFragment.waitUntilEnterAnimationCompleted(this.owner, (Activity) null, this);
    }
}
