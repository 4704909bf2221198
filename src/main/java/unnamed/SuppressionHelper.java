/*
 * Attaches a suppressed exception to another throwable by calling Throwable.addSuppressed through
 * reflection. The lookup happens once, when the nested holder class is first initialized, and
 * addSuppressed does nothing if no matching method was found.
 */
package unnamed;

import java.lang.reflect.Method;

public class SuppressionHelper {

    public static final class SuppressMethodHolder {
        // Throwable.addSuppressed, looked up reflectively; null where unavailable
        public static final Method addSuppressedMethod;

        static {
            Method[] methods = Throwable.class.getMethods();
            int length = methods.length;
            int i = 0;
            Method found = null;
            while (i < length) {
                Method method = methods[i];
                if (ObjectUtils.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    // Only a method taking exactly one Throwable parameter matches; overloads with
                    // other signatures are skipped.
                    Object parameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                    if (ObjectUtils.areEqual(parameterType, Throwable.class)) {
                        found = method;
                        break;
                    }
                }

                i++;
            }

            addSuppressedMethod = found;
            int length2 = methods.length;
            int i2 = 0;
            while (i2 < length2 && !ObjectUtils.areEqual(methods[i2].getName(), "getSuppressed")) {
                i2++;
            }
        }
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = SuppressMethodHolder.addSuppressedMethod;
            if (method != null) {
                // cause is the receiver, and exception is the throwable added to its suppressed
                // list.
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Reflection failures are rethrown without wrapping and unchecked; the
            // RuntimeException return type only lets this be written as a throw statement.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
