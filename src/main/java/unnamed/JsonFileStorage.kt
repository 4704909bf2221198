package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Counts the background jobs pending for each JsonFileStore, so that a load can wait until the
 * store's saves and deletes are handled. The counts are kept under mutex.
 */
object JsonFileStorage {
    val mutex = Mutex()
    val ioContext: CoroutineContext = CoroutineContexts.ioContext
    private val pendingJobs = HashMap<JsonFileStore, Int>()

    // A job for the store starts.
    suspend fun countFiles(store: JsonFileStore) = mutex.withLock {
        pendingJobs[store] = (pendingJobs[store] ?: 0) + 1
    }

    // A job for the store is handled; the store is dropped when none is left.
    suspend fun countRemainingFiles(store: JsonFileStore) = mutex.withLock {
        val left = (pendingJobs[store] ?: 1) - 1
        if (left > 0) pendingJobs[store] = left else pendingJobs.remove(store)
    }

    suspend fun waitUntilAllJobsHandled(store: JsonFileStore) {
        while (mutex.withLock { pendingJobs.containsKey(store) }) {
            delay(50)
        }
    }
}
