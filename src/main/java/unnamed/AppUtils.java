/*
 * Static helpers shared across the app cover choosing a Custom Tabs browser, converting locales to
 * and from strings, showing toasts, reading and matching notification text, naming Bluetooth
 * devices, computing sunrise and sunset, reading a UTF-8 file, seeding the default profiles, and
 * finishing an activity from a binder token through hidden APIs. The helpers mostly stand alone;
 * the only state kept between calls is the cached Custom Tabs package and the shared sun
 * calculator. The INSTANCE singleton also acts as a ValueGetter that scales a float read from
 * JSON, and as a MessageHandler whose callbacks each pull an IBinder from a field of the message
 * object and pass it to finishActivityByToken.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.util.SimpleStatusBarNotification;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils implements ValueGetter, MessageHandler {
    /**
     * Stateless singleton, since every field of the class is static, passed wherever a ValueGetter
     * or MessageHandler instance is needed.
     */
    public static final AppUtils INSTANCE = new AppUtils();

    /**
     * Shared zero-length array, so callers needing an empty Continuation2 array need not allocate
     * one.
     */
    public static final Continuation2<Object>[] emptyArray = new Continuation2[0];

    public static final ClosedMarker STATE_NONE = new ClosedMarker(6, "NONE");

    public static final ClosedMarker STATE_PENDING = new ClosedMarker(6, "PENDING");

    /**
     * Result cache for getCustomTabsPackage: null means not looked up yet, and an empty string
     * means no browser qualified. Nothing in this class clears it, so packages installed later are
     * not considered while the process lives.
     */
    public static String customTabsPackage;

    public static boolean initialized;

    public static Method cachedMethod;

    /**
     * Keeps every activity that handles a VIEW intent for an http URL only if the same package
     * also resolves the Custom Tabs service. With none left the result is empty, and with one it
     * is that package. With several, the default handler wins if it is among them and no handler
     * declares specific hosts and paths; otherwise the first installed Chrome channel in a fixed
     * order is used, else empty. For example, with a default browser and Chrome both qualifying
     * and no specialized handler, the default browser is returned.
     */
    public static String getCustomTabsPackage(Context context) {
        if (customTabsPackage != null) {
            return customTabsPackage; // cache hit
        }

        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        // resolveActivity gives the chooser when no default is set, so this package may not be a
        // browser; the contains check further down keeps such a result from being chosen.
        final ResolveInfo defaultViewHandlerInfo = packageManager.resolveActivity(intent, 0);
        String defaultViewHandlerPackageName = null;
        if (null != defaultViewHandlerInfo) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        // Get the list of all apps that can handle VIEW intents.
        final List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(intent, 0);
        final List<String> packagesSupportingCustomTabs = new ArrayList<>();
        if (null != resolvedActivityList) {
            for (final ResolveInfo info : resolvedActivityList) {
                final Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                // Check if this package also resolves the Custom Tabs service.
                if (null != packageManager.resolveService(serviceIntent, 0)) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }
        }
        if (packagesSupportingCustomTabs.isEmpty()) {
            // Stored as an empty string, not null, so the cache check at the top returns it and
            // the scan is not repeated.
            customTabsPackage = "";
        } else if (packagesSupportingCustomTabs.size() == 1) {
            customTabsPackage = packagesSupportingCustomTabs.get(0);
        } else {
            boolean hasSpecializedHandler = false;
            if (!TextUtils.isEmpty(defaultViewHandlerPackageName)) {
                // The second query asks for GET_RESOLVED_FILTER so each ResolveInfo carries the
                // filter that matched; a RuntimeException from it is swallowed and counts as no
                // specialized handler.
                try {
                    final List<ResolveInfo> potentialHandlers = context.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
                    if (potentialHandlers != null && potentialHandlers.size() != 0) {
                        for (ResolveInfo info : potentialHandlers) {
                            IntentFilter filter = info.filter;
                            if (filter == null)
                                continue;

                            // Only handlers declaring specific data authorities and paths count
                            if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0)
                                continue;

                            if (info.activityInfo == null)
                                continue;

                            // One handler with both a data authority and a data path, such as an
                            // app bound to a particular site, is enough to stop the default
                            // browser from being preferred.
                            hasSpecializedHandler = true;
                            break;
                        }
                    }
                } catch (RuntimeException e) {
                }

                // Use the default browser unless a specialized app handles the URL
                if (!hasSpecializedHandler
                        && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                    // Caching and returning here skips the Chrome preference list.
                    customTabsPackage = defaultViewHandlerPackageName;
                    return customTabsPackage;
                }
            }

            // Now packagesSupportingCustomTabs contains all apps that can
            // handle both VIEW intents
            // and service calls.
            if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                // Tried in order stable, beta, dev, then the older package name; the first one
                // that supports Custom Tabs wins.
                customTabsPackage = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                customTabsPackage = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                customTabsPackage = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                customTabsPackage = "com.google.android.apps.chrome";
            } else {
                // None
                customTabsPackage = "";
            }
        }
        return customTabsPackage;
    }

    /**
     * Splits on underscores, the reverse of appendLocale: "en" gives Locale("en"), "en_US" gives
     * language en and country US, a third part becomes the variant, and four or more parts fall
     * back to the default locale. An empty string splits to one empty part and yields a locale
     * with an empty language.
     */
    public static Locale parseLocale(final String localeString) {
        final String[] parts = localeString.split("_");
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        } else if (parts.length == 3) {
            return new Locale(parts[0], parts[1], parts[2]);
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * Returns the extra as a plain String, dropping any styling spans, or null when the
     * notification, its extras bundle or that key is missing.
     */
    public static String getExtraText(final SimpleStatusBarNotification anot, final String extra) {
        if (null != anot.notification && null != anot.notification.extras) {
            final CharSequence text = anot.notification.extras.getCharSequence(extra);
            if (null != text) {
                return text.toString();
            }
        }
        return null;
    }

    /**
     * Builds a list lazily inside a plain Object: null plus a gives just a, a plus b gives a new
     * ArrayList [a, b] with room for four, and [a, b] plus c adds to that same list in place and
     * returns it. Callers must keep the return value because the first two cases hand back a
     * different object.
     */
    public static final Object appendToList(final Object list, final Object element) {
        if (list == null) {
            return element;
        }

        if (list instanceof ArrayList) {
            ((ArrayList) list).add(element);
            return list;
        }

        final ArrayList arrayList = new ArrayList(4);
        arrayList.add(list);
        arrayList.add(element);
        return arrayList;
    }

    /**
     * Writes language, country and variant joined by underscores into buf, clearing it first, and
     * returns the text; Locale("en", "US") gives "en_US". When the language is empty it returns ""
     * and leaves buf untouched.
     */
    public static String appendLocale(final StringBuilder buf, final Locale l) {
        final String side1 = l.getLanguage();
        if (TextUtils.isEmpty(side1)) {
            return "";
        }

        buf.setLength(0);
        buf.append(side1);

        final String side2 = l.getCountry();
        if (!TextUtils.isEmpty(side2)) {
            buf.append('_');
            buf.append(side2);
        }
        final String side3 = l.getVariant();
        if (!TextUtils.isEmpty(side3)) {
            buf.append('_');
            buf.append(side3);
        }
        return buf.toString();
    }

    /**
     * Requires that no pending entry is set, otherwise throws IllegalStateException. It calls
     * runPending, marks the state completed, and returns the shared CompletionSource.EMPTY when no
     * waiters are counted, else the same state object.
     */
    public static CompletionSource complete(CompletionSource completionState) {
        if (completionState.pending != null) {
            throw new IllegalStateException();
        } else {
            completionState.runPending();
            completionState.completed = true;
            return completionState.waiters <= 0 ? CompletionSource.EMPTY : completionState;
        }
    }

    /**
     * Returns null without showing anything for a null context or text, for a non-Application
     * context whose window blBaseGgFrgWnd.IsWndInvalid reports, or when building or showing the
     * toast throws. The toast itself is made from the application context, and duration goes
     * straight to Toast.makeText.
     */
    public static Toast showToast(int duration, final Context context, final String text) {
        if (null == context)
            return null;
        if (null == text)
            return null;
        if (!(context instanceof Application)) {
            if (blBaseGgFrgWnd.IsWndInvalid(context)) {
                return null;
            }
        }

        try {
            final Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
            toast.show();
            return toast;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2, and infinities clamp to
     * Integer.MAX_VALUE or Integer.MIN_VALUE; only NaN is rejected.
     */
    public static int roundFloat(float x) {
        if (Float.isNaN(x)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(x);
    }

    /**
     * Resolves resId to a string and shows it via showToast; a failed lookup such as an unknown id
     * yields null instead of an exception.
     */
    public static Toast showToastFromResource(final ContextWrapper srcCtx, int resId, int duration) {
        if (null == srcCtx) {
            return null;
        }
        try {
            final String text = srcCtx.getString(resId);
            return showToast(duration, srcCtx, text);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Runs the handler and returns the exception to carry on. Without a failure the incoming cause
     * comes back unchanged, possibly null. If the handler throws and there is no cause yet, or the
     * cause already wraps that same throwable, a new ExecutorException naming the element wraps
     * it. Otherwise the throwable is attached to the existing cause as suppressed, so repeated
     * calls over many elements gather every failure in one exception.
     */
    public static final ExecutorException handleUndeliveredElement(
            final Transform onUndeliveredElement,
            final Object element,
            ExecutorException cause
    ) {
        try {
            onUndeliveredElement.apply(element);
        } catch (Throwable ex) {
            if (cause == null || cause.getCause() == ex)
                return new ExecutorException("Exception in undelivered element handler for " + element, ex);

            DeviceUtils2.addSuppressedSafely(cause, ex);
        }
        return cause;
    }

    /**
     * Returns {sunrise, sunset} in milliseconds for the calendar day containing timeMillis in the
     * default time zone; moving to noon first makes any time of that day give the same answer.
     */
    public static long[] computeSunTimes(final double latitude, final double longitude, final long timeMillis) {
        final Calendar dte = Calendar.getInstance();
        dte.setTimeInMillis(timeMillis);
        // noon of the given day
        dte.set(Calendar.HOUR_OF_DAY, 12);
        dte.set(Calendar.MINUTE, 0);
        dte.set(Calendar.SECOND, 0);
        dte.set(Calendar.MILLISECOND, 0);
        // The calculator is created once and shared through a static field; compute overwrites its
        // sunrise and sunset fields, so they are read right after the call.
        if (SunTimesComputer.instance == null) {
            SunTimesComputer.instance = new SunTimesComputer();
        }
        final SunTimesComputer computer = SunTimesComputer.instance;
        computer.compute(latitude, longitude, dte.getTimeInMillis());
        long sunriseMillis = computer.sunrise;
        long sunsetMillis = computer.sunset;
        // Identical rise and set times, other than -1, are reported as -1 for both.
        if (sunriseMillis == sunsetMillis && sunriseMillis != -1) {
            sunriseMillis = -1;
            sunsetMillis = -1;
        }
        return new long[]{sunriseMillis, sunsetMillis};
    }

    /**
     * Uses find, so the pattern may match anywhere inside a field. The title, text, sub text, big
     * title and big text extras are tried in that order, missing ones are skipped, and the first
     * hit returns true.
     */
    public static boolean matchesNotification(StatusBarNotification sbn, Pattern pattern) {
        String title = NotificationExtras.getExtraString(sbn, "android.title");
        String text = NotificationExtras.getExtraString(sbn, "android.text");
        String subText = NotificationExtras.getExtraString(sbn, "android.subText");
        String titleBig = NotificationExtras.getExtraString(sbn, "android.title.big");
        String bigText = NotificationExtras.getExtraString(sbn, "android.bigText");

        return (title != null && pattern.matcher(title).find())
                || (text != null && pattern.matcher(text).find())
                || (subText != null && pattern.matcher(subText).find())
                || (titleBig != null && pattern.matcher(titleBig).find())
                || (bigText != null && pattern.matcher(bigText).find());
    }

    /**
     * getName may throw, for instance a SecurityException when Bluetooth permission is missing.
     * That, a null name and a blank name all give "unknown", so the result is never null or empty.
     */
    @SuppressLint("InlinedApi")
    public static String getDeviceName(BluetoothDevice dev) {
        String name = null;

        try {
            name = dev.getName();
        } catch (final Exception ig) {
        }

        if (name != null) {
            name = name.trim();
        }

        if (TextUtils.isEmpty(name)) {
            name = "unknown";
        }

        return name;
    }

    /**
     * A failed getUuids call leaves uuids null, and that is handed as is to
     * BluetoothUuids.containsAnyUuid along with the headset profile UUID set.
     */
    @SuppressLint("InlinedApi")
    public static boolean containsRequiredUuids(BluetoothDevice dev) {
        ParcelUuid[] uuids = null;

        try {
            uuids = dev.getUuids();
        } catch (final Exception ig) {
        }

        return BluetoothUuids.containsAnyUuid(uuids, BluetoothUuids.HEADSET_PROFILE_UUIDS);
    }

    /**
     * A non-empty argument array comes back as a fixed-size list backed by that array, so set
     * writes through and add or remove throw; no arguments give the immutable empty list.
     */
    public static List asListOrEmpty(Object... a) {
        return (a.length > 0) ? Arrays.asList(a) : java.util.Collections.emptyList();
    }

    /**
     * On Android 11 and later the alias comes from SystemApiHelper2. On older releases, where
     * ReflectUtil.isSupported allows, the hidden getAlias method is called reflectively after
     * exempting hidden APIs. Any throwable is ignored. A null or blank alias falls back to
     * getDeviceName, which never returns null or empty, so neither does this method.
     */
    @SuppressLint("InlinedApi")
    public static String getDeviceAlias(BluetoothDevice dev) {
        String alias = null;
        try {
            if (DeviceInfoUtils.isAndroid11OrNewer()) {
                alias = SystemApiHelper2.getAlias(dev);
            } else if (ReflectUtil.isSupported()) {
                ReflectUtil.exemptHiddenApis();
                final Method m = BluetoothDevice.class.getDeclaredMethod("getAlias");
                m.setAccessible(true);
                alias = (String) m.invoke(dev);
            }
        } catch (final Throwable ig) {
        }
        if (alias != null) {
            alias = alias.trim();
        }

        if (TextUtils.isEmpty(alias)) {
            alias = AppUtils.getDeviceName(dev);
        }

        return alias;
    }

    /**
     * Same ordering as Long.compare, without the overflow a subtraction would cause: a =
     * Long.MIN_VALUE with b = 1 still gives -1.
     */
    public static int compareLongs(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * @return List index of the last element; equivalent to {@code size() - 1}.
     */
    public static int lastIndex(List<?> l) {
        // An empty list gives -1.
        return l.size() - 1;
    }

    /**
     * Returns null when title and text are both empty or the package name is null. Otherwise it
     * starts with the app label and the fld_notification_title string joined by a space, formatted
     * in AppLocale's current locale. It then adds ", title" and ", text" for each one that is
     * non-empty; a title alone gives "<label> <word>, <title>".
     */
    public static String buildNotificationSummary(Context context, SimpleStatusBarNotification sbn) {
        String title = AppUtils.getExtraText(sbn, Notification.EXTRA_TITLE);
        String text = AppUtils.getExtraText(sbn, Notification.EXTRA_TEXT);
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(text)) {
            String pkgName = sbn.packageName;
            if (pkgName != null) {
                CharSequence appName = PackageUtils.getAppLabel(context, pkgName);
                final StringBuilder buf = new StringBuilder();
                buf.append(String.format(AppLocale.getCurrentLocale(), "%s %s",
                        appName, context.getString(R.string.fld_notification_title)));
                if (!TextUtils.isEmpty(title)) {
                    buf.append(", ");
                    buf.append(title);
                }
                if (!TextUtils.isEmpty(text)) {
                    buf.append(", ");
                    buf.append(text);
                }
                return buf.toString();
            }
        }
        return null;
    }

    /**
     * Closes the way a try-with-resources block does, and a null closeable is ignored. With no
     * primary exception, an IOException from close escapes unchecked through sneakyThrow. With
     * one, any close failure is attached to it as suppressed so the primary error is not hidden.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable thrown) {
        if (closeable != null) {
            if (thrown == null) {
                try {
                    closeable.close();
                } catch (IOException closeException) {
                    // rethrown as is, without declaring it
                    throw AppUtils.<RuntimeException>sneakyThrow(closeException);
                }
            } else {
                try {
                    closeable.close();
                } catch (Throwable closeException) {
                    DeviceUtils2.addSuppressedSafely(thrown, closeException);
                }
            }
        }
    }

    /**
     * Seeds four profiles in this order: normal, meeting, night and do-nothing. The whole sequence
     * holds profilesLock, so other users of that lock cannot interleave with the adds and saves.
     * Each profile is flagged dirty after every change and saved before the variable moves on to
     * the next one.
     */
    public static void createDefaultProfiles(CoreApp app, ProfileManager pm) {
        synchronized (pm.profilesLock) {
            final boolean targetsApi31AndAbove = DeviceInfoUtils.targetsAndroid12(app);

            Profile2 profile = pm.addNewProfile();
            profile.setName(app.getString(R.string.profile_normal));
    
            // Normal sets the ringer to normal and adds a Wi-Fi switch set to true when available.
            // The Bluetooth switch is added only when targetsAndroid12 reports false and the
            // Bluetooth addon is present.
            BaseAction action = new RingerModeAction(AudioManager.RINGER_MODE_NORMAL);
            profile.addAction(action);
            profile.dirty = true;
    
            if (WifiSwitchCondition.isWifiSwitchAvailable()) {
                action = new WifiSwitchCondition(true);
                profile.addAction(action);
                profile.dirty = true;
            }
            
            if (!targetsApi31AndAbove && BtSwitchAction.isBluetoothAddonPresent()) {
                action = new BtSwitchAction(true);
                profile.addAction(action);
                profile.dirty = true;
            }
    
            profile.save();
    
            profile = pm.addNewProfile();
            profile.setName(app.getString(R.string.profile_meeting));
            profile.icon = ActionIconCodes.idOf("pop");
            profile.dirty = true;
    
            // Meeting uses vibrate mode here, and night below uses silent mode.
            action = new RingerModeAction(AudioManager.RINGER_MODE_VIBRATE);
            profile.addAction(action);
            profile.dirty = true;
    
            profile.save();
    
            profile = pm.addNewProfile();
            profile.setName(app.getString(R.string.profile_night));
            profile.icon = ActionIconCodes.idOf("br3");
            profile.dirty = true;
    
            action = new RingerModeAction(AudioManager.RINGER_MODE_SILENT);
            profile.addAction(action);
            profile.dirty = true;
    
            profile.save();
    
            // profile without actions and without notification
            profile = pm.addNewProfile();
            profile.setName(app.getString(R.string.profile_do_nothing));
            profile.notify = false;
            profile.dirty = true;
    
            profile.save();
        }
    }

    /**
     * Returns the whole file decoded as UTF-8, or null when the file is missing or opening or
     * reading throws; an empty file gives an empty builder, not null. read returns -1 at end of
     * input, and zero-length reads append nothing.
     */
    public static StringBuilder readFileText(final File file) {
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        InputStreamReader isr = null;
        StringBuilder buf = null;
        try {
    
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "UTF-8");
            buf = new StringBuilder(1024);
            final char[] bbuf = new char[2048];
            int read;
            while ((read = isr.read(bbuf)) >= 0) {
                if (read > 0) {
                    buf.append(bbuf, 0, read);
                }
            }
        } catch (final Throwable ex) {
            return null;
        } finally {
            // The reader is closed before the stream it wraps; closing that stream again
            // afterwards has no further effect.
            if (isr != null) {
                FileUtils.closeQuietly(isr);
            }
            if (fis != null) {
                FileUtils.closeQuietly(fis);
            }
        }
        return buf;
    }

    /**
     * Works like computeSunTimes but with a new SunTimesCalculator on every call, so nothing is
     * shared between calls. Its cached values start at Double.MIN_VALUE. timeMillis starts at the
     * current time until setTimeMillis moves it to noon of the requested day.
     */
    public static long[] computeSunTimesPrecise(final double latitude, final double longitude, final long timeMillis) {
        final long requestMillis = System.currentTimeMillis();
        final SunTimesCalculator calculator = new SunTimesCalculator();
        calculator.latitude = 0.0;
        calculator.offset = 0L;
        calculator.cachedJulianDay = Double.MIN_VALUE;
        calculator.sunLongitude = Double.MIN_VALUE;
        calculator.obliquity = Double.MIN_VALUE;
        calculator.equationOfTime = Double.MIN_VALUE;
        calculator.timeMillis = requestMillis;
        // degrees to radians, wrapped into [-PI, PI)
        final double longitudeRad = SunTimesCalculator.floorMod(
                longitude * 0.017453292519943295 + 3.141592653589793, 6.283185307179586) - 3.141592653589793;
        calculator.latitude = SunTimesCalculator.floorMod(
                latitude * 0.017453292519943295 + 3.141592653589793, 6.283185307179586) - 3.141592653589793;
        // longitude as a time offset: one full turn is 24 hours
        calculator.offset = (long) (longitudeRad * 24.0 * 3.6E06 / 6.283185307179586);
        final Calendar dte = Calendar.getInstance();
        dte.setTimeInMillis(timeMillis);
        // noon of the given day
        dte.set(Calendar.HOUR_OF_DAY, 12);
        dte.set(Calendar.MINUTE, 0);
        dte.set(Calendar.SECOND, 0);
        dte.set(Calendar.MILLISECOND, 0);
        calculator.setTimeMillis(dte.getTimeInMillis());
        // Sunrise is requested with true and sunset with false. Equal results other than -1 become
        // -1 for both, as in computeSunTimes.
        long sunriseMillis = calculator.computeSunEvent(true);
        long sunsetMillis = calculator.computeSunEvent(false);
        if (sunriseMillis == sunsetMillis && sunriseMillis != -1) {
            sunriseMillis = -1;
            sunsetMillis = -1;
        }
        return new long[]{sunriseMillis, sunsetMillis};
    }

    /**
     * Reads a field named arg1 declared on the class of msg.obj, not Message.arg1, and treats it
     * as the activity token to finish. Any failure, such as a null obj, a missing field or a
     * refused reflective call, is silently dropped.
     */
    public static void finishActivityFromMessage(Message msg) {
        try {
            Field field = msg.obj.getClass().getDeclaredField("arg1");
            field.setAccessible(true);
            IBinder token = (IBinder) field.get(msg.obj);
            finishActivityByToken(token);
        } catch (Throwable ignore) {
        }
    }

    /**
     * A formatter, when given, wins, and its result must be a CharSequence or the cast throws.
     * Without one, null appends the text "null" and a CharSequence is appended directly. A
     * Character goes in as a single char and anything else through String.valueOf, so 42 appends
     * "42".
     */
    public static void appendValue(StringBuilder builder, Object data, Transform formatter) {
        if (formatter != null) {
            builder.append((CharSequence) formatter.apply(data));
        } else if (data == null || data instanceof CharSequence) {
            builder.append((CharSequence) data);
        } else if (data instanceof Character) {
            builder.append(((Character) data).charValue());
        } else {
            builder.append((CharSequence) String.valueOf(data));
        }
    }

    /**
     * Gets the activity manager service through the hidden static ActivityManager.getService, then
     * calls its finishActivity(token, 0, null, 0) reflectively. Reflection failures propagate as
     * the declared exceptions; every caller in this class catches them.
     */
    public static void finishActivityByToken(IBinder token) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object iam = ActivityManager.class.getDeclaredMethod("getService")
                .invoke(null);
        int defVal = 0;
        Method method = iam.getClass().getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class, int.class);
        method.setAccessible(true);
        method.invoke(iam, token, Integer.valueOf(defVal), null, Integer.valueOf(defVal));
    }

    /**
     * Always returns a new, mutable ArrayList. Empty input gives an empty list; otherwise the list
     * is filled from the elements through ReadOnlyArrayCollection.
     */
    public static ArrayList newArrayListOf(Object... elements) {
        ArrayList result;
        int length = elements.length;
        if (length == 0) {
            result = new ArrayList();
        } else {
            ReadOnlyArrayCollection collection
                    = new ReadOnlyArrayCollection(elements, true);
            result = new ArrayList(collection);
        }
        return result;
    }

    /**
     * Reads one float, scales it by ratioForPx and rounds to the nearest int: 12.4 with a ratio of
     * 2 gives 24.8, returned boxed as 25.
     */
    @Override
    public Object getValue(com.airbnb.lottie.parser.moshi.JsonReader jr, float ratioForPx) throws IOException {
        float value = JsonPointParser.readFloat(jr);
        return Integer.valueOf(Math.round(value * ratioForPx));
    }

    /**
     * This and the next two callbacks share one path, taking the token from the arg1 field of
     * msg.obj.
     */
    @Override
    public void onArgMessage(Message msg) {
        AppUtils.finishActivityFromMessage(msg);
    }

    @Override
    public void onMessage(Message msg) {
        AppUtils.finishActivityFromMessage(msg);
    }

    @Override
    public void onMessageReceived(Message msg) {
        AppUtils.finishActivityFromMessage(msg);
    }

    /**
     * Same as finishActivityFromMessage except that the token is read from a field named token;
     * failures are ignored the same way.
     */
    @Override
    public void onTokenMessage(Message msg) {
        try {
            Field field = msg.obj.getClass().getDeclaredField("token");
            field.setAccessible(true);
            IBinder token = (IBinder) field.get(msg.obj);
            finishActivityByToken(token);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Rethrows any throwable without declaring it. The cast to T is unchecked, so it never fails
     * at run time, and the caller's RuntimeException type lets checked exceptions through. It
     * never returns; the return type only lets callers write throw in front of it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
