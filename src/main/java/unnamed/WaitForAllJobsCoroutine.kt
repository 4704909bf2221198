/*
 * Delegates to JsonFileStorage.waitUntilAllJobsHandled, passing this store as argument.
 */
package unnamed

suspend fun JsonFileStore.waitForAllJobs() {
    JsonFileStorage.waitUntilAllJobsHandled(this)
}
