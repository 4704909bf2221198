/*
 * Coroutine body run during CoreApp start-up that launches two jobs in the scope it is started
 * with: a license state update on the IO context and a one-time file cleanup on the default
 * context. invoke calls create, which builds a fresh instance bound to the same app and stores the
 * first argument as scope. Only then does it run invokeSuspend, so scope is always set before the
 * body reads it.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import com.lorsaza.gphone.ap.main.CoreApp;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.ap.main.CoreApp$_OnCreate$3", f = "CoreApp.kt", l = {}, m = "invokeSuspend")
public final class CoreAppOnCreateCoroutine extends SuspendLambdaBase implements Function2 {
    public Object scope;
    public final CoreApp app;

    public CoreAppOnCreateCoroutine(CoreApp app, Continuation<? super CoreAppOnCreateCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.app = app;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CoreAppOnCreateCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) scope;
        // Each job gets its own coroutine instance with a null continuation, bound to the same
        // app.
        DeviceUtils.launch(coroutineScope, CoroutineContexts.ioContext, null, new LicenseCheckCoroutine(app, null), 2);
        DeviceUtils.launch(coroutineScope, CoroutineContexts.defaultContext, null, new FixFlagCleanupCoroutine(app, null), 2);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CoreAppOnCreateCoroutine coroutine = new CoreAppOnCreateCoroutine(app, (Continuation) continuation);
        // invokeSuspend casts this field to CoroutineScope, so the first argument passed to create
        // or invoke must be a scope.
        coroutine.scope = obj;
        return coroutine;
    }
}
