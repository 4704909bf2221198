package unnamed;

/**
 * Null-safe equality: two nulls are equal, null never equals a non-null value, otherwise
 * a.equals(b) decides.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean safeEquals(Object a, Object b) {
        return areEqual(a, b);
    }
}
