/*
 * Wraps FusedLocationProviderClient to get the current or last known location, by callback or as
 * suspend functions, and to start a location settings check. client is null when creating it
 * throws; then location requests answer null on the main context and the settings check does
 * nothing. Play Services task results are handed to ResultHandler with a numeric code. The suspend
 * functions resume their coroutine from a LocationCallback and turn any exception into null.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.location.Location
import androidx.core.view.inputmethod.TargetCallback
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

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

    /**
     * Its own Job and the main context; it is used only to deliver null results when client is
     * null.
     */
    val scope: CoroutineScope = CoroutineScope(
        EmptyCoroutineContext.plus(Job()).plus(CoroutineContexts.mainNowContext)
    )

    /**
     * Any Throwable here is logged and leaves client null, which every method below checks first.
     */
    val client: FusedLocationProviderClient? = try {
        LocationServices.getFusedLocationProviderClient(context)
    } catch (ex: Throwable) {
        LocationUtil.logError(ex, "get plc client", true, true)
        null
    }

    @SuppressLint("MissingPermission")
    fun requestCurrentLocation(callback: LocationCallback) {
        if (null != client) {
            // Balanced power accuracy; the new token source is not kept, so nothing cancels this
            // request through it.
            val task = client.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, CancellationTokenSource().token)
            task.addOnCompleteListener(ResultHandler(1, callback) as OnCompleteListener<Location>)
            // Cancellation is routed to a separate listener, in addition to the completion
            // listener.
            task.addOnCanceledListener(TargetCallback(2, callback))
        } else {
            scope.launch(CoroutineContexts.mainNowContext) {
                callback.onLocation(null)
            }
        }
    }

    suspend fun getLastKnownLocation(): Location? {
        return try {
            // Resumes once with the result of lastLocation, or with null when there is no client.
            suspendCancellableCoroutine<Location?> { cont ->
                cont.invokeOnCancellation {
                }

                val resultCallback = object : LocationCallback {
                    override fun onLocation(location: Location?) {
                        cont.resume(location)
                    }
                }

                if (null != client) {
                    val task = client.lastLocation
                    task.addOnCompleteListener(ResultHandler(0, resultCallback) as OnCompleteListener<Location>)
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
        // Interval 1800000 ms is 30 minutes, the fastest is 900000 ms (15 minutes) and the max
        // wait is 3600000 ms (60 minutes), with a single update. These values only shape the
        // request the settings check is tested against.
        val locationRequest = LocationRequest.create()
        locationRequest.setInterval(1800000L)
        locationRequest.setFastestInterval(900000L)
        locationRequest.setMaxWaitTime(3600000L)
        locationRequest.setNumUpdates(1)
        locationRequest.setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val settingsRequest = builder.build()
        // Errors from building the settings client or starting the check are logged, not thrown.
        try {
            val settingsClient = LocationServices.getSettingsClient(wnd)
            val task = settingsClient.checkLocationSettings(settingsRequest)
            // The result goes to ResultHandler with code 2 and this client rather than a location
            // callback.
            task.addOnCompleteListener(ResultHandler(2, this) as OnCompleteListener<LocationSettingsResponse>)
        } catch (ex: Throwable) {
            LocationUtil.logError(ex, "plc chk loc settings", true, true)
        }
    }

    suspend fun getCurrentLocation(): Location? {
        return try {
            // Bridges requestCurrentLocation into a suspend call; an empty cancellation handler
            // leaves the underlying task running if the coroutine is cancelled.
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
