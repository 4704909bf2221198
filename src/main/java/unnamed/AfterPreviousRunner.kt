package unnamed

class AfterPreviousRunner {

    val mutex = Base64Utils.newMutex()
    suspend fun <T> runAfterPrevious(block: suspend () -> T) : T {
        // Blocks run one at a time in lock order.
        mutex.lock()
        return try {
            block()
        } finally {
            // Unlocks even on exception or cancellation.
            mutex.unlock()
        }
    }
}
