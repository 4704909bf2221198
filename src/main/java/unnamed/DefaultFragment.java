/*
 * Extends IpcUriCache, adding only a zero-valued constant named defaultValue.
 */
package unnamed;

public final class DefaultFragment extends IpcUriCache {
    public static final int defaultValue = 0;
}
