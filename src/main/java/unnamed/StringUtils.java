/*
 * The joining and builder helpers all pass their work to concat, builderFor or appendAll, so the
 * many names differ only in argument count and return type. Parts go through StringBuilder.append,
 * so a null part becomes "null". The services helpers look up a class by name and return a
 * ServiceLoader iterator over its providers.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * String building shared by the app: the joining helpers return the parts in order with nothing
 * added between them, the "append...(int, StringBuilder, ...)" helpers write the
 * "index: name, " head of a condition dump, and the log helpers add the result suffix to the
 * builder and write the line to the app log.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Joins the parts with no separator, e.g. concat("a", 1, null) gives "a1null"; no parts give
     * "".
     */
    public static String concat(Object... parts) {
        final StringBuilder sb = new StringBuilder();
        for (final Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The two-part aliases down to appendNumber all give s then suffix, or prefix then s, with
     * nothing between.
     */
    public static String appendSuffix(Object s, Object suffix) {
        return concat(s, suffix);
    }

    public static String withSuffix(Object s, Object suffix) {
        return concat(s, suffix);
    }

    public static String append(Object s, Object suffix) {
        return concat(s, suffix);
    }

    public static String appendText(Object s, Object suffix) {
        return concat(s, suffix);
    }

    public static String prepend(Object prefix, Object s) {
        return concat(prefix, s);
    }

    public static String prefix(Object prefix, Object s) {
        return concat(prefix, s);
    }

    public static String prefixWith(Object prefix, Object s) {
        return concat(prefix, s);
    }

    public static String withPrefix(Object prefix, Object s) {
        return concat(prefix, s);
    }

    public static String resolvePage(Object base, Object page) {
        return concat(base, page);
    }

    public static String buildKey(Object prefix, Object id) {
        return concat(prefix, id);
    }

    public static String prefixedId(Object prefix, Object id) {
        return concat(prefix, id);
    }

    public static String concatId(Object prefix, Object id) {
        return concat(prefix, id);
    }

    /**
     * The int is boxed into the varargs, e.g. appendInt("id", 7) gives "id7".
     */
    public static String appendInt(Object prefix, int value) {
        return concat(prefix, value);
    }

    public static String appendNumber(Object prefix, int value) {
        return concat(prefix, value);
    }

    /**
     * format and joinWith do no formatting; they pass the whole array to concat.
     */
    public static String format(Object... parts) {
        return concat(parts);
    }

    public static String joinWith(Object... parts) {
        return concat(parts);
    }

    /**
     * sep is an ordinary part, e.g. join("a", "/", "b") gives "a/b".
     */
    public static String join(Object a, Object sep, Object b) {
        return concat(a, sep, b);
    }

    public static String joinParts(Object a, Object sep, Object b) {
        return concat(a, sep, b);
    }

    public static String joinPath(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    public static String concat3(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    public static String concatAll(Object a, Object b, Object c) {
        return concat(a, b, c);
    }

    /**
     * wrap("[", "x", "]") gives "[x]".
     */
    public static String wrap(Object open, Object s, Object close) {
        return concat(open, s, close);
    }

    /**
     * The prefix comes first, then the tested string: startsWith("ab", "abc") is true. A null s
     * throws.
     */
    public static boolean startsWith(String prefix, String s) {
        return s.startsWith(prefix);
    }

    /**
     * Returns a new builder already holding s, for the caller to extend.
     */
    public static StringBuilder newBuilder(Object s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder toBuilder(Object s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder builderFor(Object s) {
        return new StringBuilder().append(s);
    }

    /**
     * The two-part start that builderOf, startBuilder, appendToBuilder and withSeparator all
     * share.
     */
    public static StringBuilder builderFor(Object s, Object next) {
        return new StringBuilder().append(s).append(next);
    }

    public static StringBuilder builderOf(Object s, Object next) {
        return builderFor(s, next);
    }

    public static StringBuilder startBuilder(Object s, Object next) {
        return builderFor(s, next);
    }

    public static StringBuilder appendToBuilder(Object s, Object next) {
        return builderFor(s, next);
    }

    public static StringBuilder withSeparator(Object s, Object sep) {
        return builderFor(s, sep);
    }

    /** Appends the parts to sb and returns the whole text. */
    public static String appendAll(StringBuilder sb, Object a, Object b) {
        // sb keeps the appended text afterwards, so calling this twice on one builder repeats the
        // parts.
        return sb.append(a).append(b).toString();
    }

    public static String appendAndBuild(StringBuilder sb, Object a, Object b) {
        return appendAll(sb, a, b);
    }

    public static String appendTo(StringBuilder sb, Object a, Object b) {
        return appendAll(sb, a, b);
    }

    /** Writes "index: name, " (sep and tail as given) to sb. */
    public static void appendHeader(int index, StringBuilder sb, String sep, String name, String tail) {
        // E.g. index 2, sep ": ", name "Wifi" and tail ", " write "2: Wifi, ".
        sb.append(index).append(sep).append(name).append(tail);
    }

    /**
     * Same as appendHeader; each of these names writes the identical text.
     */
    public static void appendIndented(int index, StringBuilder sb, String sep, String name, String tail) {
        appendHeader(index, sb, sep, name, tail);
    }

    public static void appendIndentedLabel(int index, StringBuilder sb, String sep, String name, String tail) {
        appendHeader(index, sb, sep, name, tail);
    }

    public static void appendLabel(int index, StringBuilder sb, String sep, String name, String tail) {
        appendHeader(index, sb, sep, name, tail);
    }

    public static void appendPrefix(int index, StringBuilder sb, String sep, String name, String tail) {
        appendHeader(index, sb, sep, name, tail);
    }

    public static void appendLine(int index, StringBuilder sb, String sep, String name, String tail) {
        appendHeader(index, sb, sep, name, tail);
    }

    public static void appendField(int index, StringBuilder sb, String sep, String name, String tail) {
        appendHeader(index, sb, sep, name, tail);
    }

    /** Adds the result suffix (e.g. ", ok" or ", error") and writes the line to the app log. */
    public static void logResult(StringBuilder sb, String suffix, Context ctx) {
        // The suffix is appended to the caller's builder, so sb still holds it after the call.
        sb.append(suffix);
        AppLog.logInfo(ctx, sb.toString());
    }

    /** (a - b) * t + base: the linear step from b toward a, offset by base. */
    public static float interpolate(float a, float b, float t, float base) {
        // With base equal to b this is a plain lerp: interpolate(10, 4, 0.5, 4) is 6 * 0.5 + 4 =
        // 7.
        return (a - b) * t + base;
    }

    /** The registered MainDispatcherFactory services. */
    public static Iterator loadServices() {
        return services("unnamed.MainDispatcherFactory");
    }

    /** The registered ExceptionHandler services. */
    public static Iterator serviceIterator() {
        return services("unnamed.ExceptionHandler");
    }

    private static Iterator services(String serviceName) {
        try {
            // The class is loaded without being initialised, and its own class loader is then used
            // to find providers.
            final Class<?> service = Class.forName(serviceName, false, StringUtils.class.getClassLoader());
            // Providers are created lazily as the iterator advances.
            return ServiceLoader.load(service, service.getClassLoader()).iterator();
        } catch (ClassNotFoundException e) {
            // A missing service class throws instead of giving an empty iterator.
            throw new IllegalStateException(e);
        }
    }
}
