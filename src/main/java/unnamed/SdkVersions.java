/*
 * Reads SDK levels from the app's ApplicationInfo and caches them in static AtomicIntegers, where
 * 0 means not yet known, and tests whether legacy external storage was requested.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 及安卓系统版本有关
 */
public final class SdkVersions {
    public final static AtomicInteger targetSdkCache = new AtomicInteger(0);
    public final static AtomicInteger minSdkCache = new AtomicInteger(0);

    public static int getTargetSdk(Context context) {
        AtomicInteger cache = targetSdkCache;
        if (cache.get() == 0) {
            ApplicationInfo info = context.getApplicationInfo();
            if (null != info) {
                cache.set(info.targetSdkVersion);
            } else {
                // Storing 0 when ApplicationInfo is null keeps the cache unset, so the next call
                // reads again; a targetSdkVersion of 0 would likewise be re-read on every call.
                cache.set(0);
            }
        }

        return cache.get();
    }

    public static boolean hasLegacyExternalStorage(ApplicationInfo applicationInfo) {
        // Below Android 10 the answer is always true; from 10 on the ApplicationInfo method is
        // invoked reflectively and any failure counts as false.
        if (DeviceInfoUtils.isAndroid10OrNewer()) {
            // the method is looked up by reflection
            try {
                Method mtd = ApplicationInfo.class.getMethod("hasRequestedLegacyExternalStorage");
                Object val = mtd.invoke(applicationInfo);
                return DeviceUtils.isTrue((Boolean) val);
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    public static int getMinSdk(Context context) {
        AtomicInteger cache = minSdkCache;
        if (cache.get() == 0) {
            ApplicationInfo info = context.getApplicationInfo();
            if (null != info) {
                // The value 1 stored before API 24 is non-zero, so that placeholder stays cached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cache.set(info.minSdkVersion);
                } else {
                    // minSdkVersion is not available before API 24
                    cache.set(1);
                }
            } else {
                cache.set(0);
            }
        }

        return cache.get();
    }
}
