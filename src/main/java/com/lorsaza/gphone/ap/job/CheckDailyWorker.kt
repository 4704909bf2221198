/*
 * Runs a once-a-day check that looks for profiles, and for enabled rules when rules are switched
 * on in preferences, whose setup is not complete, and posts a high-priority notification listing
 * them. ensureScheduled enqueues a first request only when no active unique work exists under the
 * class's simple name. enqueueWork computes the delay to the next due time and submits the request
 * under that same unique name, and reschedule hands a request back to enqueueWork. When the worker
 * runs, doDailyWork calls notifyIncompleteRules, and the shared running flag is true only while
 * that run is in progress.
 */
package com.lorsaza.gphone.ap.job

import android.content.Context
import android.text.format.DateUtils

import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.lorsaza.gphone.ap.main.CoreApp
import com.lorsaza.gphone.ap.wnd.PrefWnd
import com.lorsaza.gphone.aprofile.R
import com.lorsaza.gphone.base.work.blBaseCoroutineDailyWorker
import com.lorsaza.gphone.base.work.WorkManagerHelper
import com.lorsaza.gphone.base.work.RandomProvider

import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import unnamed.AppLog
import unnamed.BaseApp
import unnamed.ChannelNotificationBuilder
import unnamed.DailyWorkerRequest
import unnamed.NotificationHelper
import unnamed.NotificationHelper2
import unnamed.ProfileManager
import unnamed.RuleManager
import unnamed.ColorUtilsHelper

