/*
 * Runs the listener's start step in the caller's context. It then reports success, cancellation or
 * any other exception on the main dispatcher, and reports finish there at the end.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun callInMainImmediateCoroutine(task: TaskRunner.TaskListener) {
    try {
        task.onStart()
        withContext(Dispatchers.Main) {
            task.onSuccess()
        }
    } catch (e: CancellationException) {
        withContext(Dispatchers.Main) {
            task.onCancel()
        }
    } catch (e: Exception) {
        // The error value is built before the switch to the main dispatcher, so only the listener
        // callbacks run there.
        val error = Task3.forError<Void>(e)
        withContext(Dispatchers.Main) {
            task.onError(error, e)
        }
    } finally {
        // completion is always reported on the main thread, also when a handler above throws
        withContext(Dispatchers.Main) {
            task.onFinish()
        }
    }
}
