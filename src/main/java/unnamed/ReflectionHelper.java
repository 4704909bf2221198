/*
 * Holds a shared Kotlin ReflectionFactory and an empty KClass array, and wraps Java classes as
 * ClassReference.
 */
package unnamed;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.ReflectionFactory;
import kotlin.reflect.KClass;

public final class ReflectionHelper {
    public static final ReflectionFactory reflectionFactory;

    public static final KClass[] emptyKClasses;

    public static ClassReference createKotlinClass(Class jClass) {
        return new ClassReference(jClass);
    }

    static {
        ReflectionFactory factory = null;
        try {
            // Uses the full kotlin-reflect factory when that class can be loaded and instantiated;
            // otherwise the plain ReflectionFactory is used.
            factory = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
        }

        reflectionFactory = factory != null ? factory : new ReflectionFactory();
        emptyKClasses = new KClass[0];
    }
}