class CheckDailyWorker(context: Context, parameters: WorkerParameters) :
    blBaseCoroutineDailyWorker(context, parameters) {

    companion object {
        /**
         * Set to true only while doDailyWork is executing; it is cleared in a finally block, so an
         * exception thrown during the run does not leave it set.
         */
        @JvmField
        val running = AtomicBoolean(false)

        /**
         * Returns early when unique work for this class is already active, so repeated calls do
         * not stack duplicate requests.
         */
        suspend fun ensureScheduled(context: Context) {
            val workManager = WorkManagerHelper.getOrInitWorkManagerImpl(context)
            val workInfo: WorkInfo? = WorkManagerHelper.getActiveWorkInfoForUniqueWork(
                workManager,
                CheckDailyWorker::class.java.simpleName)
            if (workInfo != null) {
                return
            }

            // 2 * HOUR_IN_MILLIS is 7,200,000 ms; the same value goes into the request and into
            // the start_time input data.
            val startTime = 2 * DateUtils.HOUR_IN_MILLIS
            val input = workDataOf("start_time" to startTime)
            val workerRequest = DailyWorkerRequest(CheckDailyWorker::class.java, startTime)
            val builder = workerRequest.requestBuilder
            builder.addTag(CheckDailyWorker::class.java.simpleName)
            // The input data is also encoded into a tag next to the class-name tag.
            builder.addTag(RandomProvider.toTag(input))
            workerRequest.setInputData(input)

            enqueueWork(context, workerRequest)

            // formatElapsedTime takes seconds, so 7,200,000 / 1000 = 7200 is logged as 2:00:00.
            AppLog.logInfo(
                context,
                "CheckDailyWorker scheduled at " + DateUtils.formatElapsedTime(startTime / 1000))
        }

        /**
         * Used both for first scheduling and for rescheduling. It applies empty constraints, fills
         * input data when none was set, derives the initial delay, and enqueues the request under
         * the class's unique-work name.
         */
        fun enqueueWork(context: Context, workerRequest: DailyWorkerRequest) {
            val builder = workerRequest.requestBuilder
            val constraints = Constraints.Builder()
                .build()
            builder.setConstraints(constraints)

            val workManager = WorkManagerHelper.getOrInitWorkManagerImpl(context)
            // APPEND_OR_REPLACE chains the new request after existing work under this name, or
            // replaces the chain if that work failed or was cancelled.
            val policy = ExistingWorkPolicy.APPEND_OR_REPLACE

            if (!workerRequest.inputSet) {
                workerRequest.setInputData(null)
            }

            val startTime = Calendar.getInstance()
            var nextDue = workerRequest.calendar
            // Rolls the due time forward one day at a time until it is not before now. For
            // example, a due time of 02:00 today at a current time of 14:30 becomes 02:00
            // tomorrow, for a delay of 11.5 h (41,400,000 ms). A due time equal to now gives zero
            // delay.
            while (nextDue.before(startTime)) {
                nextDue.add(Calendar.HOUR_OF_DAY, 24) // 24h
            }
            val delay = nextDue.timeInMillis - startTime.timeInMillis
            builder.setInitialDelay(delay, TimeUnit.MILLISECONDS)

            // The cast throws ClassCastException if the builder does not produce a
            // OneTimeWorkRequest.
            WorkManagerHelper.enqueueUniqueWork(
                workManager,
                CheckDailyWorker::class.java.simpleName,
                policy,
                builder.build() as OneTimeWorkRequest)
        }

        /**
         * Collects the names to report. A profile and a rule with the same name both appear, and
         * the title count includes every entry.
         */
        fun notifyIncompleteRules(context: Context) {
            val app = BaseApp.getInstance() as CoreApp

            var anyIncompletes = mutableListOf<String>()

            ProfileManager.SingletonHolder.INSTANCE.profiles.forEach {
                if (!it.isSetupCompleted) {
                    anyIncompletes.add(it.name)
                }
            }

            // Rules count only when the rule feature is enabled in preferences, and then only
            // rules that are themselves enabled.
            if (PrefWnd.isRuleEnabled(context)) {
                RuleManager.ProfileRegistryHolder.INSTANCE.rules.forEach {
                    if (it.enabled && !it.isSetupComplete) {
                        anyIncompletes.add(it.name)
                    }
                }
            }

            if (anyIncompletes.size > 0) {
                AppLog.logInfo(context, "profiles/rules setup not complete: $anyIncompletes")

                if (NotificationHelper.areNotificationsEnabled(context)) {
                    // Any throwable while building yields null, and postOrShow is then skipped. An
                    // exception thrown after notifyById leaves that call already made.
                    val notify = try {
                        val intent = NotificationHelper2.createMainIntent(context, 0, 10)
                        val channel = NotificationHelper2.NotificationChannels.createChannel(
                            context,
                            "general_error")
                        val notyBuilder = ChannelNotificationBuilder(context, channel)
                        notyBuilder.color = ColorUtilsHelper.primaryColor(context)
                        notyBuilder.setSmallIcon(R.drawable.stat_not_complete)
                        notyBuilder.setContentTitle(
                            context.getString(
                                R.string.noty_profiles_rules_not_complete_title,
                                anyIncompletes.size))
                        notyBuilder.setContentText(
                            context.getString(R.string.noty_profiles_rules_not_complete_desc))
                        notyBuilder.setContentIntent(intent)
                        notyBuilder.priority = NotificationCompat.PRIORITY_HIGH
                        notyBuilder.setDefaults(0)
                        notyBuilder.setOnlyAlertOnce(true)
                        notyBuilder.setAutoCancel(true)

                        val inboundStyle = NotificationCompat.InboxStyle()
                        // The inbox lines show at most the first five names, while the title gets
                        // the full count; 8 incomplete items give 5 lines under a title built with
                        // 8.
                        for (descLine in anyIncompletes.take(5)) {
                            inboundStyle.addLine(descLine)
                        }
                        notyBuilder.setStyle(inboundStyle)

                        // This call and postOrShow below both use id 107.
                        NotificationHelper2.notifyById(107, notyBuilder)

                        notyBuilder.build()
                    } catch (_: Throwable) {
                        null
                    }

                    if (notify != null) {
                        NotificationHelper2.postOrShow(107, notify, 0L)
                    }
                }
            }
        }
    }

    override fun reschedule(context: Context, workerRequest: DailyWorkerRequest) {
        enqueueWork(context, workerRequest)
    }

    /**
     * Returns success whenever notifyIncompleteRules returns normally. An exception from it
     * propagates after running has been reset.
     */
    override fun doDailyWork(): Result.Success {
        running.set(true)
        try {
            val context: Context = applicationContext

            AppLog.logInfo(context, "CheckDailyWorker run work #$id")

            notifyIncompleteRules(context)

            AppLog.logInfo(context, "CheckDailyWorker run wokr done, #$id")
        } finally {
            running.set(false)
        }

        return Result.Success()
    }
}
