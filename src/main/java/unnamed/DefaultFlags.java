/*
 * Subclass of IpcUriCache that only adds a zero DEFAULT_MODE constant.
 */
package unnamed;

public final class DefaultFlags extends IpcUriCache {
    public static final int DEFAULT_MODE = 0;
}
