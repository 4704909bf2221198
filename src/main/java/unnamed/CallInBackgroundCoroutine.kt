/*
 * Drives a TaskListener after an optional delay: onStart runs in the caller's context, then
 * onSuccess, onCancel or onError runs on ThemeSpecs.primarySpec, with onFinish there last.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun callInBackground(
    delayMillis: Long, task: TaskRunner.TaskListener
) {
    try {
        // A delay of zero or less skips the wait.
        if (delayMillis > 0) delay(delayMillis)
        task.onStart()
        withContext(ThemeSpecs.primarySpec) { task.onSuccess() }
    } catch (e: CancellationException) {
        withContext(ThemeSpecs.primarySpec) { task.onCancel() }
    } catch (e: Exception) {
        val errorTask = Task3.forError<Void>(e)
        withContext(ThemeSpecs.primarySpec) {
            task.onError(errorTask, e)
        }
    } finally {
        withContext(ThemeSpecs.primarySpec) { task.onFinish() }
    }
}
