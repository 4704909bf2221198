/*
 * Static helpers for a device-control app. They probe system settings and framework config (LED
 * keys, auto-brightness, tracing), convert between brightness percent and raw setting values, read
 * and write screen brightness and interruption filters, and track headset state. Most probes store
 * their answer in a nullable Boolean field, so the settings query runs only until that field is
 * set. readHeadsetState seeds the headset fields once, and updateHeadsetState keeps them current
 * afterwards. Both brightness converters pick their curve through usesNonLinearBrightness and use
 * BrightnessHelper's min and max, which makes them inverse curves over one range. The rest are
 * WorkManager converters, interpolator and path animation helpers, alarm scheduling by delay, and
 * checksumming of files under the app data directory.
 */
package androidx.tracing;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Path;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Property;
import android.util.Xml;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.collection.ArraySet;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.transition.PathProperty;
import androidx.vectordrawable.graphics.drawable.PathInterpolatorCompat;
import androidx.work.BackoffPolicy;
import androidx.work.ContentUriTriggers;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.SysRecv;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.LocalTimeAlarmScheduler;
import unnamed.ErrorReporter;
import unnamed.AppLog;
import unnamed.ScreenSettings;
import unnamed.SettingsCache;
import unnamed.SystemSettingsWriter;
import unnamed.ConfigBooleanReader;
import unnamed.SettingChangeCallback;
import unnamed.WarningLog;
import unnamed.SettingObserver;
import unnamed.NotificationList;
import unnamed.IntSettingWriter;
import unnamed.TimeAlarmConfig;
import unnamed.ListenerRegistry;
import unnamed.BrightnessListener;
import unnamed.AppGlobals;
import unnamed.ActionCallback;
import unnamed.FileUtils;
import unnamed.DebugEventLog;
import unnamed.NotificationItem;
import unnamed.ChecksumBuilder;
import unnamed.BrightnessRange;
import unnamed.BrightnessChangeEvent;
import unnamed.BrightnessHelper;
import unnamed.BrightnessLimits;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceUtils;
import unnamed.BrightnessSource;
import unnamed.BrightnessStore;
import unnamed.BrightnessLevelEvent;
import unnamed.PreferenceStore;
import unnamed.PreferenceFactory;
import unnamed.StringFormatter;

/**
 * All state here lives in public static fields that any code may read or reset; for example,
 * setting a cached Boolean back to null makes its probe run again on the next call.
 */
public final class Trace {
    public static BrightnessStore brightnessStore;
    public static ListenerRegistry listenerRegistry;
    public static SettingsCache settingsCache;
    public static ScreenSettings screenSettings;
    public static BrightnessRange brightnessRange;
    public static BrightnessListener brightnessListener;


    /**
     * Copies the headset plug extras "state" and "microphone" (0 when absent) into static fields
     * and stamps lastHeadsetTime with the current time. A nonzero stamp stops readHeadsetState
     * from reading the sticky broadcast again, so later values come only from calls to this
     * method.
     */
    public static void updateHeadsetState(Intent intent) {
        int headsetStateIntent = intent.getIntExtra("state", 0);
        int micStateIntent = intent.getIntExtra("microphone", 0);
        intent.getStringExtra("name");
        lastHeadsetTime = System.currentTimeMillis();
        headsetState = headsetStateIntent;
        microphoneState = micStateIntent;
    }

    public static Boolean samsungAutoBrightnessDetail;
    /**
     * Null means not yet probed. The result is true only if isSamsungDevice passes and
     * Settings.System.getInt finds auto_brightness_detail. A missing key throws
     * SettingNotFoundException, which is logged and stored as false; that false is then returned
     * on every later call without probing again.
     */
    public static boolean hasAutoBrightnessDetail(Context context) {
        if (null == samsungAutoBrightnessDetail) {
            if (isSamsungDevice()) {
                samsungAutoBrightnessDetail = true;
                try {
                    Settings.System.getInt(context.getContentResolver()
                            , "auto_brightness_detail");
                } catch (Settings.SettingNotFoundException ex) {
                    AppLog.log(context, "failed to find auto_brightness_detail setting key from this Samsung device!");
                    samsungAutoBrightnessDetail = false;
                }
            } else {
                samsungAutoBrightnessDetail = false;
            }
        }
        return samsungAutoBrightnessDetail;
    }

    public static Boolean missedEventLedSupported;
    /**
     * Probes once per process. On devices passing the DeviceInfoUtils manufacturer check, the
     * Settings.System table is queried for a row named led_indicator_missed_event, and exactly one
     * matching row means supported. A null cursor leaves the preset false in place. Either way the
     * answer is cached, so later calls skip the query.
     */
    public static boolean hasMissedEventLed(Context ctx) {
        if (null == missedEventLedSupported) {
            missedEventLedSupported = false;
            if (DeviceInfoUtils.isSamsung()) {
                ContentResolver cr = ctx.getContentResolver();
                Cursor cursor = cr.query(Settings.System.CONTENT_URI,
                        new String[]{"name"}, "name=?", new String[]{"led_indicator_missed_event"}, null);
                if (cursor != null) {
                    missedEventLedSupported = 1 == cursor.getCount();
                    cursor.close();
                }
                if (!missedEventLedSupported) {
                    AppLog.log(ctx, "cannot find led_indicator_missed_event setting from this samsung!");
                }
            }
        }
        return missedEventLedSupported;
    }

