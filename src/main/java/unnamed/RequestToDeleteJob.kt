package unnamed

import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun requestToDelete(id: Int, dataFile: JsonFileStorage) {
    val count = JsonFileSmParallel.countFiles(dataFile)
    // Holding the shared mutex keeps deletion from overlapping any other section locked on it.
    JsonFileSmParallel.mutex.withLock {
        withContext(JsonFileSmParallel.ioContext) {
            dataFile.tryDelete()
        }
    }

    JsonFileSmParallel.countRemainingFiles(dataFile)
}
