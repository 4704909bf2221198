/*
 * A singleton phone-state listener that turns telephony callbacks on or off from a bitmask "enable
 * type" and ties reported cells to the device's current position. setEnableType serialises changes
 * on the object's monitor and calls applyEnableType. That method picks the listen flags and
 * creates or drops the shared cellLocations cache. When cells load, a background coroutine reads
 * one location fix and merges an entry for each cell into that cache under a lock on its map. Cell
 * and roaming changes go out as local broadcasts through BgSrvc.
 */
package com.lorsaza.gphone.ap.srvc

import android.location.Location
import android.telephony.PhoneStateListener
import android.widget.Toast

import androidx.annotation.Keep

import com.lorsaza.gphone.ap.main.CoreApp

import kotlinx.coroutines.launch

import unnamed.AdUnitIds
import unnamed.AppUtils
import unnamed.BaseApp
import unnamed.CellCache
import unnamed.CellStateListener
import unnamed.CoroutineContexts
import unnamed.DelayedTask
import unnamed.DeviceTelephony
import unnamed.GeoFenceEntry
import unnamed.LogEventKey
import unnamed.NoOpCallback
import unnamed.PlayLocationClient
import unnamed.ProcessUtils

object PhoneStateRecv : CellStateListener() {
    @JvmField
    var cellLocations: CellCache? = null
    @JvmField
    var currentEnableType = 0

    @Keep
    fun InitInMainThread() {
        // On the main thread this does nothing; from any other thread it shows a long error toast.
        if (ProcessUtils.isMainThread()) {
            return
        }
        AppUtils.showToast(Toast.LENGTH_LONG, BaseApp.getInstance() as CoreApp, "err: init PhoneStateRecv() in a worker thread!")
    }

    override fun notifyChanged() {
        BgSrvc.sendLocalBroadcast(BaseApp.getInstance() as CoreApp, "com.lorsaza.gphone.ap.BgSrvc.VoiceRoamingChanged", null)
    }

    /**
     * The CellTowerChanged broadcast at the end is sent even for an empty list or while disabled.
     * It does not wait for the launched coroutine, so it can go out before the cache is updated.
     */
    override fun onCellsLoaded(cells: List<LogEventKey>) {
        if (cells.isNotEmpty() && cellLocations != null) {
            AdUnitIds.globalScope.launch(CoroutineContexts.defaultContext) {
                val loc = PlayLocationClient(BaseApp.getInstance() as CoreApp, NoOpCallback()).getCurrentLocation()
                if (loc != null) {
                    // The cache is read again here because disabling sets cellLocations to null
                    // while the location lookup runs; a coroutine that reads null stores nothing.
                    val cache = cellLocations
                    if (cache != null) {
                        val accuracy = AppUtils.roundFloat(loc.accuracy)
                        for (cell in cells) {
                            val latitude = loc.latitude
                            val longitude = loc.longitude
                            synchronized(cache.cells) {
                                val now = System.currentTimeMillis()
                                val newEntry = GeoFenceEntry(cell, latitude, longitude, accuracy, now)
                                // The new entry itself is the lookup key, and a match is then
                                // overwritten or replaced in the same map.
                                val oldEntry = cache.cells[newEntry]
                                if (oldEntry != null) {
                                    val distance = FloatArray(1)
                                    Location.distanceBetween(oldEntry.latitude, oldEntry.longitude, latitude, longitude, distance)
                                    // a fix within 300 m only refreshes the stored time unless it is more accurate
                                    if (distance[0] <= 300.0f) {
                                        // Example: the old radius is 20, the new accuracy is 35
                                        // and the fix is 120 m away, so the old position and
                                        // radius stay with only the time updated. A new accuracy
                                        // of 10 would replace the entry.
                                        if (accuracy >= oldEntry.radius) {
                                            cache.cells[oldEntry] = GeoFenceEntry(
                                                oldEntry.place,
                                                oldEntry.latitude,
                                                oldEntry.longitude,
                                                oldEntry.radius,
                                                now
                                            )
                                        } else {
                                            cache.cells[newEntry] = newEntry
                                        }
                                    } else {
                                        // A fix more than 300 m away always replaces the stored
                                        // entry, whatever its accuracy.
                                        cache.cells[newEntry] = newEntry
                                    }
                                } else {
                                    cache.cells[newEntry] = newEntry
                                }
                                cache.dirty = true
                            }
                        }
                        // Trimming runs once after all cells are merged, outside the per-cell
                        // lock.
                        cache.trim()
                    }
                }
            }
        }
        BgSrvc.sendLocalBroadcast(BaseApp.getInstance() as CoreApp, "com.lorsaza.gphone.ap.BgSrvc.CellTowerChanged", null)
    }

    @Synchronized
    fun isEnabled(): Boolean {
        return currentEnableType != 0
    }

    /**
     * This is not synchronized itself; setEnableType supplies the lock.
     */
    fun applyEnableType(enableType: Int) {
        if (enableType != 0) {
            if (!DeviceTelephony.hasTelephony()) {
                AppUtils.showToast(Toast.LENGTH_LONG, BaseApp.getInstance() as CoreApp, "cannot enable phone state receiver on a non-phone type device")
                return
            }
            // A switch between two non-zero types first clears every listen flag before the new
            // ones are registered. Asking for the same type again returns early.
            if (currentEnableType != 0) {
                if (currentEnableType == enableType) {
                    return
                }
                // disable old type
                synchronized(this) {
                    app.getTelephonyManager()?.let {
                        listenMask.set(0)
                        @Suppress("DEPRECATION")
                        it.listen(this, PhoneStateListener.LISTEN_NONE)
                    }
                }
            }

            // The cache is made on the first enable and kept across later type changes.
            if (cellLocations == null) {
                cellLocations = CellCache()
            }
            currentEnableType = enableType

            // Example: type 3 gives SERVICE_STATE|DATA_CONNECTION_STATE|CELL_INFO, type 2 gives
            // SERVICE_STATE|CELL_INFO, and type 4 has neither bit, so only SERVICE_STATE is used.
            var listenFlag = PhoneStateListener.LISTEN_SERVICE_STATE
            val enReg = (enableType and 0x01) == 0x01
            val enCell = (enableType and 0x02) == 0x02

            if (enReg) {
                registered = null
                listenFlag = PhoneStateListener.LISTEN_SERVICE_STATE or PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
            }
            if (enCell) {
                listenFlag = listenFlag or PhoneStateListener.LISTEN_CELL_INFO
                loadCells()
            }

            app.getTelephonyManager()?.let {
                listenMask.set(listenFlag)
                @Suppress("DEPRECATION")
                it.listen(this, listenFlag)
            }
            // The trackers are posted only after listen has been called with the new flags.
            if (enReg) {
                (dataStateTracker.getValue() as DelayedTask<*>).post()
            }
            if (enCell) {
                (cellInfoTracker.getValue() as DelayedTask<*>).post()
            }
        } else {
            // Disabling when already at 0 does nothing. Otherwise the type is cleared before
            // startListening is called, and the cache is dropped last.
            if (currentEnableType != 0) {
                currentEnableType = 0
                startListening()
                cellLocations = null
            }
        }
    }

    /**
     * This shares the object monitor with isEnabled and the unregister block. Any Throwable is
     * reported with the requested type instead of being propagated.
     */
    @Synchronized
    fun setEnableType(enableType: Int) {
        try {
            applyEnableType(enableType)
        } catch (e: Throwable) {
            BaseApp.reportException("failed to enable PhoneStateRecv with enable type, $enableType", e)
        }
    }
}
