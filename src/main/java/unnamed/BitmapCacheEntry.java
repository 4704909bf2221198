/*
 * Pairs a bitmap with the icon name, target size and orientation it is for; bitmap starts null and
 * appName is not kept.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapCacheEntry {
	public final String iconName;
	public final int dstSize;
	public final int orientation;
	public Bitmap bitmap;

	public BitmapCacheEntry(int orientation, String appName, int dstSize, String iconName) {
		this.orientation = orientation;
		this.dstSize = dstSize;
		this.iconName = iconName;
	}
}
