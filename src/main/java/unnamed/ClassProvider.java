/*
 * Declares one accessor that returns a Class object.
 */
package unnamed;

public interface ClassProvider {
    Class<?> getTargetClass();
}
