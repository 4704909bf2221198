/*
 * Runs the app's one-time startup work. It starts the background service, seeds connectivity
 * state, clears notifications, resumes a paused profile, runs rules, schedules scans and may post
 * a new-version notice. The shared AtomicInteger state moves from 0 (not started) to 1 (running)
 * to 2 (done), and the compareAndSet in initApp lets only the caller that finds 0 do the work.
 * requestInitApp is the entry point: it filters some conditions, enqueues an InitAppWorker while
 * state is 0, and also calls initApp directly on an IO coroutine. The worker calls initApp too,
 * then polls until state is 2 before it reports success.
 */
package com.lorsaza.gphone.ap.srvc

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import com.lorsaza.gphone.ap.main.CoreApp
import com.lorsaza.gphone.ap.wnd.PrefWnd
import com.lorsaza.gphone.aprofile.R
import com.lorsaza.gphone.base.work.WorkManagerHelper
import com.lorsaza.gphone.base.work.blBaseCoroutineWorker
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import unnamed.AdUnitIds
import unnamed.AlarmScheduler2
import unnamed.BaseApp
import unnamed.ChannelNotificationBuilder
import unnamed.ColorUtilsHelper
import unnamed.CoreAppCacheHelper
import unnamed.CoroutineContexts
import unnamed.CurrentSsidProvider
import unnamed.DelayedIntentTask
import unnamed.DeviceInfoUtils
import unnamed.DeviceUtils
import unnamed.BluetoothScanner
import unnamed.ContextHolder
import unnamed.MainHandlerHolder
import unnamed.MobileDataConnectTask
import unnamed.MobileDataObserver
import unnamed.NotificationHelper
import unnamed.NotificationHelper2
import unnamed.PrefsEditorUtil
import unnamed.ProfileManager
import unnamed.QuickButtonsNotification
import unnamed.RunLogHelper
import unnamed.SafeComponentCalls
import unnamed.ScanWifiNowWorkScheduler
import unnamed.ScheduleNowWorkerLambda
import unnamed.ScheduleOneTimeScanBtNow
import unnamed.UnitValue
import unnamed.logError
import unnamed.logInfo

/**
 * Worker side of the startup sequence; whichever of it and requestInitApp's direct call wins the
 * state claim does the work, and the other only returns or waits.
 */
