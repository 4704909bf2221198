package com.lorsaza.gphone.base.work

import unnamed.BaseApp
import unnamed.RunLogHelper
import java.util.UUID

/**
 * Records when a work is enqueued, starts and finishes, in the run log.
 */
object WorkerLog {
	object Recorder {
		fun onWorkEnqueued(name: String) = log("worker $name enqueued")

		fun onWorkStarted(name: String, id: UUID) = log("worker $name(#$id) started")

		fun onWorkFinished(name: String, id: UUID) = log("worker $name(#$id) finished")

		private fun log(message: String) {
			RunLogHelper.logEvent(BaseApp.getInstance(), message)
		}
	}
}
