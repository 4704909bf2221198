/*
 * Coroutine launched at app start that deletes ZoomTables.data from the app's files directory. It
 * does this only while the "fixed" key is absent from the "google_bug" shared preferences, then
 * writes that key. Because of this, the deletion runs once until that preference file is cleared.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorsaza.gphone.ap.loc.ui.PlacePickerWnd;
import com.lorsaza.gphone.ap.main.CoreApp;

import java.io.File;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.ap.main.CoreApp$_OnCreate$3$2", f = "CoreApp.kt", l = {}, m = "invokeSuspend")
public final class FixFlagCleanupCoroutine extends SuspendLambdaBase implements Function2 {
    public final CoreApp app;

    public FixFlagCleanupCoroutine(CoreApp app, Continuation<? super FixFlagCleanupCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.app = app;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FixFlagCleanupCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        String placeExtra = PlacePickerWnd.EXTRA_PLACE;
        Context context = app;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("google_bug", 0);
        // Deletes the stored zoom tables once and remembers that it was done
        if (!prefs.contains("fixed")) {
            // A delete that fails or throws is ignored, and the flag is still written afterwards,
            // so the deletion is never retried.
            try {
                new File(context.getFilesDir(), "ZoomTables.data").delete();
            } catch (Exception e) {
            }
            // Once this key exists, later runs skip the delete entirely.
            PrefsEditorUtil.applyEdits(prefs.edit().putBoolean("fixed", true));
        }
        return UnitValue.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // No scope is kept here, unlike the parent coroutine, because this body never uses one.
        return new FixFlagCleanupCoroutine(app, (Continuation) continuation);
    }
}
