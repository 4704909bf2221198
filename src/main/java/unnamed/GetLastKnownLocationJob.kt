/*
 * Fetches the client's last known location on the unconfined dispatcher.
 */
package unnamed

import kotlinx.coroutines.withContext

suspend fun getLastKnownLocationJob(client: PlayLocationClient): Any? =
    withContext(CoroutineContexts.unconfinedContext) {
        client.getLastKnownLocation()
    }
