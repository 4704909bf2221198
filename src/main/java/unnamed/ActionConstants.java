/*
 * Extends IpcUriCache with a single int constant, MODE_NONE, set to zero.
 */
package unnamed;

public final class ActionConstants extends IpcUriCache {
	public static final int MODE_NONE = 0;
}
