/*
 * Reflection helpers that first lift Android's hidden API restrictions through HiddenApiBypass and
 * then look up methods and fields. exemptHiddenApis runs the exemption for the first caller only,
 * guarded by a shared atomic flag, and records in hiddenApiExempt whether ActivityThread then
 * reports enough declared fields.
 */
package unnamed;

import android.os.Build;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReflectUtil {

    public static Method getHiddenMethod(Class<?> clz, String name,
                                         Class<?>... parameterTypes) throws NoSuchMethodException {
        exemptHiddenApis();
        // getMethod finds only public methods, inherited ones included.
        return clz.getMethod(name, parameterTypes);
    }

    public static volatile Boolean cachedResult = null; // result of isSupported, set once

    public static boolean isSupported() {
        // Before Android 9 this returns true without touching the cache; from then on the cache is
        // set to true once and returned.
        if (!DeviceInfoUtils.isAndroid9OrNewer()) {
            return true;
        }
        if (null == cachedResult) {
            synchronized (ReflectUtil.class) {
                cachedResult = true;
            }
        }
        return cachedResult;
    }

    /**
     * Exclude hidden Android APIs from blocklist.
     */
    public static void exemptHiddenApis() {
        if (AtomicFlag.flag.get()) {
            return;
        }
        // compareAndSet lets only one thread run the exemption even if several pass the check
        // above together.
        if (AtomicFlag.flag.compareAndSet(false, true)) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    String[] prefixes = {""};
                    HiddenApiBypass.addHiddenApiExemptions(prefixes);
                }
            } catch (Throwable err) {
                // do nothing
            }
        }
        boolean enabled = false;
        try {
            // This inner call returns at once because the flag is already set.
            exemptHiddenApis();
            // enabled becomes true only if ActivityThread loads and reports 30 or more declared
            // fields; any failure leaves it false.
            enabled = Class.forName("android.app.ActivityThread").getDeclaredFields().length >= 30;
        } catch (Throwable err) {
            // do nothing
        }
        hiddenApiExempt.set(enabled);
    }

    public static final AtomicBoolean hiddenApiExempt = new AtomicBoolean(false);

    /**
     * Searches field by name pattern.
     */
    public static Field getHiddenField(Class clazz, String name) throws NoSuchFieldException {
        exemptHiddenApis();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // Returns the first declared field whose name contains name as a substring, in
            // getDeclaredFields order; superclass fields are not searched.
            if (field.getName().contains(name)) {
                return field;
            }
        }
        throw new NoSuchFieldException("No field [" + name + "] in class [" + clazz.getName() + "]");
    }
}
