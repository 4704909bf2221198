/*
 * Holds one shared SdkVersionHolder instance, created when the class loads.
 */
package unnamed;

public final class Singletons {
    public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
}
