/*
 * Waits for an optional timeout, then reports to a TaskRunner.TaskListener, routing cancellation
 * and other exceptions to separate callbacks; onFinish runs on every path.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

suspend fun DelayedTaskCoroutine(timeout: Long, completionSource: TaskRunner.TaskListener) {
    try {
        // A zero or negative timeout skips the wait.
        if (timeout > 0L) {
            delay(timeout)
        }
        completionSource.onStart()
        completionSource.onCancel()
    } catch (exception: CancellationException) {
        completionSource.onSuccess()
    } catch (exception: Exception) {
        completionSource.onError(Task3.forError(exception), exception)
    } finally {
        completionSource.onFinish()
    }
}
