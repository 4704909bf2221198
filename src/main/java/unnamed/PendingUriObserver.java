/*
 * Applies a picked image URI to an ImagePickerFragment the next time it resumes, then stops
 * observing; the other lifecycle callbacks do nothing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class PendingUriObserver implements DefaultLifecycleObserver {
    public final ImagePickerFragment host;
    public final Uri uri;

    public PendingUriObserver(ImagePickerFragment host, Uri uri2) {
        this.host = host;
        this.uri = uri2;
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        ImagePickerFragment imagePickerFragment = this.host;
        // Removed first so the update runs on one resume only, even when uri is null.
        imagePickerFragment.getLifecycle().removeObserver(this);
        Uri uri2 = this.uri;
        if (uri2 != null) {
            Context context = imagePickerFragment.requireContext();
            try {
                // Flag 1 asks for lasting read access. A failure is ignored, so the URI is still
                // applied, just without a persisted grant.
                context.getContentResolver().takePersistableUriPermission(uri2, 1);
            } catch (Throwable th) {
            }
            String resolve = UriPaths.getRealPath(context, uri2);
            // Both fields are set before refreshImage, so the summary and preview show the new
            // pair together.
            imagePickerFragment.imageUri = uri2;
            imagePickerFragment.imagePath = resolve;
            imagePickerFragment.refreshImage();
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }
}
