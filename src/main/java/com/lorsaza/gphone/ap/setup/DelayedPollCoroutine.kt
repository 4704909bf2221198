/*
 * Waits a limited time for the permission condition to hold, checking it again at a fixed
 * interval.
 */
package com.lorsaza.gphone.ap.setup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

internal suspend fun CoroutineScope.delayedPoll(
    delayMs: Long,
    pollMs: Long
) {
    if (!PermissionFragment.isConditionMet()) {
        // A negative delay removes the practical limit: -1 becomes Long.MAX_VALUE milliseconds.
        val effectiveDelay = if (delayMs < 0) Long.MAX_VALUE else delayMs
        try {
            // If time runs out first, the exception is caught below and the function returns
            // normally.
            withTimeout(effectiveDelay) {
                pollUntilTrue(pollMs)
            }
        } catch (e: TimeoutCancellationException) {
            // Timed out without condition met - stop silently
        }
    }
}