class InitAppWorker(context: Context, parameters: WorkerParameters) : blBaseCoroutineWorker(context, parameters) {
    /**
     * If another caller already claimed the work, initApp returns at once and this method just
     * waits on the main context for state 2. It returns Success whether it did the work or waited.
     */
    override suspend fun runWork(): Result {
        val ctx = applicationContext
        ctx.logInfo("${InitAppWorker::class.java.simpleName} run work #${id}")
        initApp(ctx)
        // wait until the initialization is done
        withContext(CoroutineContexts.mainNowContext) {
            // When initialization already finished, the polling loop is skipped entirely.
            if (state.get() != 2) {
                try {
                    // A Long.MAX_VALUE millisecond timeout never fires in practice, so the loop
                    // ends when state reaches 2 or when the coroutine stops being active, checking
                    // every 100 ms.
                    withTimeout(Long.MAX_VALUE) {
                        while (isActive) {
                            if (state.get() != 2) {
                                delay(100L)
                            } else {
                                break
                            }
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    // ignored
                }
            }
        }
        ctx.logInfo("${InitAppWorker::class.java.simpleName} run work done, #${id}")
        return Result.Success()
    }

    companion object {
        @JvmField
        val state = AtomicInteger(0)

        @JvmStatic
        fun isInitialized(): Boolean {
            return state.get() == 2
        }

        @JvmStatic
        fun startInitApp(ctx: Context) {
            // Passes isBootCompleted=false, so the sys.boot_completed check is skipped and the
            // worker's initial delay is 100 ms.
            requestInitApp(ctx, false)
        }

        fun initApp(ctx: Context) {
            // Only the caller that moves state from 0 to 1 runs the body; every later or
            // concurrent call falls through and does nothing.
            if (state.compareAndSet(0, 1)) {
                ctx.logInfo("${InitAppWorker::class.java.simpleName}: start, state=${state.get()}")

                // The service state is set to 1 before the start is issued, so later callers that
                // find it non-zero do not start BgSrvc again.
                if (BgSrvc.serviceState.get() == 0) {
                    BgSrvc.serviceState.set(1)
                    val svcIntent = Intent(ctx, BgSrvc::class.java)
                    val errDr = ContextHolder(ctx)
                    val sdk = Build.VERSION.SDK_INT
                    // On API 25 and below and on API 31 and up, the foreground start is issued
                    // directly, with the ContextHolder passed along.
                    if (sdk >= 26 && sdk < 31) {
                        // on API 26..30 the start is posted instead of done right away
                        MainHandlerHolder.mainHandler.handler.post(DelayedIntentTask(ctx, svcIntent, errDr))
                        svcIntent.component
                    } else {
                        SafeComponentCalls.startForegroundService(ctx, svcIntent, errDr)
                    }
                }

                if (true) {
                    // The network type, connected flag, SSID, mobile-data observer and task are
                    // all written inside one block holding the ConnRecv class lock.
                    synchronized(ConnRecv::class.java) {
                        val networkInfo = CurrentSsidProvider.activeNetworkInfo()
                        // With no active network, lastNetworkType and networkConnected keep their
                        // previous values, but the SSID is still refreshed.
                        if (networkInfo != null) {
                            ConnRecv.lastNetworkType = networkInfo.type
                            ConnRecv.networkConnected = if (networkInfo.isConnectedOrConnecting) 1 else 0
                        }
                        ConnRecv.currentSsid = CurrentSsidProvider.getCurrentSsid()
                        val app = BaseApp.getInstance() as CoreApp
                        MobileDataObserver.registerObserver(CoreAppCacheHelper(app))
                        ConnRecv.mobileDataTask = MobileDataConnectTask()
                    }
                    BtRecv.startScan()
                    ctx.logInfo("bt_scan: init")
                    BluetoothScanner.SingletonHolder.INSTANCE
                    BgSrvc.updateScreenState()
                }

                run {
                    val defSP = PreferenceManager.getDefaultSharedPreferences(ctx)
                    if (defSP.getBoolean("profile_noty_sticky", true)) {// hide all notifications if set sticky
                        (BaseApp.getInstance() as CoreApp).logInfo("hide all notys")
                        // If getting the manager or cancelAll throws, return@run leaves only this
                        // block, which skips the log line; initialization carries on.
                        try {
                            val manager: NotificationManager? = (BaseApp.getInstance() as CoreApp).getNotificationManager()
                            manager?.cancelAll()
                        } catch (e: Exception) {
                            return@run
                        }
                        ctx.logInfo("hide all notifications")
                    }
                }

                if (true) {
                    val app = BaseApp.getInstance() as CoreApp
                    // Pending alarms are cancelled before any paused profile is resumed, so the
                    // resumed profile starts without earlier alarms still set.
                    AlarmScheduler2.Holder.instance.cancelAll(app)
                    SysRecv.cancelAllAwAlarms(app)
                    val pm = ProfileManager.SingletonHolder.INSTANCE
                    val id = pm.userProfileId.get()
                    var msg = "no paused profile"
                    // An id of 0 means there is no paused profile. An id whose profile no longer
                    // exists is reset to 0, and msg becomes "okay" only when runProfile returns
                    // true.
                    if (0L != id) {
                        val p = pm.getProfileById(pm.userProfileId.get())
                        if (p != null) {
                            if (pm.runProfile(p, null, false, true)) {
                                msg = "okay"
                            }
                        } else {
                            pm.userProfileId.set(0L)
                        }
                    }
                    ctx.logInfo("resume profile: $msg")
                }

                // Rules are checked only when "enable_rule" is true; it defaults to false.
                if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("enable_rule", false)) {
                    SysRecv.checkAndRunRules("init profiles/rules")
                }

                NotificationHelper2.notifyRuleDisabled(ctx)

                NotificationHelper2.scheduleNoActiveCheck()

                ProfileManager.updateLastActivatedNotification(ctx)

                QuickButtonsNotification.Holder.instance.setRegistered(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("noty_quick_btn_enable", false))

                // Each scan or collect job runs on the global scope and is not awaited, so state
                // can reach 2 before these jobs finish.
                val options = SysRecv.getOptions()
                if (options.setting16) {
                    val manager = WorkManagerHelper.getOrInitWorkManagerImpl(ctx)
                    AdUnitIds.globalScope.launch(CoroutineContexts.ioContext) {
                        ScanWifiNowWorkScheduler(manager, ctx, null).invokeSuspend(UnitValue.INSTANCE)
                    }
                }
                if (options.setting17) {
                    val manager = WorkManagerHelper.getOrInitWorkManagerImpl(ctx)
                    AdUnitIds.globalScope.launch(CoroutineContexts.ioContext) {
                        ScheduleOneTimeScanBtNow(manager, ctx, null).invokeSuspend(UnitValue.INSTANCE)
                    }
                }
                // Auto-collect runs when either setting09 or the collectItems value is true.
                val enableAutoCollect = options.setting09 || CoreApp.collectItems().value
                if (enableAutoCollect) {
                    val manager = WorkManagerHelper.getOrInitWorkManagerImpl(ctx)
                    AdUnitIds.globalScope.launch(CoroutineContexts.ioContext) {
                        ScheduleNowWorkerLambda(manager, ctx, null).invokeSuspend(UnitValue.INSTANCE)
                    }
                }

                // A use count of 0 or 1 is treated as a first run. The current version code is
                // stored as last_ver and notification 100 is cancelled, so no upgrade notice
                // appears.
                if (PrefWnd.getAppUseCount(ctx) <= 1) {
                    val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    // toInt throws NumberFormatException if app_version_code is not a plain
                    // integer string.
                    editor.putInt("last_ver", (BaseApp.getInstance() as CoreApp).resources.getString(R.string.app_version_code).toInt())
                    PrefsEditorUtil.applyEdits(editor)
                    NotificationHelper2.cancelNotification(100)
                } else if (PreferenceManager.getDefaultSharedPreferences(ctx).getInt("last_ver", -1) < (BaseApp.getInstance() as CoreApp).resources.getString(R.string.app_version_code).toInt()) {
                    // The upgrade notice is built only when the app may post notifications.
                    if (NotificationHelper.areNotificationsEnabled(ctx)) {
                        val mainIntent = NotificationHelper2.createMainIntent(ctx, 0, 1)
                        val channelId = NotificationHelper.NotificationChannelHelper.ensureChannel(ctx, "bl_new_version", ctx.getString(R.string.bl_noty_nv_title, (BaseApp.getInstance() as CoreApp).displayName))
                        val builder = ChannelNotificationBuilder(ctx, channelId)
                        builder.setColor(ColorUtilsHelper.accentColor(ctx))
                        builder.setSmallIcon(R.drawable.stat_star)

                        builder.setAutoCancel(true)
                        builder.setOnlyAlertOnce(true)
                        builder.setContentTitle(ctx.getString(R.string.bl_noty_nv_title, (BaseApp.getInstance() as CoreApp).displayName))
                        builder.setContentText(ctx.getString(R.string.bl_noty_nv_desc))
                        builder.setContentIntent(mainIntent)
                        builder.setWhen(0L)

                        // A large icon is set only when the drawable is a BitmapDrawable; any
                        // exception here is swallowed, and the notice is still posted without it.
                        try {
                            val d = ResourcesCompat.getDrawable(ctx.resources, R.drawable.icon_app, null)
                            val bmp = if (d is BitmapDrawable) {
                                d.bitmap
                            } else {
                                null
                            }
                            if (bmp != null) {
                                builder.setLargeIcon(bmp)
                            }
                        } catch (e: Exception) {
                            // ignored
                        }

                        // Id 100 is the same id cancelled on first run above.
                        NotificationHelper2.notifyById(100, builder)
                        NotificationHelper2.showSafely(100, builder)
                    }
                }

                // State becomes 2 only after every step above, which releases waiting workers and
                // makes requestInitApp ignore later requests.
                state.set(2)
                ctx.logInfo("${InitAppWorker::class.java.simpleName}: done")
            }
        }

        /**
         * Applies guards, then both schedules a worker and runs initApp directly; whichever wins
         * the state claim does the work.
         */
        fun requestInitApp(ctx: Context, isBootCompleted: Boolean) {
            ctx.logInfo("${InitAppWorker::class.java.simpleName}: RequestToInitApp")

            // On Android 13 and up, when notifications are disabled and the "s" flag in the
            // "BgCmdFgSrvc" preferences is false, nothing is started at all.
            if (DeviceInfoUtils.isAndroid13OrNewer() && !NotificationHelper.areNotificationsEnabled(ctx) && !ctx.getSharedPreferences("BgCmdFgSrvc", Context.MODE_PRIVATE).getBoolean("s", false)) {
                return
            }

            // For a boot call, a missing sys.boot_completed property is only logged and init
            // proceeds, while any value other than "1" aborts this request.
            if (isBootCompleted) {
                val bootFlag = DeviceUtils.getStringProperty("sys.boot_completed", null)
                if (bootFlag == null) {
                    RunLogHelper.logEvent(BaseApp.getInstance(), "system property [sys.boot_completed] not found")
                } else {
                    if (bootFlag != "1") {
                        ctx.logInfo("${InitAppWorker::class.java.simpleName}: in booting, ignored!")
                        return
                    }
                }
            }

            // Once state is 2, further requests return early without scheduling anything.
            if (state.get() == 2) {
                ctx.logInfo("${InitAppWorker::class.java.simpleName}: called, ignored!")
                return
            }

            AdUnitIds.globalScope.launch(CoroutineContexts.ioContext) {
                // A boot request delays the worker by 500 ms and any other request by 100 ms.
                val delay = if (isBootCompleted) 500L else 100L
                // While state is 1 no worker is enqueued; the direct initApp call below then does
                // nothing.
                if (state.get() == 0) {
                    try {
                        val constraints = Constraints.Builder().build()
                        val wr = OneTimeWorkRequestBuilder<InitAppWorker>()
                            .addTag(InitAppWorker::class.java.simpleName)
                            .setConstraints(constraints)
                            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                            .build()
                        val manager = WorkManagerHelper.getOrInitWorkManagerImpl(ctx)
                        WorkManagerHelper.enqueueWork(manager, wr)
                        ctx.logInfo("${InitAppWorker::class.java.simpleName} scheduled, #${wr.id}")
                    } catch (e: Throwable) {
                        ctx.logError("${InitAppWorker::class.java.simpleName} schedule err", e)
                    }
                }
                // This usually claims the work before the delayed worker starts; that worker then
                // only waits for state 2.
                initApp(ctx)
            }
        }
    }
}
