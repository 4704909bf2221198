/*
 * Static forwarders to single platform, Java and library calls; no method keeps state or adds
 * logic beyond a few fixed arguments. The time helpers chain: toInstant, then atOffset with
 * getUtcOffset, then toLocalDateTime, then formatDateTime with isoLocalDateFormatter. Together
 * they turn a Date into its UTC calendar date in yyyy-MM-dd form. The two availability-channel
 * methods share one channel id string, and the snooze methods forward to the listener service
 * passed in.
 */
package unnamed;

import android.animation.Animator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.StrictMode;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityNodeInfo;

import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class AndroidApi {

    public static boolean isInstantApp(PackageManager packageManager) {
        return packageManager.isInstantApp();
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

    /**
     * MethodHandles.lookup is caller-sensitive, so the returned lookup carries this class's access
     * rights. Handles made from it by the two unreflect methods reach only what AndroidApi can
     * reach, unless the Field or Method was made accessible first.
     */
    public static MethodHandles.Lookup lookup() {
        return MethodHandles.lookup();
    }

    /**
     * For an instance field the returned handle takes the target object as its one argument; for a
     * static field it takes none.
     */
    public static MethodHandle unreflectGetter(MethodHandles.Lookup lookup, Field field) throws IllegalAccessException {
        return lookup.unreflectGetter(field);
    }

    public static MethodHandle unreflectMethod(MethodHandles.Lookup lookup, Method method) throws IllegalAccessException {
        return lookup.unreflect(method);
    }

    public static void setHintText(AccessibilityNodeInfo accessibilityNodeInfo, String str) {
        accessibilityNodeInfo.setHintText(str);
    }

    public static boolean isShowingHintText(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isShowingHintText();
    }

    public static void setShowingHintText(AccessibilityNodeInfo accessibilityNodeInfo, boolean z) {
        accessibilityNodeInfo.setShowingHintText(z);
    }

    public static void detectUnbufferedIo(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }

    public static void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    public static AccessibilityNodeInfo.AccessibilityAction moveWindowAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW;
    }

    /**
     * The boolean is passed through as the isReverse argument of the listener's two-argument
     * callback overload, as it is in notifyAnimationEnd.
     */
    public static void notifyAnimationStart(Animator.AnimatorListener animatorListener, Animator animator, boolean z) {
        animatorListener.onAnimationStart(animator, z);
    }

    public static void notifyAnimationEnd(Animator.AnimatorListener animatorListener, Animator animator, boolean z) {
        animatorListener.onAnimationEnd(animator, z);
    }

    public static Instant toInstant(Date date) {
        return date.toInstant();
    }

    /**
     * Used with atOffset so a Date becomes wall-clock fields at UTC, whatever the device time zone
     * is.
     */
    public static ZoneOffset getUtcOffset() {
        return ZoneOffset.UTC;
    }

    public static OffsetDateTime atOffset(Instant instant, ZoneOffset offset) {
        return instant.atOffset(offset);
    }

    public static LocalDateTime toLocalDateTime(OffsetDateTime offsetDateTime) {
        return offsetDateTime.toLocalDateTime();
    }

    /**
     * ISO_LOCAL_DATE prints only year, month and day, so formatDateTime drops any time of day.
     */
    public static DateTimeFormatter isoLocalDateFormatter() {
        return DateTimeFormatter.ISO_LOCAL_DATE;
    }

    public static String formatDateTime(LocalDateTime localDateTime, DateTimeFormatter dateTimeFormatter) {
        return localDateTime.format(dateTimeFormatter);
    }

    public static int getColorMode(Configuration configuration) {
        return configuration.colorMode;
    }

    /**
     * Writes the public field in place, so the change is seen by every holder of this same
     * Configuration object.
     */
    public static void setColorMode(Configuration configuration, int value) {
        configuration.colorMode = value;
    }

    public static long toEpochMillis(FileTime fileTime) {
        return fileTime.toMillis();
    }

    /**
     * NotificationManager returns null when no channel with this id exists yet, which is when
     * createAvailabilityChannel is needed.
     */
    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * Only builds the channel object, with high importance and the given user-visible name; it
     * takes effect once passed to NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createAvailabilityChannel(String str) {
        return new NotificationChannel("com.google.android.gms.availability", str, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Returns the builder for chaining, unlike enableAllPhys, which only mutates it.
     */
    public static ScanSettings.Builder setLegacy(ScanSettings.Builder builder) {
        return builder.setLegacy(true);
    }

    public static void enableAllPhys(ScanSettings.Builder builder) {
        builder.setPhy(255);
    }

    public static void snoozeNotification(NotyListenerSrvc listener, String key, long durationMillis) {
        listener.snoozeNotification(key, durationMillis);
    }

    /**
     * TimeUnit.DAYS.toMillis(30) is 2,592,000,000 ms, beyond the int range, which is why the
     * duration travels as a long.
     */
    public static void snoozeForMonth(NotyListenerSrvc listener, String key) {
        listener.snoozeNotification(key, TimeUnit.DAYS.toMillis(30L));
    }

    public static StatusBarNotification[] getSnoozedNotifications(NotyListenerSrvc listener) {
        return listener.getSnoozedNotifications();
    }
}
