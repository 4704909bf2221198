/*
 * Loads an app's icon on the default context and stores it in cache.listener under the package
 * name. It then uses the view only if it still exists and is still tagged with that package. The
 * loaded icon is shown only while the scope is active. Otherwise the view gets the holder's
 * current bitmap or, failing that, its placeholder. The weak reference is cleared at the end,
 * whether or not the view was used.
 */
package unnamed

import android.content.pm.PackageManager
import android.widget.ImageView
import com.lorsaza.gphone.aprofile.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class IconLoadCoroutine(private val cache: AppIconHolder, private val pkgName: String, private val viewRef: WeakReference<ImageView>, private val packageManager: PackageManager) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val drawable = withContext(CoroutineContexts.defaultContext) {
            val drawable = try {
                packageManager.getApplicationIcon(pkgName)
            } catch (e: Throwable) {
                null
            }

            drawable?.let {
                // Puts to the listener are serialized by this lock. A failing put yields null, so
                // the view falls back to a bitmap.
                synchronized(cache.listener) {
                    try {
                        cache.listener.put(pkgName, it)
                        it
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }

        // Only use the view while it is still tagged with this package
        val view = viewRef.get()?.takeIf { (it.getTag(R.id.bl_app_icon_worker_pkg_name) as? String) == pkgName }

        if (view != null) {
            AppIconHolder.bindIconWorker(view, null, null)

            if (drawable != null && scope.isActive) {
                view.setImageDrawable(drawable)
            } else {
                try {
                    val bitmap = cache.currentBitmap
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap)
                    } else {
                        view.setImageBitmap(cache.placeholderBitmap)
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
        }

        viewRef.clear()
    }

}
