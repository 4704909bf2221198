/*
 * Static holder for one reflective Field and an initialized flag, with no logic of its own.
 */
package unnamed;

import java.lang.reflect.Field;

public final class ReflectionCache {

    public static boolean initialized;

    public static Field cachedField;
}
