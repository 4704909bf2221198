/*
 * Exposes the platform SDK level as a nullable Integer, read by reflection from
 * android.os.Build.VERSION once, when SdkIntHolder is initialized; it is null when the class or
 * field is missing or the value is not an Integer.
 */
package unnamed;

import java.lang.reflect.Field;

public final class SdkVersionHolder {
    public static final class SdkIntHolder {
        public static final Integer SDK_INT;

        static {
            Integer val = null;
            try {
                final Class<?> clz = Class.forName("android.os.Build$VERSION");
                final Field sdkIntFld = clz.getField("SDK_INT");
                final Object sdkIntObj = sdkIntFld.get(null);
                val = sdkIntObj instanceof Integer
                        ? (Integer) sdkIntObj : null;
            } catch (Throwable t) {/* ignore */}

            // Zero or negative values are treated as unknown.
            if (val == null || val <= 0) {
                val = null;
            }
            SDK_INT = val;
        }
    }
}
