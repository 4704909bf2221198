/*
 * Starts unstarted jobs from the host's task queue in batches of maxThreads, joining each batch
 * before starting the next.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

suspend fun drainPendingWorkersLoop(host: CoroutineHost) {
    val jobs = ArrayList<Job>()
    while (host.tasks.size > 0) {
        val job = host.tasks.take()
        // Start only jobs that have not been started yet
        if (!job.isCompleted && !job.isCancelled && !job.isActive) {
            job.start()
            jobs.add(job)
            // Caps the number of jobs this loop has running at once at maxThreads.
            if (jobs.size >= host.maxThreads) {
                jobs.joinAll()
                jobs.clear()
            }
        }
    }

    if (!jobs.isEmpty()) {
        jobs.joinAll()
        jobs.clear()
        // Relaunches the drain to pick up tasks queued while the last batch ran.
        host.scope.launch(CoroutineContexts.mainContext) {
            drainPendingWorkers(host)
        }
    }
}
