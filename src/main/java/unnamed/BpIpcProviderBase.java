/*
 * Content provider base whose authority URI is built from the package name and cached in a static
 * field.
 */
package unnamed;

import android.content.ContextWrapper;
import android.net.Uri;

public abstract class BpIpcProviderBase extends IpcContentProvider {
	public static Uri getAuthorityUri(ContextWrapper ctx) {
		if (null == authorityUri) {
			authorityUri = Uri.parse("content://" + ctx.getPackageName() + ".BpIpcProvider");
		}
		return authorityUri;
	}

	@Override
	public boolean onCreate() {
		super.onCreate();
		return false;
	}
	
	public static Uri authorityUri;
}
