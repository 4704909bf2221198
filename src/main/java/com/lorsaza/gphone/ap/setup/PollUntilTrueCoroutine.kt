package com.lorsaza.gphone.ap.setup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Re-checks the condition every pollMs until it holds or the scope is no longer active.
internal suspend fun CoroutineScope.pollUntilTrue(pollMs: Long) {
    // The condition is checked before the first delay, so a met condition returns without waiting.
    while (isActive) {
        if (PermissionFragment.isConditionMet()) {
            break
        }
        delay(pollMs)
    }
}
