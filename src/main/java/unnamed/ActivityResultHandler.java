package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Takes over a stored activity result with a picked document once its lifecycle event arrives.
 */
public final class ActivityResultHandler implements DefaultLifecycleObserver {
	public final ImagePickerFragment host;
	public final ActivityResult result;

	public ActivityResultHandler(ImagePickerFragment host, ActivityResult result) {
		this.host = host;
		this.result = result;
	}

	@Override
	public void onStart(LifecycleOwner owner) {
	}

	@Override
	public void onDestroy(LifecycleOwner owner) {
	}

	@Override
	public void onStop(LifecycleOwner owner) {
	}

	@Override
	public void onPause(LifecycleOwner owner) {
	}

	@Override
	public void onCreate(LifecycleOwner owner) {
	}

	/**
	 * Only this callback acts; the other lifecycle callbacks are empty.
	 */
	@Override
	public void onResume(LifecycleOwner owner) {
		host.getLifecycle().removeObserver(this);
		// Only RESULT_OK with an Intent carrying a Uri is taken; anything else leaves the fragment
		// untouched.
		if (result.getResultCode() == Activity.RESULT_OK) {
			Intent data = result.getData();
			if (null != data) {
				Uri uri = data.getData();
				if (null != uri) {
					final ImagePickerFragment fragment = host;
					final Context context = fragment.requireContext();
					try {
						// Asks for persistable read access so the document stays readable after a
						// restart. If this fails, the Uri and path are still stored.
						context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} catch (Throwable ignored) {
					}
					final String path = UriPaths.getRealPath(context, uri);
					fragment.imageUri = uri;
					fragment.imagePath = path;
					fragment.refreshImage();
				}
			}
		}
	}
}
