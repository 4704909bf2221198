package unnamed

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.os.WorkSource
import androidx.core.view.inputmethod.hvd
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.internal.location.zzbi
import com.google.android.gms.internal.location.zzda
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.zzan
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * A client that failed to build leaves every request answering null or doing nothing.
 */
class PlayLocationClient(
    context: Context,
    val callbacks: PlayClientCallbacks
) {
    interface LocationCallback {
        fun onLocation(location: Location?)
    }

    interface PlayClientCallbacks {
        fun onConnected()
        fun onPendingResult(resultCode: Int, pendingIntent: PendingIntent?)
    }

    val scope: CoroutineScope = CoroutineScope(
        AdUnitIds.baseContext.plus(Jobs.newJob()).plus(CoroutineContexts.mainNowContext)
    )

    /**
     * On failure the error is logged and the client stays null for this instance's lifetime.
     */
    val client: zzbi? = try {
        zzbi(context, zzbi.襴, Api.ApiOptions.蘠, GoogleApi.Settings.灕)
    } catch (ex: Throwable) {
        LocationUtil.logError(ex, "get plc client", true, true)
        null
    }

    @SuppressLint("MissingPermission")
    fun requestCurrentLocation(callback: LocationCallback) {
        if (null != client) {
            val task = client.灕(CancellationTokenSource().蘠)
            task.灕(ResultHandler(1, callback))
            task.蘠(hvd(2, callback))
        } else {
            scope.launch(CoroutineContexts.mainNowContext) {
                callback.onLocation(null)
            }
        }
    }

    suspend fun getLastKnownLocation(): Location? {
        return try {
            // Suspends until the callback delivers a location; a null client resolves to null.
            suspendCancellableCoroutine<Location?> { cont ->
                cont.invokeOnCancellation {
                }

                val resultCallback = object : LocationCallback {
                    override fun onLocation(location: Location?) {
                        cont.resume(location)
                    }
                }

                if (null != client) {
                    val task = client.纇()
                    task.灕(ResultHandler(0, resultCallback))
                } else {
                    scope.launch(CoroutineContexts.mainNowContext) {
                        resultCallback.onLocation(null)
                    }
                }
            }
        } catch (ex: Exception) {
            /* no op */
            null
        }
    }

    fun checkLocationSettings(wnd: blBaseGgFrgWnd) {
        if (null == client) {
            return
        }
        val locationRequest = LocationRequest(102, 3600000L, 600000L, 0L, Long.MAX_VALUE, Long.MAX_VALUE, Int.MAX_VALUE, 0.0f, true, 3600000L, 0, 0, false, WorkSource(), null)
        // With the constructor values, 3600000 / 6 = 600000 matches, so this branch runs.
        if (locationRequest.ء == locationRequest.觺 / 6) {
            locationRequest.ء = 300000L
        }
        if (locationRequest.譹 == locationRequest.觺) {
            locationRequest.譹 = 1800000L
        }
        // Intervals in ms: 1800000 is 30 min, 900000 is 15 min, 3600000 is 1 h.
        locationRequest.觺 = 1800000L
        locationRequest.ء = 900000L
        locationRequest.黂 = 3600000L
        locationRequest.鸀 = 1
        zzan.蘠(102)
        locationRequest.欑 = 102
        val builder = LocationSettingsRequest.Builder()
        builder.蘠.add(locationRequest)
        val settingsRequest = LocationSettingsRequest(builder.蘠, false, false)
        // Errors building the settings client or request are logged, not thrown.
        try {
            val settingsClient = zzda(wnd, zzbi.襴, Api.ApiOptions.蘠, GoogleApi.Settings.灕)
            val task = settingsClient.灕(settingsRequest)
            task.灕(ResultHandler(2, this))
        } catch (ex: Throwable) {
            LocationUtil.logError(ex, "plc chk loc settings", true, true)
        }
    }

    /**
     * Suspending form of requestCurrentLocation; yields null on a missing client or any exception.
     */
    suspend fun getCurrentLocation(): Location? {
        return try {
            suspendCancellableCoroutine<Location?> { cont ->
                cont.invokeOnCancellation {
                }
                requestCurrentLocation(object : LocationCallback {
                    override fun onLocation(location: Location?) {
                        cont.resume(location)
                    }
                })
            }
        } catch (ex: Exception) {
            /* no op */
            null
        }
    }
}
