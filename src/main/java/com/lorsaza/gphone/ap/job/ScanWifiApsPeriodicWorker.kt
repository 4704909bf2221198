/*
 * Performs a short Wi-Fi and/or Bluetooth scan chosen by the tags the work carries, then stays
 * alive for a fixed time so the scan can proceed. The plain class-name tag takes both choices from
 * a rule-registry snapshot. The _ScanWifiNow and _ScanBtNow suffix tags each force a single kind
 * of scan.
 */
package com.lorsaza.gphone.ap.job

import android.content.Context

import androidx.work.WorkerParameters

import com.lorsaza.gphone.ap.main.CoreApp
import com.lorsaza.gphone.base.work.blBaseCoroutineWorker
import com.lorsaza.gphone.base.work.RandomProvider

import unnamed.BaseApp
import unnamed.BluetoothScanner
import unnamed.AppLog
import unnamed.RuleManager
import unnamed.WifiScanEntry
import unnamed.WifiUtil
import kotlinx.coroutines.delay

class ScanWifiApsPeriodicWorker(context: Context, parameters: WorkerParameters) :
    blBaseCoroutineWorker(context, parameters) {

    override suspend fun runWork(): Result {
        val context: Context = applicationContext
        val tags = RandomProvider.toSet(tags)

        AppLog.logInfo(context, "$tags run work #$id")

        val workWifiScan: Boolean
        val workBtScan: Boolean

        // Branches are checked in order, so a request carrying several of these tags uses the
        // first match. With no matching tag, nothing is scanned and success is returned at once.
        if (tags.contains(ScanWifiApsPeriodicWorker::class.java.simpleName)) {
            val snapshot = RuleManager.ProfileRegistryHolder.INSTANCE.buildSnapshot(false)
            workWifiScan = snapshot.setting16
            workBtScan = snapshot.setting17
        } else if (tags.contains("${ScanWifiApsPeriodicWorker::class.java.simpleName}_ScanWifiNow")) {
            workWifiScan = true
            workBtScan = false
        } else if (tags.contains("${ScanWifiApsPeriodicWorker::class.java.simpleName}_ScanBtNow")) {
            workWifiScan = false
            workBtScan = true
        } else {
            workWifiScan = false
            workBtScan = false
        }

        if (workWifiScan) {
            // A Wi-Fi scan starts only if the last one is more than 15 minutes (900,000 ms) old. A
            // scan 10 minutes ago skips it, though the worker still waits below.
            if (WifiScanEntry.getLastScanTime() < System.currentTimeMillis() -
                (15 * 60 * 1000L)
            ) {
                AppLog.logInfo(
                    BaseApp.getInstance() as CoreApp,
                    "scan wifi due to periodic job")
                WifiUtil.WifiHandler.startWifiScan()
            }
        }

        if (workBtScan) {
            BluetoothScanner.SingletonHolder.INSTANCE.scheduleStop(true)
        }

        if (workWifiScan || workBtScan) {
            val btDuration = 30 * 1000L
            // Waits 30 s whenever Bluetooth is requested, even together with Wi-Fi, and 15 s for
            // Wi-Fi alone.
            val duration = if (workBtScan) btDuration else 15 * 1000L
            // keep the worker running while the scan is in progress
            delay(duration)
        }

        AppLog.logInfo(context, "$tags run work done #$id")
        return Result.success()
    }
}
