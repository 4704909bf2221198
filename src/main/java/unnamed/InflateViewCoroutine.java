/*
 * Suspend lambda of two arguments that inflates a layout resource for a parent ViewGroup, using an
 * inflater held lazily by a ContextLifecycleObserver. invoke builds a fresh instance through
 * create with the given continuation and runs its body at once with Unit. The body returns the
 * inflated view.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.view.ViewGroup;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "tech.okcredit.layout_inflator.OkLayoutInflater$inflateView$2", f = "OkLayoutInflater.kt", l = {}, m = "invokeSuspend")
public final class InflateViewCoroutine extends SuspendLambdaBase implements Function2 {
    public final ContextLifecycleObserver lazyInflater;
    public final int resId;
    public final ViewGroup parent;

    public InflateViewCoroutine(ContextLifecycleObserver contextLifecycleObserver, int i, ViewGroup viewGroup, Continuation<? super InflateViewCoroutine> continuation) {
        // Arity 2 matches Function2: one argument plus the continuation.
        super(2, (Continuation) continuation);
        this.lazyInflater = contextLifecycleObserver;
        this.resId = i;
        this.parent = viewGroup;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invocation runs on a new instance, so one lambda object can be invoked many times
        // without sharing state between runs.
        return ((InflateViewCoroutine) (Object) create(obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        // The inflater is created on the first getValue of the lazy holder and reused after that;
        // false is passed as the third inflate argument.
        return ((ContextLifecycleObserver.CompatLayoutInflater) this.lazyInflater.lazyInflater.getValue()).inflate(this.resId, this.parent, false);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // The copy keeps the same observer, resource id and parent, so every run inflates the same
        // layout.
        return new InflateViewCoroutine(this.lazyInflater, this.resId, this.parent, (Continuation<? super InflateViewCoroutine>) completion);
    }
}
