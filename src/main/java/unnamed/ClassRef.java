/*
 * Wraps a Class as a ClassProvider: wrappers are equal when their classes are, hashCode comes from
 * the class, and toString appends a note that Kotlin reflection is not available.
 */
package unnamed;

public final class ClassRef implements ClassProvider {
    public final Class<?> clazz;

    public ClassRef(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ClassRef && ObjectUtils.areEqual(clazz, ((ClassRef) other).clazz);
    }

    @Override
    public final int hashCode() {
        return clazz.hashCode();
    }

    @Override
    public final String toString() {
        return clazz.toString() + " (Kotlin reflection is not available)";
    }

    @Override
    public final Class<?> getTargetClass() {
        return clazz;
    }
}
