/*
 * Base for coroutine workers: the final doWork runs the subclass's runWork on Dispatchers.Default.
 * Around each run it logs retry attempts and notifies WorkerLog.Recorder of start and finish
 * without waiting. Every exception is converted into success.
 */
package com.lorsaza.gphone.base.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseApp
import unnamed.RunLogHelper
import java.io.IOException
import java.util.concurrent.CancellationException

abstract class blBaseCoroutineWorker(context: Context, workerParams: WorkerParameters)
	: CoroutineWorker(context, workerParams)
{
	final override suspend fun doWork(): Result {
		val name = this::class.java.simpleName
		// The simple class name is combined with the worker's tags to build the label used in all
		// logs.
		val fullWorkName = RandomProvider.getWorkName(name, tags)
		val attempt = runAttemptCount
		// The first attempt (count 0) is not logged, and only retries are.
		if (attempt != 0)
			RunLogHelper.logEvent(applicationContext, "worker $fullWorkName(#$id) $attempt run attempt")

		try {
			GlobalScope.launch(Dispatchers.Default) {
				WorkerLog.Recorder.onWorkStarted(fullWorkName, id)
			}
			return withContext(Dispatchers.Default) {
				runWork()
			}
		}
		catch (t: Throwable) {
			// Cancellation is logged, an IOException is ignored, and anything else is reported.
			// Every path returns success, so WorkManager neither retries nor marks the work
			// failed.
			if (t is CancellationException)
				RunLogHelper.logEvent(applicationContext, "worker $fullWorkName(#$id) cancelled")
			else if (t !is IOException)
				BaseApp.reportException("worker $fullWorkName(#$id) error", t)

			return Result.success()
		}
		finally {
			// Runs on every exit path. The start and finish notifications are launched, not
			// awaited.
			GlobalScope.launch(Dispatchers.Default) {
				WorkerLog.Recorder.onWorkFinished(fullWorkName, id)
			}
		}
	}

	abstract suspend fun runWork(): Result
}
