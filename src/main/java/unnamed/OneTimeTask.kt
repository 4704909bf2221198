package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Fetches the Play review info ahead of need, [delayMs] after the main window asks, within its lifecycle. */
object OneTimeTask {
    fun schedule(owner: LifecycleOwner, delayMs: Long) {
        owner.lifecycleScope.launch {
            delay(delayMs)
            requestReviewFlow()
        }
    }
}
