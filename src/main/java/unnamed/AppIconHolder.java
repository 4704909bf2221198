/*
 * Ties an icon-loading holder to a lifecycle owner. The constructor adds a
 * LifecycleObserverAdapter wrapping this holder and a second observer to the owner's lifecycle,
 * and it stores the BitmapSizeCache. The static bindIconWorker records a worker job and its
 * package name as tags on an ImageView.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

import kotlinx.coroutines.Job;

public class AppIconHolder extends CoroutineHost {
    public Bitmap currentBitmap;
    public Bitmap placeholderBitmap;
    public final BitmapSizeCache listener;

    public static void bindIconWorker(ImageView view, Job worker, String pkgName) {
        view.setTag(R.id.bl_app_icon_worker, worker);
        // The package-name tag is kept only while a worker is bound; passing a null worker clears
        // both tags together.
        view.setTag(R.id.bl_app_icon_worker_pkg_name, worker != null ? pkgName : null);
    }

    public AppIconHolder(LifecycleOwner lifecycleOwner, BitmapSizeCache listener) {
        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserverAdapter(this));
        this.listener = listener;
        // Of these callbacks, only onDestroy does anything: it cancels this holder's work. All the others
        // are empty.
        lifecycleOwner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public final void onStart(LifecycleOwner owner) {}

            @Override
            public final void onDestroy(LifecycleOwner owner) {
                AppIconHolder.this.cancel();
            }

            @Override
            public final void onStop(LifecycleOwner owner) {}

            @Override
            public final void onPause(LifecycleOwner owner) {}

            @Override
            public final void onCreate(LifecycleOwner owner) {}

            @Override
            public final void onResume(LifecycleOwner owner) {}
        });
    }
}
