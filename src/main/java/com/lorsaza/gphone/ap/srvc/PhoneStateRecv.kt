package com.lorsaza.gphone.ap.srvc

import android.location.Location
import android.telephony.PhoneStateListener

import androidx.annotation.Keep

import com.lorsaza.gphone.ap.main.CoreApp

import kotlinx.coroutines.launch

import unnamed.AppEnv
import unnamed.BasePhoneStateListener
import unnamed.CellLocation
import unnamed.CellLocationCache
import unnamed.CellTower
import unnamed.DeviceInfo
import unnamed.ErrorAlert
import unnamed.LocationFetcher
import unnamed.LocationMath
import unnamed.LocationOptions
import unnamed.ThreadUtil
import unnamed.dkm
import unnamed.gnr

/**
 * Singleton listener whose cellLocations and currentEnableType are shared with the coroutine
 * started on cell tower changes.
 */
object PhoneStateRecv : BasePhoneStateListener() {
    @JvmField
    var cellLocations: CellLocationCache? = null
    @JvmField
    var currentEnableType = 0

    @Keep
    fun InitInMainThread() {
        // A worker-thread call only raises an alert; nothing else is done here.
        if (ThreadUtil.isMainThread()) {
            return
        }
        ErrorAlert.show(AppEnv.getApp() as CoreApp, "err: init PhoneStateRecv() in a worker thread!")
    }

    override fun OnVoiceRoamingChanged() {
        BgSrvc.start(AppEnv.getApp() as CoreApp, "com.lorsaza.gphone.ap.BgSrvc.VoiceRoamingChanged", null)
    }

    override fun OnCellTowersChanged(cells: List<CellTower>) {
        if (cells.isNotEmpty() && cellLocations != null) {
            // The location fetch runs off the listener callback; BgSrvc is started below without
            // waiting for it.
            dkm.欑.launch(gnr.齯) {
                val loc = LocationFetcher(AppEnv.getApp() as CoreApp, LocationOptions()).getLocation()
                if (loc != null) {
                    // Read again after the fetch, since disabling may have set cellLocations to
                    // null meanwhile.
                    val cache = cellLocations
                    if (cache != null) {
                        val accuracy = LocationMath.roundAccuracy(loc.accuracy)
                        for (cell in cells) {
                            val latitude = loc.latitude
                            val longitude = loc.longitude
                            // Each cell's lookup and replacement happen together under the entries
                            // lock.
                            synchronized(cache.entries) {
                                val now = System.currentTimeMillis()
                                val newEntry = CellLocation(cell, latitude, longitude, accuracy, now)
                                val oldEntry = cache.entries[newEntry]
                                if (oldEntry != null) {
                                    val distance = FloatArray(1)
                                    Location.distanceBetween(oldEntry.latitude, oldEntry.longitude, latitude, longitude, distance)
                                    // a fix within 300 m only refreshes the stored time unless it is more accurate
                                    if (distance[0] <= 300.0f) {
                                        // A larger accuracy value counts as less precise, so the
                                        // stored, tighter position is kept.
                                        if (accuracy >= oldEntry.accuracy) {
                                            cache.entries[oldEntry] = CellLocation(
                                                oldEntry.cell,
                                                oldEntry.latitude,
                                                oldEntry.longitude,
                                                oldEntry.accuracy,
                                                now
                                            )
                                        } else {
                                            cache.entries[newEntry] = newEntry
                                        }
                                    } else {
                                        cache.entries[newEntry] = newEntry
                                    }
                                } else {
                                    cache.entries[newEntry] = newEntry
                                }
                                cache.changed = true
                            }
                        }
                        // Saved once after all cells are merged.
                        cache.save()
                    }
                }
            }
        }
        // Started even for an empty list or when no cache exists.
        BgSrvc.start(AppEnv.getApp() as CoreApp, "com.lorsaza.gphone.ap.BgSrvc.CellTowerChanged", null)
    }

    @Synchronized
    fun isEnabled(): Boolean {
        return currentEnableType != 0
    }

    fun applyEnableType(enableType: Int) {
        if (enableType != 0) {
            if (!DeviceInfo.isPhone()) {
                ErrorAlert.show(AppEnv.getApp() as CoreApp, "cannot enable phone state receiver on a non-phone type device")
                return
            }
            // Re-applying the same type does nothing; a different type first unregisters all
            // listening.
            if (currentEnableType != 0) {
                if (currentEnableType == enableType) {
                    return
                }
                // disable old type
                synchronized(this) {
                    telephony.getManager()?.let {
                        listenFlags.set(0)
                        @Suppress("DEPRECATION")
                        it.listen(this, PhoneStateListener.LISTEN_NONE)
                    }
                }
            }

            // The cache is kept across changes between nonzero types and dropped only on disable.
            if (cellLocations == null) {
                cellLocations = CellLocationCache()
            }
            currentEnableType = enableType

            // Service state is always listened to; bit 0x01 adds data connection state and bit
            // 0x02 cell info, so 3 enables both.
            var listenFlag = PhoneStateListener.LISTEN_SERVICE_STATE
            val enReg = (enableType and 0x01) == 0x01
            val enCell = (enableType and 0x02) == 0x02

            if (enReg) {
                lastServiceState = null
                listenFlag = PhoneStateListener.LISTEN_SERVICE_STATE or PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
            }
            if (enCell) {
                listenFlag = listenFlag or PhoneStateListener.LISTEN_CELL_INFO
                clearCellInfo()
            }

            telephony.getManager()?.let {
                listenFlags.set(listenFlag)
                @Suppress("DEPRECATION")
                it.listen(this, listenFlag)
            }
            // Refreshes are requested only after the new flags are registered.
            if (enReg) {
                serviceStateRefresher.value.refresh()
            }
            if (enCell) {
                cellInfoRefresher.value.refresh()
            }
        } else {
            if (currentEnableType != 0) {
                currentEnableType = 0
                stopListening()
                // A pending cell tower coroutine sees the null and skips its update.
                cellLocations = null
            }
        }
    }

    /**
     * Type changes are serialized here; a failure is only logged, leaving currentEnableType
     * wherever applyEnableType stopped.
     */
    @Synchronized
    fun setEnableType(enableType: Int) {
        try {
            applyEnableType(enableType)
        } catch (e: Throwable) {
            AppEnv.logError("failed to enable PhoneStateRecv with enable type, $enableType", e)
        }
    }
}
