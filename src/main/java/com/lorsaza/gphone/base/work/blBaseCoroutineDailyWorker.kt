package com.lorsaza.gphone.base.work

import android.content.Context
import androidx.work.WorkerParameters
import unnamed.DailyWorkerRequest

/**
 * A worker that runs once a day at a fixed time: after each run the same work is enqueued again
 * through reschedule, for the time of day kept in its input data by DailyWorkerRequest.
 */
abstract class blBaseCoroutineDailyWorker(context: Context, workerParams: WorkerParameters)
	: blBaseCoroutineWorker(context, workerParams)
{
	abstract fun doDailyWork(): Result.Success

	/**
	 * Enqueues workerRequest, the next run of this work.
	 */
	abstract fun reschedule(context: Context, workerRequest: DailyWorkerRequest)

	final override suspend fun runWork(): Result {
		try {
			return doDailyWork()
		}
		finally {
			// The next run is scheduled even when this one failed.
			scheduleNextDailyWork(this, applicationContext)
		}
	}

	companion object {
		/** The input data key under which DailyWorkerRequest keeps the time of day, in ms. */
		const val KEY_TIME_OF_DAY = ":blBaseDailyWorker:.s"

		@JvmStatic
		fun scheduleNextDailyWork(worker: blBaseCoroutineDailyWorker, context: Context?) {
			val data = worker.inputData
			val request = DailyWorkerRequest(worker.javaClass, data.getLong(KEY_TIME_OF_DAY, 0L))
			for (tag in worker.tags) {
				request.requestBuilder.addTag(tag)
			}
			request.setInputData(data)
			worker.reschedule(context ?: worker.applicationContext, request)
		}
	}
}
