package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.lorsaza.gphone.aprofile.R
import kotlinx.coroutines.withContext

/**
 * Replaces the progress placeholder in the content container with the inflated view on the main
 * context. It then marks the holder as changed and passes the view to the setup callback within
 * that same context.
 */
internal suspend fun inflateContentCoroutine(state: ActivityHolder, act: Activity, onSetupContent: suspend (View) -> Unit, content: View) {
    withContext(CoroutineContexts.mainContext) {
        // A missing container throws here, before any view is removed or added.
        val container = act.findViewById<ViewGroup>(R.id._bl_ok_layout_inflater_content)
            ?: throw NullPointerException()
        // the placeholder progress view is replaced by the inflated content
        val progress = ViewFinder.findView<View>(container, R.id._bl_ok_layout_inflater_progress)
        if (progress != null) {
            container.removeView(progress)
        }
        container.addView(content)
        state.changed = true
        onSetupContent(content)
    }
}
