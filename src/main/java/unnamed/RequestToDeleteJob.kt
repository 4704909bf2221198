/*
 * Deletes a JSON data file under the shared storage mutex, running the file removal on the storage
 * I/O context.
 */
package unnamed

import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun requestToDelete(id: Int, dataFile: JsonFileStore) {
    val count = JsonFileStorage.countFiles(dataFile)
    JsonFileStorage.mutex.withLock {
        withContext(JsonFileStorage.ioContext) {
            dataFile.tryDelete()
        }
    }

    JsonFileStorage.countRemainingFiles(dataFile)
}
