/*
 * Holds one shared instance in a mutable static field that starts as null.
 */
package unnamed;

public final class InstanceHolder {
    public static InstanceHolder instance;
}
