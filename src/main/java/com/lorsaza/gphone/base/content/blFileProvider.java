package com.lorsaza.gphone.base.content;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider. getProvider gives the content URIs that one authority serves.
 */
public class blFileProvider extends FileProvider {
	/**
	 * Content URIs of one provider authority.
	 */
	public static final class UriProvider {
		public final Context context;
		public final String authority;

		UriProvider(Context context, String authority) {
			this.context = context;
			this.authority = authority;
		}

		/**
		 * Throws IllegalArgumentException when the file is outside the provider's paths.
		 */
		public Uri getUriForFile(File file) {
			return FileProvider.getUriForFile(context, authority, file);
		}
	}

	public static UriProvider getProvider(Context context, String authority) {
		return new UriProvider(context, authority);
	}
}
