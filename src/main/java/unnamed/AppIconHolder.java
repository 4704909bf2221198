package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public class AppIconHolder extends CoroutineHost {
    public Bitmap currentBitmap;
    public Bitmap placeholderBitmap;
    public final BitmapSizeCache listener;

    /**
     * The package-name tag is cleared whenever the worker is null, so the two tags always agree.
     */
    public static void bindIconWorker(ImageView view, CoroutineTask worker, String pkgName) {
        view.setTag(R.id.bl_app_icon_worker, worker);
        view.setTag(R.id.bl_app_icon_worker_pkg_name, worker != null ? pkgName : null);
    }

    public AppIconHolder(LifecycleOwner lifecycleOwner, BitmapSizeCache listener) {
        lifecycleOwner.getLifecycle().蘠(new LifecycleObserverAdapter(this));
        this.listener = listener;
        // Of these callbacks, only ڪ does anything: it cancels this holder's work. All the others
        // are empty.
        lifecycleOwner.getLifecycle().蘠(new DefaultLifecycleObserver() {
            @Override
            public final void ء(LifecycleOwner owner) {}

            @Override
            public final void ڪ(LifecycleOwner owner) {
                AppIconHolder.this.cancel();
            }

            @Override
            public final void ァ(LifecycleOwner owner) {}

            @Override
            public final void 欑() {}

            @Override
            public final void 灕(LifecycleOwner owner) {}

            @Override
            public final void 蘠(LifecycleOwner owner) {}
        });
    }
}
