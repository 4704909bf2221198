/*
 * Inflates a layout on the caller's dispatcher, retries on the main dispatcher if that throws,
 * then hands the view to the callback.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.withContext

suspend fun LayoutInflateCoroutine(inflater: ContextLifecycleObserver, id: Int, parent: ViewGroup, callback: suspend (View) -> Unit) {
        val view = try {
            // With attachToRoot false, parent only supplies layout params, so the view is not
            // added to it.
            inflater.lazyInflater.getValue().inflate(id, parent, false)
        } catch (exception: RuntimeException) {
            // Fall back to inflating on the main thread
            withContext(MainDispatchers.mainDispatcher) {
                inflater.lazyInflater.getValue().inflate(id, parent, false)
            }
        }
        // The callback runs on the main dispatcher whichever path produced the view.
        withContext(MainDispatchers.mainDispatcher) {
            callback(view)
        }
}
