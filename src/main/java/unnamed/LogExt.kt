package unnamed

import android.content.Context

// Kotlin call forms of the run log: an info line and an error line with its throwable.

fun Context.logInfo(message: String): Boolean = RunLogHelper.logEvent(this, message)

fun Context.logError(message: String, t: Throwable?): Boolean = RunLogHelper.logError(this, message, t, false)
