/*
 * Entry point that makes sure the daily check worker is scheduled.
 */
package com.lorsaza.gphone.ap.job

import android.content.Context

suspend fun scheduleCoroutine(context: Context) {
    CheckDailyWorker.ensureScheduled(context)
}
