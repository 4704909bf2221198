/*
 * Static helpers of mixed purpose. Several message callbacks pull an IBinder out of a message's
 * object by reflection and ask the framework's ActivityManagerNative to finish that activity. Thin
 * wrappers expose coroutine internals to Java callers. Other helpers format coordinates, build a
 * literal-alternation regex, request battery-optimization exemption, and cache whether
 * text-to-speech settings exist. Two activity checks read state either directly from WindowUtils
 * or reflectively from a base window class found by walking the class hierarchy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.parser.AnimatableValueParser;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.TimeoutKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.intrinsics.UndispatchedKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

public class DeviceUtils2 implements MessageHandler {
    public static final ClosedMarker RESUME_TOKEN = new ClosedMarker(6, "RESUME_TOKEN");
    public static final ClosedMarker CONDITION_FALSE;
    /**
     * null means not checked yet. hasTextToSpeech fills it once under the class lock and returns
     * the cached value afterwards.
     */
    public static Boolean ttsAvailable;

    static {
        CONDITION_FALSE  = new ClosedMarker(6, "CONDITION_FALSE");
    }

    /**
     * This callback, onMessage and onMessageReceived all route to handleArg1Message. Only
     * onTokenMessage reads a different field.
     */
    @Override
    public void onArgMessage(Message msg) {
        handleArg1Message(msg);
    }

    @Override
    public void onMessage(Message msg) {
        handleArg1Message(msg);
    }

    @Override
    public void onMessageReceived(Message msg) {
        handleArg1Message(msg);
    }

    @Override
    public void onTokenMessage(Message msg) {
        // Reads the private field "token" from the message object. Any failure, such as a null
        // obj, a missing field, a wrong type or the finish call itself throwing, is swallowed, so
        // the callback never throws.
        try {
            Class<?> cls = msg.obj.getClass();
            Field field = cls.getDeclaredField("token");
            field.setAccessible(true);
            finishActivityByToken((IBinder) field.get(msg.obj));
        } catch (Throwable e) { /* no-op */ }
    }

    public static void finishActivityByToken(IBinder token) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Obtains the activity manager through the static getDefault() via reflection, because
        // these are not public framework API.
        Class<?> cls = Class.forName("android.app.ActivityManagerNative");
        Object activityManager = cls.getDeclaredMethod("getDefault").invoke(null);
        Class<?> amCls = activityManager.getClass();
        // getDeclaredMethod searches only the runtime class itself, not its superclasses, so
        // finishActivity must be declared directly on that class.
        Method method = amCls.getDeclaredMethod("finishActivity",
                IBinder.class, int.class, Intent.class, int.class);
        // Finishes the activity with RESULT_CANCELED and no result intent. Reflection exceptions
        // propagate to the caller, and both callers here swallow them.
        method.invoke(activityManager, token, Activity.RESULT_CANCELED, null,
                Activity.DEFAULT_KEYS_DISABLE);
    }

    public static void handleArg1Message(Message msg) {
        try {
            // Same steps as onTokenMessage, except that the IBinder is read from a field named
            // "arg1".
            Class<?> cls = msg.obj.getClass();
            Field field = cls.getDeclaredField("arg1");
            field.setAccessible(true);
            finishActivityByToken((IBinder) field.get(msg.obj));
        } catch (Throwable e) { /* no-op */ }
    }

    public static int getStreamVolumeSafe(AudioManager am, int streamType) {
        // Returns 0 before Android 9 without touching the AudioManager. On newer versions it
        // delegates to ApiCompat.minVolume.
        return DeviceInfoUtils.isAndroid9OrNewer() ? ApiCompat.minVolume(am, streamType) : 0;
    }

    public static final Object runSuspendBlock(ScopeCoroutine suspendFn,
                                               ScopeCoroutine outerContinuation,
                                               Function2 block) {
        return UndispatchedKt.startUndispatchedOrReturn(suspendFn, outerContinuation, block);
    }

    /**
     * transformFn is cast to Continuation, so the object passed in must also implement
     * Continuation, or a ClassCastException follows.
     */
    public static final Object withTimeout(long timeMillis, Function2 block, Continuation2 transformFn) {
        return TimeoutKt.withTimeout(timeMillis, block, (Continuation) transformFn);
    }

    public static final CoroutineDispatcher toDispatcher(Executor dispatcher) {
        return ExecutorsKt.from(dispatcher);
    }

    public static Pattern buildAlternationPattern(ArrayList<String> strs) {
        int count = strs.size();
        ArrayList<String> quoteds = new ArrayList<>(count);
        for (String str : strs) {
            // Quoting makes regex metacharacters literal. For example ["a.b", "c"] becomes
            // \Qa.b\E|\Qc\E, where the dot matches only a dot.
            quoteds.add(Pattern.quote(str));
        }
        String tokens = TextUtils.join("|", quoteds);
        // The match ignores case. An empty list yields an empty pattern, which matches the empty
        // string at every position.
        return Pattern.compile(tokens, Pattern.CASE_INSENSITIVE);
    }

    public static boolean hasTextToSpeech() {
        synchronized (DeviceUtils2.class) {
            if (null == ttsAvailable) {
                // Starts optimistic and is cleared only when no PackageManager is available or
                // neither the TTS settings screen nor the accessibility settings screen resolves.
                ttsAvailable = true;
                CoreApp app = (CoreApp) BaseApp.getInstance();
                PackageManager pm = app.getPackageManager();
                if (null == pm) {
                    ttsAvailable = false;
                } else if (null == pm.resolveActivity(new Intent("com.android.settings.TTS_SETTINGS"), 0)
                        && null == pm.resolveActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 0)) {
                    ttsAvailable = false;
                }
            }

            return ttsAvailable;
        }
    }

    public static String formatCoordinate(double v, boolean isLat) {
        if (isLat) {
            // Out-of-range input is not clamped. For example, latitude 91 or longitude -200
            // returns "NV".
            if (v < -90 || v > 90) {
                return "NV";
            }
        } else {
            if (v < -180 || v > 180) {
                return "NV";
            }
        }

        // The sign is taken off and written as a separate "-" prefix, while the number is
        // formatted as a magnitude.
        final boolean neg = (v < 0);
        if (neg) {
            v = -v;
        }

        Locale locale = AppLocale.getCurrentLocale();
        String fmt = "%s%.6f\u00B0";
        // Six decimals plus a degree sign, using the app's current locale for the decimal
        // separator. For example, -33.5 gives -33.500000°.
        return String.format(locale, fmt, neg ? "-" : "", v);
    }

    public static String formatLatLng(double lat, double lng) {
        Locale us = Locale.US;
        // Joins both parts with ", ", for example 12.000000°, -3.500000°. Either part may be "NV"
        // on its own.
        return StringUtils.concat(formatCoordinate(lat, true), ", ", formatCoordinate(lng, false));
    }

    @SuppressLint("BatteryLife")
    public static boolean requestIgnoreBatteryOptimization(FragmentActivity act, Fragment frg,
                                                           int requestCode) {
        try {
            Intent it = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI limits the request to this app's own exemption.
            it.setData(Uri.parse("package:" + act.getPackageName()));
            UnitValue ur = null;
            // When a fragment is given, it starts the request so that onActivityResult reaches the
            // fragment. ur records that path, so the activity does not start it a second time.
            if (null != frg) {
                frg.startActivityForResult(it, requestCode, null);
                ur = UnitValue.INSTANCE;
            }
            if (null == ur) {
                act.startActivityForResult(it, requestCode);
            }
            return true;
        } catch (Exception e) {
            String title = act.getString(R.string.bl_error);
            String msg = act.getString(R.string.bl_no_app_found);
            DialogHostFragment.show(act, title, msg);
        }
        return false;
    }

    public static boolean isStateSaved(Activity act) {
        // A null activity returns true without further checks.
        if (act == null) {
            return true;
        }
        boolean saved;
        if (act instanceof WindowUtils) {
            saved = ((WindowUtils) act).stateSaved;
        } else {
            Class<?> cls = act.getClass();
            // Matching is done by class name while walking up the superclasses, so any subclass of
            // the base window class is found. If the chain ends without a match, the method
            // returns false.
            while (true) {
                if (null == cls) {
                    return false;
                }
                if (cls.getName()
                        .equals("com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd")) {
                    try {
                        saved = (boolean) blBaseGgFrgWnd.class
                                .getMethod("IsInstanceStateSaved", new Class<?>[] {})
                                .invoke(act);
                        break;
                    } catch (Throwable e) {
                        // A reflective failure while reading the saved-state flag also returns
                        // false.
                        return false;
                    }
                }
                cls = cls.getSuperclass();
            }
        }
        // Returns true only when the state is not saved and isWndInvalid reports the window as
        // valid.
        return !saved && !isWndInvalid(act);
    }

    public static boolean isWndInvalid(Activity act) {
        if (act instanceof WindowUtils) {
            return WindowUtils.IsWndInvalid((WindowUtils) act);
        }

        // act must be non-null here. isStateSaved guarantees this by returning early on null.
        Class<?> cls = act.getClass();
        boolean b = false;
        while (null != cls) {
            if (cls.getName()
                    .equals("com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd")) {
                b = true;
                break;
            } else {
                cls = cls.getSuperclass();
            }
        }
        try {
            if (b) {
                return (boolean) blBaseGgFrgWnd.class
                        .getMethod("IsWndInvalid", new Class<?>[] {})
                        .invoke(act);
            }
        } catch (Throwable e) {
        }
        // Reached when no base window class is found or reflection fails, so unknown windows count
        // as invalid.
        return true;
    }

    public static final Object withContext(CoroutineContext context, Object value, Object countOrElement,
                                           Function2 block, Continuation2 block2) {
        // Installs the coroutine's thread-context elements on the current thread before the block
        // runs.
        Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
        Object result;
        try {
            DelegatingObserver newContinuation = new DelegatingObserver(block2, context);
            // Suspend lambdas are invoked directly; other blocks get a continuation wrapped around
            // newContinuation.
            result = AppHelpers.callSuspend(value, newContinuation, block);
        } finally {
            // Runs in finally, so the previous thread context is restored even when the block
            // throws.
            ThreadContextKt.restoreThreadContext(context, oldValue);
        }
        return result;
    }

    public static AnimatableFloatValue newImageRequest(JsonReader jr,
                                                       LottieComposition lottieComposition,
                                                       boolean scaled) throws IOException {
        // Forwards directly to Lottie's float parser, passing the scaled flag through unchanged.
        return AnimatableValueParser.parseFloat(jr, lottieComposition, scaled);
    }

    public static void addSuppressedSafely(Throwable _this, Throwable exception) {
        // Throwable.addSuppressed throws IllegalArgumentException when given itself, so
        // self-suppression is skipped.
        if (_this != exception) {
            _this.addSuppressed(exception);
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets a checked exception escape, and the method never returns. Callers
        // can write "throw sneakyThrow(t)" so the compiler sees a throw.
        throw (T) thrown;
    }
}
