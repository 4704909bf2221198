/*
 * Coroutine body, launched on the IO context during app start-up, that refreshes the license state
 * by calling LicWnd.updateLicenseState with the app and a null second argument.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.LicWnd;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.ap.main.CoreApp$_OnCreate$3$1", f = "CoreApp.kt", l = {}, m = "invokeSuspend")
public final class LicenseCheckCoroutine extends SuspendLambdaBase implements Function2 {
    public final CoreApp app;

    public LicenseCheckCoroutine(CoreApp app, Continuation<? super LicenseCheckCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.app = app;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke always builds a fresh instance through create before running, so a launch never
        // reuses this object's state.
        return ((LicenseCheckCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        LicWnd.updateLicenseState(app, null);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is dropped because the body needs only the app.
        return new LicenseCheckCoroutine(app, (Continuation) continuation);
    }
}
