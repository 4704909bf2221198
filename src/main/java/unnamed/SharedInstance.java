/*
 * Holds one static reference to a SharedInstance, initially null.
 */
package unnamed;

public final class SharedInstance {

    public static SharedInstance instance;
}