    public static Boolean intrusiveLedSupported;
    /**
     * The framework flag config_intrusiveNotificationLed is read only once, and a null reading
     * counts as false. While the cached value is false, the settings table is queried for
     * notification_light_pulse on every call. One matching row turns the cache true for good; zero
     * rows or a null cursor keep it false, so the query repeats next time.
     */
    public static boolean hasNotificationLight(Context context) {
        if (null == intrusiveLedSupported) {
            Boolean configBoolean = ConfigBooleanReader.readBoolean(context, "android", "config_intrusiveNotificationLed", true);
            intrusiveLedSupported = null != configBoolean && configBoolean.booleanValue();
        }
        if (!intrusiveLedSupported) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(Settings.System.CONTENT_URI,
                    new String[]{"name"}, "name=?", new String[]{"notification_light_pulse"}, null);
            if (cursor != null) {
                intrusiveLedSupported = 1 == cursor.getCount();
                cursor.close();
            }
        }
        return intrusiveLedSupported;
    }

    public static Boolean lgePulseSupported;
    /**
     * Same single-row probe as hasMissedEventLed, for lge_notification_light_pulse. It runs only
     * when the manufacturer and brand strings match, and it caches false without querying on every
     * other device.
     */
    public static boolean hasLgeNotificationLight(Context ctx) {
        if (null == lgePulseSupported) {
            lgePulseSupported = false;
            if ("lge".equalsIgnoreCase(Build.MANUFACTURER) && !"google".equalsIgnoreCase(Build.BRAND)) {
                ContentResolver cr = ctx.getContentResolver();
                Cursor cursor = cr.query(Settings.System.CONTENT_URI,
                        new String[]{"name"}, "name=?", new String[]{"lge_notification_light_pulse"}, null);
                if (cursor != null) {
                    lgePulseSupported = 1 == cursor.getCount();
                    cursor.close();
                }
                if (!lgePulseSupported) {
                    AppLog.log(ctx, "cannot find lge_notification_light_pulse setting from this lge!");
                }
            }
        }
        return lgePulseSupported;
    }
    public static boolean isApiLevel24Plus() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isApiLevel23Plus() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isApiLevel21Plus() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isApiLevel18Plus() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Resolves the mobile data key once per process. The MOBILE_DATA constant is read by
     * reflection from Settings.Global on API 17+ or Settings.Secure below. Any reflection failure
     * or empty result falls back to the literal "mobile_data". Then holder.observer is registered
     * for that key, and on API 21+ also for the key with 0 and 1 appended, so a change to any of
     * them reaches the same observer.
     */
    public static void registerMobileDataObserver(Context context, SettingObserver holder) {
        if (!mobileDataKeyResolved) {
            int sdkVer = Build.VERSION.SDK_INT;
            try {
                if (sdkVer >= 17) {
                    Field field = Settings.Global.class.getField("MOBILE_DATA");
                    field.setAccessible(true);
                    mobileDataSettingKey = (String) field.get(null);
                } else {
                    Field field = Settings.Secure.class.getField("MOBILE_DATA");
                    field.setAccessible(true);
                    mobileDataSettingKey = (String) field.get(null);
                }
            } catch (Exception ex) {
            }
            if (TextUtils.isEmpty(mobileDataSettingKey)) {
                mobileDataSettingKey = "mobile_data";
            }
            // Set even when reflection failed, so the lookup is never retried and the fallback key
            // stays in use.
            mobileDataKeyResolved = true;
        }

        Context observerContext = holder.context;
        holder.lastValue = null;
        try {
            ContentResolver cr = observerContext.getContentResolver();
            int sdkVer = Build.VERSION.SDK_INT;

            if (sdkVer >= 17) {
                if (sdkVer >= 21) {
                    cr.registerContentObserver(Settings.Global.getUriFor(mobileDataSettingKey + 0), false, holder.observer);
                    cr.registerContentObserver(Settings.Global.getUriFor(mobileDataSettingKey + 1), false, holder.observer);
                }
                cr.registerContentObserver(Settings.Global.getUriFor(mobileDataSettingKey), false, holder.observer);
            } else {
                cr.registerContentObserver(Settings.Secure.getUriFor(mobileDataSettingKey), false, holder.observer);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, "failed to register mobile data listener", true);
        }
    }

    /**
     * Set together with mobileDataSettingKey on the first registration; both persist for the
     * process.
     */
    public static boolean mobileDataKeyResolved;
    public static String mobileDataSettingKey;

    /**
     * Tries android.os.Trace.isEnabled() first while no reflective method is cached. Where that
     * method or class is missing, the error is swallowed. From API 18, TRACE_TAG_APP and
     * isTagEnabled(long) are then looked up by reflection, cached in the fields below and invoked.
     * Once cached, later calls skip straight to the reflective call. Below API 18, or when the
     * lookup fails, the result is false.
     */
    @SuppressLint("NewApi")
    public static boolean isTraceEnabled() {
        try {
            if (null == isTagEnabledMethod) {
                return android.os.Trace.isEnabled();
            }
        } catch (NoSuchMethodError ex) {
        } catch (NoClassDefFoundError ex) {
        }

        if (Build.VERSION.SDK_INT >= 18) {
            try {
                if (null == isTagEnabledMethod) {
                    Field field = android.os.Trace.class.getField("TRACE_TAG_APP");
                    traceTagApp = field.getLong(null);
                    isTagEnabledMethod = android.os.Trace.class.getMethod("isTagEnabled", long.class);
                }
                return (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
            } catch (Exception ex) {
                // An exception thrown inside isTagEnabled itself is passed on: runtime exceptions
                // unwrapped, others wrapped in RuntimeException. Lookup and access failures fall
                // through to false.
                if (ex instanceof InvocationTargetException) {
                    Throwable cause = ex.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
        }
        return false;
    }

    /**
     * Filled on the first reflective lookup in isTraceEnabled and reused afterwards.
     */
    public static long traceTagApp;
    public static Method isTagEnabledMethod;

    /**
     * With notification policy access, the filter is set directly through NotificationManager.
     * Without access, API 21+ asks the listener service to request the filter instead. Failures on
     * either path are reported and swallowed, so nothing tells the caller whether the filter
     * changed.
     */
    public static void setInterruptionFilter2(NotificationListenerService service, int interruptionFilter) {
        CoreApp app = CoreApp.getInstance();
        if (hasNotificationPolicyAccess()) {
            // hasNotificationPolicyAccess already returns false below API 24, so this check passes
            // whenever it is reached.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    NotificationManager mgr = app.getNotificationManager();
                    mgr.setInterruptionFilter(interruptionFilter);
                } catch (Throwable ex) {
                    ErrorReporter.report(ex, "setInterruptionFilter()", true);
                }
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            try {
                service.requestInterruptionFilter(interruptionFilter);
            } catch (final Exception ex) {
                ErrorReporter.report(ex, "requestInterruptionFilter()", true);
            }
        }
    }

    /**
     * Translates a code through a fixed table: 0 to 2, 1 to 3, 2 to 0, 3 to 4, and 4 to 1 or 0
     * depending on WarningLog.hasWarning. Any other input is negated, for example 7 gives -7.
     */
    public static int mapInterruptionFilter(int filter2) {
        int filter;
        switch (filter2) {
            case 0: {
                filter = 2;
                break;
            }
            case 1: {
                filter = 3;
                break;
            }
            case 2: {
                filter = 0;
                break;
            }
            case 3: {
                filter = 4;
                break;
            }
            case 4: {
                filter = WarningLog.hasWarning(CoreApp.getInstance()) ? 1 : 0;
                break;
            }
            default: {
                filter = -filter2;
                break;
            }
        }
        return filter;
    }

    public static BrightnessChangeEvent brightnessChangeEvent;
    /**
     * Reuses one lazily created event object for every post. Its level and source are overwritten
     * before it is handed to the bus's 躚 method. A subscriber that keeps the reference therefore
     * sees the values of the latest post, not the one it received.
     */
    public static void postBrightnessChange(int brightness, BrightnessSource source) {
        EventBus bus = AppGlobals.hub.bus;
        if (null == brightnessChangeEvent) {
            brightnessChangeEvent = new BrightnessChangeEvent(null);
        }
        BrightnessChangeEvent event = brightnessChangeEvent;
        event.level = brightness;
        event.source = source;
        bus.躚(event);
    }

    public static BrightnessLevelEvent brightnessEvent;
    /**
     * Same single shared instance as postBrightnessChange, carrying only the level.
     */
    public static void postBrightnessLevel(int brightness) {
        EventBus bus = AppGlobals.hub.bus;
        if (null == brightnessEvent) {
            brightnessEvent = new BrightnessLevelEvent(null);
        }
        BrightnessLevelEvent event = brightnessEvent;
        event.level = brightness;
        bus.躚(event);
    }

    /**
     * Maps a 0 to 100 percent onto a raw brightness between BrightnessHelper's min and max using
     * one of three curves. The non-linear and linear results are clamped to min..max at the end.
     * The table branch returns early without that clamp.
     */
    public static int percentToBrightness(float percent) {
        CoreApp app = CoreApp.getInstance();
        int min = BrightnessHelper.getMinBrightness();
        int max = BrightnessHelper.getMaxBrightness();
        int brightness;
        // Percent is first quantized to 1023 steps and then run through a curve that is quadratic
        // up to 0.5 and exponential above, giving n from 0 to about 12. That n is scaled linearly
        // into min..max. With min 1, max 255 and 50%: (int)511.5 = 511, 511/1023 = 0.4995, doubled
        // and squared gives 0.998, and round(254 * 0.998 / 12 + 1) = 22. At 100% the exponential
        // gives about 11.715 + 0.285 = 12, so the result lands on max.
        if (usesNonLinearBrightness()) {
            float brightnessF = (int) (percent * 1023.0f / 100.0f) / 1023.0f;
            float n;
            if (brightnessF <= 0.5f) {
                float scaled = brightnessF / 0.5f;
                n = scaled * scaled;
            } else {
                n = (float) Math.exp((brightnessF - 0.5599107f) / 0.17883277f) + 0.28466892f;
            }
            float minF = min;
            brightness = Math.round((max - minF) * (n / 12.0f) + minF);
        } else if (Build.VERSION.SDK_INT >= 28 && DeviceInfoUtils.isMiui()) {
            float[] percentage;
            int[] brightnessData;
            if (Math.abs(max - 4096) < 512) {
                percentage = new float[]{0, 25, 38, 50, 75, 88, 100};
                brightnessData = new int[]{min, 441, 562, 870, 1823, 2378, max};
            } else if (Math.abs(max - 2048) < 512) {
                percentage = new float[]{0, 25, 50, 75, 100};
                brightnessData = new int[]{min, 213, 460, 1007, max};
            } else {
                percentage = new float[]{0, 100};
                brightnessData = new int[]{min, max};
            }

            // interpolate linearly inside the matching segment; not clamped to min/max
            for (int index = 1; index < percentage.length; index++) {
                // Example with min 1, max 2048 and 60%: the 50..75 segment gives (10 / 25) * (1007
                // - 460) + 460 = 678.8, truncated to 678. A breakpoint value such as 25 matches
                // the lower segment first.
                if (percent >= percentage[index - 1] && percent <= percentage[index]) {
                    return (int) ((percent - percentage[index - 1]) / (percentage[index] - percentage[index - 1]) * (brightnessData[index] - brightnessData[index - 1]) + brightnessData[index - 1]);
                }
            }
            // Reached only when percent lies outside 0..100 or is NaN, since the segments cover
            // that range end to end.
            return 0;
        } else {
            // The linear branch rounds half up. Min 10, max 255 and 50% give 50 * 245 / 100 + 10 +
            // 0.5 = 133.0, so 133.
            int delta = max - min;
            brightness = (int) (percent * delta / 100.0f + min + 0.5f);
        }

        if (brightness < min) {
            return min;
        }
        if (brightness > max) {
            return max;
        }
        return brightness;
    }

    /**
     * Inverse of percentToBrightness over the same min and max, clamped to 0..100. The non-linear
     * branch rescales current to n in 0..12, applies a square root up to 1 and a logarithm above,
     * then quantizes to 1023 steps. With min 1, max 255 and current 22: n = 21 / 254 * 12 = 0.992,
     * sqrt * 0.5 = 0.498, round(509.5) = 509, and 509 / 1023 * 100 = 49.76, close to the 50% that
     * produced 22.
     */
    public static float brightnessToPercent(int current) {
        CoreApp app = CoreApp.getInstance();
        int min = BrightnessHelper.getMinBrightness();
        int max = BrightnessHelper.getMaxBrightness();
        float percent;
        if (usesNonLinearBrightness()) {
            float minF = min;
            float n = (current - minF) / (max - minF) * 12.0f;
            float v;
            if (n <= 1.0f) {
                v = (float) Math.sqrt(n) * 0.5f;
            } else {
                v = (float) Math.log(n - 0.28466892f) * 0.17883277f + 0.5599107f;
            }
            percent = Math.round(v * 1023.0f) / 1023.0f * 100.0f;
        } else {
            // Linear branch: min 10, max 255 and current 133 give 123 * 100 / 245 = 50.2. The MIUI
            // table is not inverted here, so on that path this line is used as well.
            percent = (current - min) * 100.0f / (max - min);
        }
        if (percent < 0) {
            return 0;
        }
        if (percent > 100) {
            return 100;
        }
        return percent;
    }

    /**
     * Chooses the curve for both converters; below API 28 it is always linear. From API 28 the
     * curve is non-linear when either DeviceInfoUtils exclusion check holds or the
     * ro.lineage.build.version.plat.sdk property reads non-zero. Otherwise it is non-linear unless
     * a vendor check matches: the two DeviceInfoUtils checks or one of the two manufacturer
     * strings.
     */
    public static boolean usesNonLinearBrightness() {
        if (Build.VERSION.SDK_INT >= 28) {
            CoreApp app = CoreApp.getInstance();
            if (!DeviceInfoUtils.isAndroidOne(app) && !DeviceInfoUtils.isGoogleDialerGo(app)
                    && DeviceUtils.getIntProperty("ro.lineage.build.version.plat.sdk") == 0) {
                if (!DeviceInfoUtils.isSamsung() && !DeviceInfoUtils.isMiui()) {
                    String manufacturer = Build.MANUFACTURER;
                    if (!"lge".equalsIgnoreCase(manufacturer) && !"htc".equalsIgnoreCase(manufacturer)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Maps an adjustment in -1..1 linearly to 0..100: -1 gives 0, 0 gives 50 and 0.5 gives 75.
     * Inputs outside that range are not clamped.
     */
    public static float adjToPercent(float adj) {
        return 100 * ((adj - -1.0f) / (1 - -1.0f));
    }

    /**
     * Requires API 21 and the framework flag reported by hasAutomaticBrightness.
     */
    public static boolean supportsAutoBrightness(Context context) {
        int apiVer = Build.VERSION.SDK_INT;
        if (apiVer < 21) {
            return false;
        }
        if (!hasAutomaticBrightness(context)) {
            return false;
        }
        return true;
    }

    /**
     * The framework flag config_automatic_brightness_available is read once and cached in
     * BrightnessHelper.autoBrightnessAvailable, a field shared with any other code that reads it.
     * A null reading counts as false.
     */
    public static boolean hasAutomaticBrightness(Context context) {
        if (null == BrightnessHelper.autoBrightnessAvailable) {
            Boolean configBoolean = ConfigBooleanReader.readBoolean(context, "android", "config_automatic_brightness_available", true);
            BrightnessHelper.autoBrightnessAvailable = null != configBoolean && configBoolean.booleanValue();
        }
        return BrightnessHelper.autoBrightnessAvailable;
    }

    /**
     * Needs a manufacturer match with a brand that is not excluded, and neither DeviceInfoUtils
     * exclusion check may hold. The answer is not cached, so all checks run again on each call.
     */
    public static boolean isSamsungDevice() {
        boolean samsung = "samsung".equalsIgnoreCase(Build.MANUFACTURER) && !"google".equalsIgnoreCase(Build.BRAND);
        CoreApp app = CoreApp.getInstance();
        return samsung && !DeviceInfoUtils.isAndroidOne(app) && !DeviceInfoUtils.isGoogleDialerGo(app);
    }

    /**
     * Clamps the requested value into BrightnessHelper's min..max before writing
     * SCREEN_BRIGHTNESS, so a request of 300 with max 255 writes 255. Returns putInt's result, or
     * false if it threw. In both cases the written value and its percent are logged.
     */
    public static boolean setScreenBrightness(Context ctx, ContentResolver cr, int brightness) {
        int hardwareMax = BrightnessHelper.getMaxBrightnessSetting();
        // The hardware maximum is only reported here. Clamping uses the min and max from
        // BrightnessHelper.
        if (hardwareMax > 255) {
            WarningLog.report(ctx, "check why the max brightness is " + hardwareMax + ", greater than 255!");
        }
        int minBrightness = BrightnessHelper.getMinBrightness();
        int maxBrightness = BrightnessHelper.getMaxBrightness();
        if (brightness < minBrightness) {
            brightness = minBrightness;
        }
        if (brightness > maxBrightness) {
            brightness = maxBrightness;
        }
        boolean updated;
        try {
            String systemKey = Settings.System.SCREEN_BRIGHTNESS;
            updated = Settings.System.putInt(cr, systemKey, brightness);
        } catch (final Exception ex) {
            ErrorReporter.report(ex, "set " + Settings.System.SCREEN_BRIGHTNESS + " setting", true);
            updated = false;
        }
        float percentage = brightnessToPercent(brightness);
        AppLog.log(ctx, String.format(Locale.US, "set SCREEN_BRIGHTNESS setting: %d(%f%%)%s"
                , brightness, percentage, updated ? "" : ", error"));
        return updated;
    }

    /**
     * Returns three boxed values by position: Boolean auto mode, Integer current brightness and
     * Float auto level, so callers must cast by index.
     */
    public static Object[] readBrightnessSettings() {
        boolean autoBrightness;
        CoreApp ctx = CoreApp.getInstance();
        ContentResolver cr = ctx.getContentResolver();

        // The mode setting is read only where the framework flag says auto brightness exists. A
        // missing or unreadable setting counts as manual.
        if (hasAutomaticBrightness(ctx)) {
            try {
                String systemKey = Settings.System.SCREEN_BRIGHTNESS_MODE;
                int autoSetting = Settings.System.getInt(cr, systemKey);
                autoBrightness = autoSetting == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            } catch (final Exception ex) {
                autoBrightness = false;
            }
        } else {
            autoBrightness = false;
        }

        int current;
        try {
            current = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception ex) {
            // A missing brightness setting falls back to the value held by
            // BrightnessLimits.CURRENT_BRIGHTNESS.
            current = ((Number) BrightnessLimits.CURRENT_BRIGHTNESS.getValue()).intValue();
        }

        float autoLevel = 0;
        // The auto level stays 0 unless auto brightness is supported. Both branches express it on
        // a -1..1 scale.
        if (supportsAutoBrightness(ctx)) {
            if (isSamsungDevice()) {
                ContentResolver samsungCr = ctx.getContentResolver();
                float value;
                float range;
                if (hasAutoBrightnessDetail(ctx)) {
                    // 100 is used when the detail key cannot be read, which maps to a level of 0
                    // below.
                    int detail = 100;
                    try {
                        String detailKey = "auto_brightness_detail";
                        detail = Settings.System.getInt(samsungCr, detailKey);
                    } catch (Settings.SettingNotFoundException ex) {
                    }
                    value = detail;
                    range = 200.0f;
                } else {
                    int brightness;
                    try {
                        String detailKey = Settings.System.SCREEN_BRIGHTNESS;
                        brightness = Settings.System.getInt(samsungCr, detailKey);
                    } catch (Exception ex) {
                        brightness = ((Number) BrightnessLimits.CURRENT_BRIGHTNESS.getValue()).intValue();
                    }
                    int minBrightness = BrightnessHelper.getMinBrightness();
                    int maxBrightness = BrightnessHelper.getMaxBrightness();
                    value = brightness - minBrightness;
                    range = maxBrightness - minBrightness;
                }
                // Maps value over range onto -1..1. A detail of 150 gives 150 / 200 * 2 - 1 = 0.5.
                // On the brightness fallback, a value at min gives -1 and one at max gives 1.
                autoLevel = value / range * 2.0f + -1.0f;
            } else {
                try {
                    // Other devices read the float setting screen_auto_brightness_adj directly. It
                    // is 0 when absent, and also when the read throws.
                    autoLevel = Settings.System.getFloat(cr, "screen_auto_brightness_adj", 0);
                } catch (Exception ex) {
                }
            }
        }
        return new Object[]{autoBrightness, current, autoLevel};
    }

    /**
     * Any nonzero state counts as connected.
     */
    public static boolean isHeadsetConnected(Context context) {
        readHeadsetState(context);
        return 0 != headsetState;
    }

    /**
     * Only a microphone extra of exactly 1 counts as present.
     */
    public static boolean isMicrophoneConnected(Context context) {
        readHeadsetState(context);
        return 1 == microphoneState;
    }

    /**
     * Seeds the fields only while lastHeadsetTime is 0. It fetches the sticky ACTION_HEADSET_PLUG
     * broadcast by registering a null receiver, which returns the last broadcast without
     * subscribing. If there is none, or registration fails, the fields stay 0 and the read is
     * retried on the next call.
     */
    public static void readHeadsetState(Context context) {
        if (0 == lastHeadsetTime) {
            try {
                IntentFilter connFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                Context appContext = context.getApplicationContext();
                Intent intent = appContext.registerReceiver(null, connFilter);
                if (null != intent) {
                    updateHeadsetState(intent);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * A value of 0 means no headset state has been read yet.
     */
    public static long lastHeadsetTime;
    public static int headsetState;
    public static int microphoneState;

    /**
     * Returns null unless policy access is granted (API 24+), the manager exists and the call
     * succeeds.
     */
    public static NotificationManager.Policy readNotificationPolicy() {
        CoreApp app = CoreApp.getInstance();
        if (hasNotificationPolicyAccess()) {
            try {
                NotificationManager mgr = app.getNotificationManager();
                if (null != mgr) {
                    return mgr.getNotificationPolicy();
                }
            } catch (Throwable ex) {
                ErrorReporter.report(ex, "getNotificationPolicy()", true);
            }
        }
        return null;
    }

    /**
     * Returns 0 below API 23, or when the manager is missing or throws. 0 is the platform's
     * INTERRUPTION_FILTER_UNKNOWN value.
     */
    public static int getCurrentInterruptionFilter2() {
        if (isApiLevel23Plus()) {
            CoreApp app = CoreApp.getInstance();
            try {
                NotificationManager mgr = app.getNotificationManager();
                if (null != mgr) {
                    return mgr.getCurrentInterruptionFilter();
                }
            } catch (Throwable ex) {
                ErrorReporter.report(ex, "getCurrentInterruptionFilter()", true);
            }
        }
        return 0;
    }

    /**
     * Unlisted streams get the localized unknown label with the number appended; stream 7 gives
     * that label followed by (7).
     */
    public static String getStreamTitle(int stream) {
        Context app = CoreApp.getInstance();

        switch (stream) {
            case AudioManager.STREAM_VOICE_CALL:
                return app.getString(R.string.fld_phone_call_title);
            case AudioManager.STREAM_RING:
                return app.getString(R.string.fld_phone_ring_title);
            case AudioManager.STREAM_MUSIC:
                return app.getString(R.string.fld_media_title);
            case AudioManager.STREAM_ALARM:
                return app.getString(R.string.fld_alarm_title);
            case AudioManager.STREAM_NOTIFICATION:
                return app.getString(R.string.fld_notification_title);
            case AudioManager.STREAM_SYSTEM:
                return app.getString(R.string.fld_system_title);
            default:
                break;
        }
        return app.getString(R.string.unknown) + "(" + stream + ")";
    }

    /**
     * Names the four platform interruption filters. The value 5 has its own label, and any other
     * value becomes UNKNOWN(n).
     */
    public static String getInterruptionFilterName(int filter) {
        String name;
        switch (filter) {

            case NotificationManager.INTERRUPTION_FILTER_ALL: {
                name = "ALL";
                break;
            }
            case NotificationManager.INTERRUPTION_FILTER_PRIORITY: {
                name = "PRIORITY";
                break;
            }
            case NotificationManager.INTERRUPTION_FILTER_NONE: {
                name = "NONE";
                break;
            }
            case NotificationManager.INTERRUPTION_FILTER_ALARMS: {
                name = "ALARMS";
                break;
            }
            case 5: {
                name = "XIAOMI_MUTE";
                break;
            }
            default: {
                name = "UNKNOWN(" + filter + ")";
                break;
            }
        }
        return name;
    }

    /**
     * Needs a leading underscore plus at least one more character: null and "_" give false, "_a"
     * gives true.
     */
    public static boolean isUnderscoreName(String fileName) {
        if (null == fileName) {
            return false;
        }
        return fileName.startsWith("_") && fileName.length() >= 2;
    }

    /**
     * False below API 24 or without a NotificationManager. Otherwise it returns whatever
     * isNotificationPolicyAccessGranted reports.
     */
    public static boolean hasNotificationPolicyAccess() {
        if (!isApiLevel24Plus()) {
            return false;
        }
        NotificationManager notifyMgr = CoreApp.getInstance().getNotificationManager();
        if (null != notifyMgr) {
            return notifyMgr.isNotificationPolicyAccessGranted();
        }
        return false;
    }

    /**
     * True from API 18, except on API 27+ devices that the ActivityManager reports as low-RAM.
     */
    public static boolean isTracingSupported() {
        boolean supports = Build.VERSION.SDK_INT >= 18;
        if (Build.VERSION.SDK_INT >= 27) {
            ActivityManager activityMgr = CoreApp.getInstance().getSystemService(ActivityManager.class);
            if (null != activityMgr && activityMgr.isLowRamDevice()) {
                supports = false;
            }
        }
        return supports;
    }

    /**
     * Each call goes through PreferenceFactory.createStore for the bt_scan name; nothing is cached
     * here.
     */
    public static PreferenceStore getBtScanStore() {
        CoreApp ctx = CoreApp.getInstance();
        PreferenceStore storeFactory = PreferenceFactory.createStore(ctx, "bt_scan");
        return storeFactory;
    }

    /**
     * Reads the set under key sn, passing an empty ArraySet as the default.
     */
    public static Set<String> getSerialNumbers() {
        PreferenceStore store = getBtScanStore();
        ArraySet<String> defaultSet = new ArraySet<>(0);
        return store.getStringSet("sn", defaultSet);
    }

    /**
     * From API 21 the platform loader handles every id. Earlier, the three fast_out_linear_in,
     * fast_out_slow_in and linear_out_slow_in ids are answered with the androidx compat classes,
     * and any other id is parsed as an XML animation resource. Parse and IO errors become
     * Resources.NotFoundException carrying the id in hex (id 17 gives #0x11), with the original
     * error as cause. The parser is closed in every case.
     */
    public static Interpolator loadInterpolator(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 21) {
            return AnimationUtils.loadInterpolator(context, id);
        }
        XmlResourceParser parser = null;
        try {
            if (id == android.R.interpolator.fast_out_linear_in) {
                return new FastOutLinearInInterpolator();
            }
            if (id == android.R.interpolator.fast_out_slow_in) {
                return new FastOutSlowInInterpolator();
            }
            if (id == android.R.interpolator.linear_out_slow_in) {
                return new LinearOutSlowInInterpolator();
            }
            parser = context.getResources().getAnimation(id);
            context.getResources();
            context.getTheme();
            return createInterpolatorFromXml(context, parser);
        } catch (XmlPullParserException ex) {
            Resources.NotFoundException notFound = new Resources.NotFoundException("Can't load animation resource ID #0x"
                    + Integer.toHexString(id));
            notFound.initCause(ex);
            throw notFound;
        } catch (IOException ex) {
            Resources.NotFoundException notFound = new Resources.NotFoundException("Can't load animation resource ID #0x"
                    + Integer.toHexString(id));
            notFound.initCause(ex);
            throw notFound;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Walks the XML below the parser's starting depth. Each start tag with a known name builds a
     * new interpolator that replaces the previous one, so the last recognized tag wins. An unknown
     * name throws RuntimeException. The loop ends on an end tag at or above the starting depth, or
     * at end of document, and returns null if no tag was seen.
     */
    public static Interpolator createInterpolatorFromXml(Context context, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        Interpolator interpolator = null;
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth || type == XmlPullParser.END_DOCUMENT) {
                return interpolator;
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            AttributeSet attrs = Xml.asAttributeSet(parser);
            String name = parser.getName();
            if (name.equals("linearInterpolator")) {
                interpolator = new LinearInterpolator();
            } else if (name.equals("accelerateInterpolator")) {
                interpolator = new AccelerateInterpolator(context, attrs);
            } else if (name.equals("decelerateInterpolator")) {
                interpolator = new DecelerateInterpolator(context, attrs);
            } else if (name.equals("accelerateDecelerateInterpolator")) {
                interpolator = new AccelerateDecelerateInterpolator();
            } else if (name.equals("cycleInterpolator")) {
                interpolator = new CycleInterpolator(context, attrs);
            } else if (name.equals("anticipateInterpolator")) {
                interpolator = new AnticipateInterpolator(context, attrs);
            } else if (name.equals("overshootInterpolator")) {
                interpolator = new OvershootInterpolator(context, attrs);
            } else if (name.equals("anticipateOvershootInterpolator")) {
                interpolator = new AnticipateOvershootInterpolator(context, attrs);
            } else if (name.equals("bounceInterpolator")) {
                interpolator = new BounceInterpolator();
            } else if (name.equals("pathInterpolator")) {
                interpolator = new PathInterpolatorCompat(context, attrs, parser);
            } else {
                throw new RuntimeException(StringFormatter.appendTagName(parser,
                        StringFormatter.newBuilder("Unknown interpolator name: ")));
            }
        }
    }

    /**
     * Falls back to the package name itself when the package is not installed.
     */
    public static CharSequence getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            return packageName;
        }
        return applicationInfo.loadLabel(packageManager);
    }

    /**
     * Converts by ordinal, so it stays the inverse of intToState only while WorkInfo.State
     * declares its values in the order intToState lists them. An ordinal past 5 throws.
     */
    public static int stateToInt(WorkInfo.State state) {
        switch (state.ordinal()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                throw new IllegalArgumentException("Could not convert " + state + " to int");
        }
    }

    /**
     * Codes 0 to 5 map to the six states. Any other code throws IllegalArgumentException rather
     * than returning null.
     */
    public static WorkInfo.State intToState(int value) {
        switch (value) {
            case 0:
                return WorkInfo.State.ENQUEUED;
            case 1:
                return WorkInfo.State.RUNNING;
            case 2:
                return WorkInfo.State.SUCCEEDED;
            case 3:
                return WorkInfo.State.FAILED;
            case 4:
                return WorkInfo.State.BLOCKED;
            case 5:
                return WorkInfo.State.CANCELLED;
            default:
                throw new IllegalArgumentException(StringFormatter.join("Could not convert ", value, " to State"));
        }
    }

    /**
     * Only 0 and 1 are valid; any other code throws.
     */
    public static BackoffPolicy intToBackoffPolicy(int value) {
        switch (value) {
            case 0:
                return BackoffPolicy.EXPONENTIAL;
            case 1:
                return BackoffPolicy.LINEAR;
            default:
                throw new IllegalArgumentException(StringFormatter.join("Could not convert ", value, " to BackoffPolicy"));
        }
    }

    /**
     * Codes 0 to 4 only; any other code throws.
     */
    public static NetworkType intToNetworkType(int value) {
        switch (value) {
            case 0:
                return NetworkType.NOT_REQUIRED;
            case 1:
                return NetworkType.CONNECTED;
            case 2:
                return NetworkType.UNMETERED;
            case 3:
                return NetworkType.NOT_ROAMING;
            case 4:
                return NetworkType.METERED;
            default:
                throw new IllegalArgumentException(StringFormatter.join("Could not convert ", value, " to NetworkType"));
        }
    }

    /**
     * Decodes an int count followed by that many pairs of a UTF URI string and a descendants flag.
     * A null array gives an empty set, and a count of zero or less adds nothing. If the stream
     * ends early or has no valid object stream header, the IOException is printed and the triggers
     * read so far are returned.
     */
    public static ContentUriTriggers byteArrayToContentUriTriggers(byte[] bytes) {
        ContentUriTriggers triggers = new ContentUriTriggers();
        if (bytes == null) {
            return triggers;
        }
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInput = null;
        try {
            objectInput = new ObjectInputStream(input);
            for (int count = objectInput.readInt(); count > 0; count--) {
                Uri uri = Uri.parse(objectInput.readUTF());
                boolean triggerForDescendants = objectInput.readBoolean();
                triggers.mTriggers.add(new ContentUriTriggers.Trigger(uri, triggerForDescendants));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (objectInput != null) {
                try {
                    objectInput.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return triggers;
    }

    /**
     * Appends a visible item at the end of the list (index = current size), with its title
     * resolved from titleId and both callbacks attached.
     */
    public static NotificationItem addItem(Context context, NotificationList list, int titleId, int iconId,
            ActionCallback onClick, ActionCallback onLongClick) {
        NotificationItem item = list.insertItem(list.items.size(), false, false);
        item.setTitle(context.getString(titleId));
        item.iconId = iconId;
        item.visible = true;
        item.setOnClick(onClick);
        item.setOnLongClick(onLongClick);
        return item;
    }

    /**
     * Chooses a path by distance to triggerAt. A trigger at most 59999 ms away, or already past,
     * goes to the local scheduler: now + 30000 takes this path, while now + 120000 goes to
     * TimeAlarmConfig.scheduleAlarm. The local path's int result is widened to the long return.
     */
    public static long scheduleLocalTimeAlarm(Context context, long triggerAt) {
        long now = System.currentTimeMillis();
        if ((triggerAt > now ? triggerAt - now : 0L) <= 59999L) {
            LocalTimeAlarmScheduler scheduler = LocalTimeAlarmScheduler.holder.instance;
            int alarmId;
            synchronized (scheduler) {
                // The id is read under the scheduler's lock. The lock is released while the intent
                // is built and taken again to schedule.
                alarmId = scheduler.alarmId;
            }
            Intent intent = new Intent(context, SysRecv.class);
            intent.setAction("com.lorsaza.gphone.ap.srvc.LocalTimeAlarm");
            intent.putExtra(TimeAlarmConfig.EXTRA_ALARM_ID, (long) alarmId);
            // the data makes the PendingIntent distinct per alarm id
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // Added after setData, so the data URI carries the alarm id but not the trigger time.
            // A later call with the same id resolves to the same PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces its trigger extra.
            intent.putExtra(TimeAlarmConfig.EXTRA_TRIGGER_TIME, triggerAt);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            int result;
            synchronized (scheduler) {
                // Recomputed inside the lock because time has passed since the first check. A
                // trigger already past becomes 0 and goes to fireNow instead of schedule.
                long delay = triggerAt - System.currentTimeMillis();
                if (delay < 0L) {
                    delay = 0L;
                }
                result = delay == 0L ? scheduler.fireNow(delay, broadcast, false)
                        : scheduler.schedule(delay, broadcast, triggerAt, false);
            }
            return result;
        }
        return TimeAlarmConfig.holder.instance.scheduleAlarm(context, triggerAt, true);
    }

    /**
     * Feeds the bytes of each listed file into checksum and returns how many files were read to
     * the end. Files are skipped or left uncounted when: the relative path is empty or starts with
     * / or ..; beginEntry returns false; the file cannot be read; or update returns false. A null
     * or empty list returns 0 without touching checksum.
     */
    public static int addFilesToChecksum(Context context, ByteArrayInputStream input, ChecksumBuilder checksum,
            ByteArrayOutputStream output, List<File> files) {
        if (files == null || files.size() == 0) {
            return 0;
        }
        long latestModified = Long.MIN_VALUE;
        File parentFile = context.getFilesDir().getParentFile();
        int count = 0;
        for (File file : files) {
            List parentParts;
            List fileParts;
            String path;
            if (parentFile != null && parentFile.isDirectory() && (parentParts = FileUtils.splitPath(parentFile)) != null
                    && (fileParts = FileUtils.splitPath(file)) != null) {
                // build the path of the file relative to the app data directory
                StringBuilder builder = new StringBuilder();
                // Entries that match from the end of both split lists are dropped as shared. Each
                // unmatched parent entry adds "..", and the unmatched file entries are appended
                // from the highest index down, the last without a separator. Any unmatched parent
                // entry therefore makes the path start with .., which the check below rejects.
                int parentIndex = parentParts.size() - 1;
                int fileIndex = fileParts.size() - 1;
                while (parentIndex >= 0 && fileIndex >= 0 && parentParts.get(parentIndex).equals(fileParts.get(fileIndex))) {
                    parentIndex--;
                    fileIndex--;
                }
                for (; parentIndex >= 0; parentIndex--) {
                    builder.append("..");
                    builder.append(File.separator);
                }
                for (; fileIndex >= 1; fileIndex--) {
                    builder.append(fileParts.get(fileIndex));
                    builder.append(File.separator);
                }
                if (fileIndex >= 0) {
                    builder.append(fileParts.get(fileIndex));
                }
                path = builder.toString();
            } else {
                // Without a usable parent directory or split, the absolute path is used, and its
                // leading / makes the check below reject the file.
                path = file.getAbsolutePath();
            }
            boolean added = false;
            if (!TextUtils.isEmpty(path) && !path.startsWith("/") && !path.startsWith("..")
                    && checksum.beginEntry(StringFormatter.concat("file#", path), (int) file.length())) {
                byte[] buffer = new byte[1024];
                BufferedInputStream fileInput = null;
                try {
                    fileInput = new BufferedInputStream(new FileInputStream(file));
                    while (true) {
                        // Reads in 1024-byte chunks. Only reaching end of stream marks the file as
                        // added, so a false from update stops reading without counting the file.
                        int read = fileInput.read(buffer, 0, 1024);
                        if (read == -1) {
                            added = true;
                            break;
                        }
                        if (!checksum.update(buffer, read)) {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // an unreadable file is not counted
                } finally {
                    if (fileInput != null) {
                        FileUtils.closeQuietly(fileInput);
                    }
                }
            }
            if (added) {
                count++;
                long lastModified = file.lastModified();
                if (latestModified < lastModified) {
                    latestModified = lastModified;
                }
            }
        }
        return count;
    }

    /**
     * From API 21 the platform animates the property along the path directly. Earlier, a
     * PathProperty wraps the property, and the animator drives a float fraction from 0 to 1 that
     * PathProperty turns into a point on the path.
     */
    public static <T> ObjectAnimator ofPointF(T target, Property<T, PointF> property, Path path) {
        if (Build.VERSION.SDK_INT >= 21) {
            return ObjectAnimator.ofObject(target, property, null, path);
        }
        return ObjectAnimator.ofFloat(target, new PathProperty<>(property, path), 0.0f, 1.0f);
    }
}
