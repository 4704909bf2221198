/*
 * State object for a suspending query of the unused-app-restrictions status: it stores the resumed
 * result and a state label, then re-enters the query with itself as the continuation.
 */
package unnamed;

@ContinuationMetadata(c = "com.lorsaza.gphone.base.pm.blUnusedAppRestrictions$Companion", f = "blUnusedAppRestrictions.kt", l = {112}, m = "GetUnusedAppRestrictionsStatus")
public final class UnusedRestrictionsStatusContinuation extends ReleasableSubscription {
    public Object result;
    public int label;

    public final RestrictionStatusQuery companion;

    public UnusedRestrictionsStatusContinuation(RestrictionStatusQuery companion,
                                         Continuation2<? super UnusedRestrictionsStatusContinuation> continuation) {
        super(continuation);
        this.companion = companion;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label, the Kotlin coroutine convention that marks a resumed call,
        // before re-entering queryStatus.
        this.label |= Integer.MIN_VALUE;
        return companion.queryStatus(null, this);
    }
}
