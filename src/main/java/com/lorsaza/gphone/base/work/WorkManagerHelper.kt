/*
 * Wraps WorkManager enqueue and query calls so that failures are reported through
 * BaseApp.reportException or turned into null instead of reaching the caller. Each enqueue helper
 * first calls cancelUniqueWork, which hands the work name to WorkerLog.Recorder.onWorkEnqueued in
 * the background, and then enqueues the request. The query helpers return null for both empty and
 * failed results. getWorkInfos turns WorkManager's future into a suspending call, and
 * getActiveWorkInfoForUniqueWork uses it to pick one unfinished entry.
 */
package com.lorsaza.gphone.base.work

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Configuration
import androidx.work.DirectExecutor
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.impl.WorkManagerImpl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.BaseApp
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object WorkManagerHelper {
	@JvmStatic
	fun enqueueUniquePeriodicWork(workManager: WorkManager, uniqueWorkName: String,
		request: PeriodicWorkRequest)
	{
		try {
			cancelUniqueWork(uniqueWorkName)
			// CANCEL_AND_REENQUEUE replaces any existing periodic work under this name with the
			// new request.
			workManager.enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request)
		}
		catch (t: Throwable) {
			// Any Throwable is reported and swallowed, so a failed enqueue is invisible to the
			// caller.
			BaseApp.reportException("failed to enqueue unique periodic work, $uniqueWorkName", t)
		}
	}

	@JvmStatic
	fun cancelUniqueWork(uniqueWorkName: String) {
		try {
			// Fire-and-forget: this returns before onWorkEnqueued runs, so the enqueue that
			// follows is not ordered after it.
			GlobalScope.launch {
				WorkerLog.Recorder.onWorkEnqueued(uniqueWorkName)
			}
		} catch (e: IOException) { }
	}

	@JvmStatic
	fun enqueueUniqueWork(workManager: WorkManager, uniqueWorkName: String,
		existingWorkPolicy: ExistingWorkPolicy, work: OneTimeWorkRequest)
	{
		try {
			cancelUniqueWork(uniqueWorkName)
			workManager.enqueueUniqueWork(uniqueWorkName, existingWorkPolicy, work)
		}
		catch (t: Throwable) {
			BaseApp.reportException("failed to enqueue unique work, $uniqueWorkName", t)
		}
	}

	@SuppressLint("RestrictedApi")
	@JvmStatic
	fun enqueueWork(impl: WorkManagerImpl, work: OneTimeWorkRequest) {
		try {
			// The name comes from the request's tags with an empty prefix, and an empty result
			// skips the recording step.
			val name = RandomProvider.getWorkName("", work.tags)
			if (name.isNotEmpty())
				cancelUniqueWork(name)
			impl.enqueue(listOf(work))
		}
		catch (t: Throwable) {
			BaseApp.reportException("failed to enqueue work, " + work.tags, t)
		}
	}

	@JvmStatic
	fun queryWorkInfos(impl: WorkManagerImpl, workQuery: WorkQuery): List<WorkInfo>? {
		try {
			val query = impl.getWorkInfos(workQuery)
			// Blocks the calling thread for at most 5 seconds. A timeout, a failure and an empty
			// list all give null, so callers cannot tell them apart.
			return (query.get(5, TimeUnit.SECONDS)).let {
				if (it.isNotEmpty()) it else null
			}
		}
		catch (e: Exception) {
			return null
		}
	}

	@JvmStatic
	fun getOrInitWorkManagerImpl(context: Context): WorkManagerImpl {
		return try {
			// getInstance throws IllegalStateException when WorkManager has not been initialized
			// yet, and that case falls through to initialization with a default Configuration.
			WorkManagerImpl.getInstance(context)
		}
		catch (e: IllegalStateException) {
			WorkManagerImpl.initialize(context, Configuration.Builder().build())
			WorkManagerImpl.getInstance(context)
		}
	}

	suspend fun getActiveWorkInfoForUniqueWork(workManager: WorkManager, uniqueWorkName: String):
		WorkInfo?
	{
		// Only unfinished states are queried, so succeeded, failed or cancelled runs are never
		// returned.
		val workQuery = WorkQuery.Builder.fromUniqueWorkNames(listOf(uniqueWorkName))
			.addStates(listOf(
				WorkInfo.State.ENQUEUED,
				WorkInfo.State.BLOCKED,
				WorkInfo.State.RUNNING,
			)).build()
		val infos = getWorkInfos(workManager, workQuery)
		if (infos.isNullOrEmpty())
			return null

		// When there are several entries, ENQUEUED wins, then BLOCKED, and otherwise the first
		// entry is used. For example, [RUNNING, BLOCKED] returns the BLOCKED one.
		if (infos.size > 1) {
			for (info in infos) {
				if (info.state == WorkInfo.State.ENQUEUED)
					return info
			}
			for (info in infos) {
				if (info.state == WorkInfo.State.BLOCKED)
					return info
			}
		}
		return infos[0]
	}

	suspend fun getWorkInfos(workManager: WorkManager, workQuery: WorkQuery): List<WorkInfo>? {
		try {
			val future = workManager.getWorkInfos(workQuery)

			// Fast path: a finished future is read without suspending. ExecutionException is
			// unwrapped so the outer catch sees the original cause.
			val infos: List<WorkInfo> = if (future.isDone) {
				try {
					future.get()
				}
				catch (e: ExecutionException) {
					throw e.cause ?: e
				}
			}
			else {
				suspendCancellableCoroutine { cont ->
					future.addListener({
						try {
							cont.resume(future.get())
						}
						catch (t: Throwable) {
							val cause = t.cause ?: t
							// If the future was cancelled, the coroutine is cancelled instead of
							// being resumed with an error.
							if (t is CancellationException)
								cont.cancel(cause)
							else
								cont.resumeWithException(cause)
						}
					}, DirectExecutor.INSTANCE)

					cont.invokeOnCancellation {
						// Cancelling the coroutine cancels the future without interrupting it.
						future.cancel(false)
					}
				}
			}
			return if (infos.isNotEmpty()) infos else null
		}
		catch (e: Exception) {
			// Rethrows if the caller's coroutine was cancelled, so cancellation propagates; any
			// other failure becomes null.
			currentCoroutineContext().ensureActive()
			return null
		}
	}
}
