/*
 * Provides static helpers, exposed through JvmStatic: fragment commits guarded by window state,
 * back-press registration, wake flags from power and keyguard state, local-time alarms, sRGB color
 * blending, spherical destination points, system-property parsing and shell output capture. The
 * coroutine helpers connect the app's Continuation2 type to Kotlin's Continuation.
 * KotlinContinuation wraps a Kotlin continuation as a Continuation2, and asKotlin does the
 * reverse, unwrapping a KotlinContinuation rather than nesting wrappers. This lets callSuspend,
 * createCoroutine, intercepted and startCoroutineCancellable pass app continuations to the
 * standard coroutine intrinsics. The only mutable shared state is the cached reflective lookup of
 * the user id method, guarded by the class lock.
 */
package unnamed

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.os.UserHandle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.lorsaza.gphone.ap.main.CoreApp
import com.lorsaza.gphone.ap.srvc.SysRecv
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd
import com.google.android.gms.maps.model.LatLng
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted as interceptedContinuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first as flowFirst
import kotlinx.coroutines.flow.firstOrNull as flowFirstOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

object AppHelpers {
    /**
     * Cached result of the reflective lookup; it stays null when the method is absent, and
     * getCurrentUserId then falls back to 0.
     */
    @JvmField
    var myUserIdMethod: Method? = null

    /**
     * Set before the lookup is tried, so a failed lookup is never repeated on later calls.
     */
    @JvmField
    var myUserIdLookupDone = false

    /**
     * Sentinel objects built with the same first argument and distinct names.
     */
    @JvmField
    val REMOVED_TASK: ClosedMarker = ClosedMarker(6, "REMOVED_TASK")

    @JvmField
    val CLOSED_EMPTY: ClosedMarker = ClosedMarker(6, "CLOSED_EMPTY")

    @JvmField
    val stateRegSentinel: ClosedMarker = ClosedMarker(6, "STATE_REG")

    @JvmField
    val stateCompletedSentinel: ClosedMarker = ClosedMarker(6, "STATE_COMPLETED")

    @JvmField
    val stateCancelledSentinel: ClosedMarker = ClosedMarker(6, "STATE_CANCELLED")

    // UserHandle.myUserId() is hidden, so it is looked up once via reflection
    @JvmStatic
    fun getCurrentUserId(): Int {
        // The lock makes the check-and-set of myUserIdLookupDone atomic, so only one thread runs
        // the reflection; the later read of myUserIdMethod happens outside the lock.
        synchronized(AppHelpers::class.java) {
            if (!myUserIdLookupDone) {
                myUserIdLookupDone = true
                try {
                    myUserIdMethod = UserHandle::class.java.getDeclaredMethod("myUserId")
                } catch (e: NoSuchMethodException) {
                }
            }
        }
        val method = myUserIdMethod
        if (method != null) {
            try {
                // Invoked as a static method with a null receiver; a null result or any thrown
                // exception falls through to user 0.
                val userId = method.invoke(null) as Int?
                if (userId != null) {
                    return userId
                }
            } catch (e: Exception) {
            }
        }
        return 0
    }

    @JvmStatic
    fun <T> buffer(flow: Flow<T>, capacity: Int): Flow<T> {
        // -1 and -2 are the only negative capacities accepted. -1 (CONFLATED) becomes capacity 0
        // with DROP_OLDEST, and -2 (BUFFERED) passes through unchanged.
        return flow.buffer(capacity)
    }

    @JvmStatic
    fun isActivityValid(activity: Activity?): Boolean {
        // A null activity counts as valid, so commitSafely goes ahead with the commit.
        if (activity == null) {
            return true
        }
        // The app's own window class answers from its own flags: an invalid window or saved
        // instance state each block the commit.
        if (activity is blBaseGgFrgWnd) {
            if (activity.IsWndInvalid() || activity.IsInstanceStateSaved()) {
                return false
            }
            return true
        }
        // Despite its name, isStateSaved answers whether a commit may go ahead: true only when the
        // instance state is not saved and the window is valid.
        return DeviceUtils2.isStateSaved(activity)
    }

    @JvmStatic
    fun getWakeFlags(): Int {
        // Picks one of three values by screen state: interactive and keyguard locked gives 34,
        // interactive and unlocked gives 33, and not interactive gives 16.
        return if (isScreenInteractive()) {
            if (DeviceUtils.isKeyguardLocked2(BaseApp.getInstance() as CoreApp)) {
                34
            } else {
                33
            }
        } else {
            16
        }
    }

    @JvmStatic
    fun isScreenInteractive(): Boolean {
        // A missing PowerManager or any failure reading isInteractive leaves the answer false, so
        // getWakeFlags then takes the non-interactive branch.
        val powerManager: PowerManager? = (BaseApp.getInstance() as CoreApp).getSystemService(PowerManager::class.java)
        var isInteractive = false
        if (powerManager != null) {
            try {
                isInteractive = powerManager.isInteractive
            } catch (th: Throwable) {
            }
        }
        return isInteractive
    }

    @JvmStatic
    suspend fun <T> Flow<T>.first(): T {
        // Throws NoSuchElementException when the flow ends without an element; a null first
        // element is returned as such.
        return flowFirst()
    }

    /**
     * The plain function type is cast to a suspend extension lambda, and asKotlin either unwraps
     * the completion or adapts it.
     */
    @JvmStatic
    fun <R> callSuspend(r: R, completion: Continuation2<*>, block: Function2<R, Any?, Any?>): Any? {
        // Starts the block on this thread without interception and returns its result, or
        // COROUTINE_SUSPENDED when it suspends and later resumes completion.
        @Suppress("UNCHECKED_CAST")
        return (block as suspend R.() -> Any?).startCoroutineUninterceptedOrReturn(r, (completion as Continuation2<Any?>).asKotlin())
    }

    /**
     * Inverse of srgbToLinear: the linear segment at or below the threshold, otherwise the 1/2.4
     * power curve; for example, 0.5f maps to about 0.735f.
     */
    @JvmStatic
    fun linearToSrgb(value: Float): Float {
        return if (value <= 0.0031308f) value * 12.92f else (Math.pow(value.toDouble(), 0.4166666567325592) * 1.0549999475479126 - 0.054999999701976776).toFloat()
    }

    @JvmStatic
    fun commitSafely(activity: Activity?, fragmentTransaction: FragmentTransaction): Int {
        // Returns -1 both when the window may not commit and when commit throws; otherwise it
        // returns the commit's own result.
        if (!isActivityValid(activity)) {
            return -1
        }
        try {
            return fragmentTransaction.commit()
        } catch (th: Throwable) {
            // The error is reported and swallowed, so a failed commit does not propagate to the
            // caller.
            BaseApp.reportException("Commit", th)
            return -1
        }
    }

    @JvmStatic
    suspend fun <T> Flow<T>.firstOrNull(): T? {
        // An empty flow and a null first element both return null.
        return flowFirstOrNull()
    }

    /**
     * Same casts as callSuspend, but the coroutine is only created here and is not started.
     */
    @JvmStatic
    fun <T> createCoroutine(t: T, completion: Continuation2<*>, block: Function2<T, Any?, Any?>): Continuation2<Unit> {
        // Nothing runs until the returned continuation is resumed; its result goes to completion.
        @Suppress("UNCHECKED_CAST")
        return KotlinContinuation((block as suspend T.() -> Any?).createCoroutineUnintercepted(t, (completion as Continuation2<Any?>).asKotlin()))
    }

    @JvmStatic
    fun commitAllowingStateLossSafely(activity: Activity?, fragmentTransaction: FragmentTransaction?) {
        // Only window invalidity is checked here, not saved state, because commitAllowingStateLoss
        // may run after the state is saved; a null activity skips the check.
        if (activity != null) {
            val isWndInvalid: Boolean =
                if (activity is blBaseGgFrgWnd) activity.IsWndInvalid() else DeviceUtils2.isWndInvalid(
                    activity
                )
            if (isWndInvalid) {
                return
            }
        }
        try {
            // A null transaction throws here and is reported like any other failure.
            fragmentTransaction!!.commitAllowingStateLoss()
        } catch (th: Throwable) {
            BaseApp.reportException("CommitAllowingStateLoss", th)
        }
    }

    @JvmStatic
    fun addBackPressedCallback(
        activity: FragmentActivity,
        isEnabled: Boolean,
        callback: Checker
    ): BackPressCallback {
        val onBackPressedDispatcher = activity.onBackPressedDispatcher
        return BackPressCallback(
            isEnabled,
            callback,
            onBackPressedDispatcher,
            activity
        ).also {
            // The activity is registered as lifecycle owner, so the dispatcher removes the
            // callback when the activity is destroyed.
            onBackPressedDispatcher.addCallback(activity, it)
        }
    }

    @JvmStatic
    fun <T> wrapFlow(input: Flow<T>): Flow<T> {
        // A state flow is already distinct and a flow already made distinct with the default
        // comparison is returned as is, so repeated calls do not stack wrappers.
        return input.distinctUntilChanged()
    }

    @JvmStatic
    suspend fun <T> tryResumeSender(block: (CancellableContinuation<T>) -> Unit): T {
        // The block gets a cancellable continuation of the caller and resumes it, possibly later.
        return suspendCancellableCoroutine(block)
    }

    @JvmStatic
    fun scheduleLocalTimeAlarm(app: CoreApp, atTime: Long): Long {
        val now = System.currentTimeMillis()
        // A time in the past is clamped to a zero delay.
        var diff = atTime - now
        if (diff < 0) {
            diff = 0L
        }
        // Alarms due within a minute go through AlarmScheduler with a broadcast to SysRecv; later
        // ones go to AlarmScheduler2. For example, a time 30000 ms ahead takes the first path, and
        // one 60000 ms ahead takes the second.
        if (diff <= 59999) {
            val alarmScheduler = AlarmScheduler.Holder.INSTANCE
            // nextId is read while holding the scheduler's monitor.
            val id = synchronized(alarmScheduler) {
                alarmScheduler.nextId
            }
            val alarmIntent = Intent(app, SysRecv::class.java)
            alarmIntent.setAction("com.lorsaza.gphone.ap.srvc.LocalTimeAlarm")
            alarmIntent.putExtra(AlarmScheduler2.ID_KEY, id.toLong())
            // The intent's own URI form, which includes the id extra, becomes its data.
            // PendingIntent matching ignores extras but compares data, so alarms with different
            // ids stay distinct. AT_KEY is added afterwards and is not part of the data.
            alarmIntent.setData(Uri.parse(alarmIntent.toUri(1)))
            alarmIntent.putExtra(AlarmScheduler2.AT_KEY, atTime)
            val pendingIntent = PendingIntent.getBroadcast(app, 0, alarmIntent, 201326592)
            return alarmScheduler.schedule(atTime, pendingIntent).toLong()
        }
        return AlarmScheduler2.Holder.instance.setAlarm(app, atTime, true)
    }

    @JvmStatic
    fun interpolateColor(ratio: Float, color1: Int, color2: Int): Int {
        // Equal colors return early and skip the lossy round trip through linear space.
        if (color1 == color2) {
            return color1
        }

        // Extract components from color 1
        val alpha1 = (color1 shr 24 and 0xFF) / 255f
        val red1 = srgbToLinear((color1 shr 16 and 0xFF) / 255f)
        val green1 = srgbToLinear((color1 shr 8 and 0xFF) / 255f)
        val blue1 = srgbToLinear((color1 and 0xFF) / 255f)

        // Extract components from color 2
        val alpha2 = (color2 shr 24 and 0xFF) / 255f
        val red2 = srgbToLinear((color2 shr 16 and 0xFF) / 255f)
        val green2 = srgbToLinear((color2 shr 8 and 0xFF) / 255f)
        val blue2 = srgbToLinear((color2 and 0xFF) / 255f)

        // Interpolate in linear space
        val alpha = (alpha2 - alpha1) * ratio + alpha1
        // The color channels are blended in linear light. For example, ratio 0.5 between
        // 0xFF000000 and 0xFFFFFFFF gives red 0.5 in linear space, which becomes 0.735 * 255 =
        // 188, so the result is 0xFFBCBCBC rather than 0xFF808080.
        val red = (red2 - red1) * ratio + red1
        val green = (green2 - green1) * ratio + green1
        val blue = (blue2 - blue1) * ratio + blue1

        // Convert back to sRGB
        val alphaResult = Math.round(alpha * 255f)
        val redResult = linearToSrgb(red) * 255f
        val greenResult = linearToSrgb(green) * 255f
        val blueResult = linearToSrgb(blue) * 255f

        // The ratio is expected in 0..1. Outside that range, a component can leave 0..255 and its
        // bits then overlap the neighbouring channel.
        return (alphaResult shl 24) or
                (Math.round(redResult) shl 16) or
                (Math.round(greenResult) shl 8) or
                Math.round(blueResult)
    }

    @JvmStatic
    fun getSystemPropertyLong(name: String, defaultVal: Long, minVal: Long, maxVal: Long): Long {
        // A SecurityException on reading is treated like an absent property and yields the
        // default.
        val value = try {
            System.getProperty(name)
        } catch (e: SecurityException) {
            null
        }
        if (value == null) {
            return defaultVal
        }
        // A present value that is not a number, or that lies outside minVal..maxVal, throws
        // IllegalStateException instead of falling back. The default itself is never
        // range-checked.
        val result = value.toLongOrNull()
            ?: throw IllegalStateException("System property '$name' has unrecognized value '$value'")

        check(result in minVal..maxVal) {
            "System property '$name' should be in range $minVal..$maxVal, but is '$result'"
        }

        return result
    }

    @JvmStatic
    fun getIntProperty(
        name: String,
        defaultVal: Int,
        minValue: Int,
        maxValue: Int,
        mask: Int
    ): Int {
        // Bit value 4 in mask raises the minimum to 1, and bit value 8 lifts the maximum to
        // Int.MAX_VALUE, overriding the passed bounds. For example, mask 12 accepts 1..2147483647.
        // Because the bounds stay within Int range, toInt cannot truncate the result.
        return getSystemPropertyLong(
            name = name,
            defaultVal = defaultVal.toLong(),
            minVal = if (mask and 4 != 0) 1L else minValue.toLong(),
            maxVal = if (mask and 8 != 0) Int.MAX_VALUE.toLong() else maxValue.toLong()
        ).toInt()
    }

    @JvmStatic
    fun execAndReadLines(command: Array<String>): ArrayList<String>? {
        // Returns all standard output lines, or null when the process cannot start or reading
        // fails; standard error is never read.
        val process = try {
            Runtime.getRuntime().exec(command) ?: return null
        } catch (th: Throwable) {
            return null
        }
        val lines = ArrayList<String>()
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        try {
            while (true) {
                // readLine returns null only at end of stream, so the loop waits until the process
                // closes its output.
                val line = reader.readLine() ?: break
                lines.add(line)
            }
            reader.close()
            return lines
        } catch (th: Throwable) {
            try {
                reader.close()
            } catch (th2: Throwable) {
            }
        } finally {
            // Runs on every path once reading has begun, including success, so the process is
            // always destroyed.
            process.destroy()
        }
        return null
    }

    @JvmStatic
    fun destinationPoint(from: LatLng, distance: Double, heading: Double): LatLng {
        // Distance as an angle on a sphere with the mean Earth radius in meters
        val angularDistance = distance / 6.371009E6
        val headingRad = Math.toRadians(heading)
        val fromLat = Math.toRadians(from.latitude)
        val fromLng = Math.toRadians(from.longitude)
        val cosDistance = Math.cos(angularDistance)
        val sinDistance = Math.sin(angularDistance)
        val sinFromLat = Math.sin(fromLat)
        val sinDistanceCosFromLat = sinDistance * Math.cos(fromLat)
        // Spherical destination-point formula: sinLat is the sine of the new latitude, and
        // deltaLng is the change in longitude. For example, heading 0 with about 111195 m from (0,
        // 0) gives about (1, 0). The resulting longitude is not wrapped into -180..180.
        val sinLat = Math.cos(headingRad) * sinDistanceCosFromLat + cosDistance * sinFromLat
        val deltaLng = Math.atan2(Math.sin(headingRad) * sinDistanceCosFromLat, cosDistance - sinFromLat * sinLat)
        return LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + deltaLng))
    }

    @JvmStatic
    fun startCoroutineCancellable(block: Function2<Any?, Any?, Any?>, receiver: Any?, completion: Continuation2<*>) {
        // If starting throws synchronously, the completion is resumed with the failure and the
        // error is also rethrown to the caller.
        try {
            @Suppress("UNCHECKED_CAST")
            (block as suspend Any?.() -> Any?).startCoroutine(receiver, (completion as Continuation2<Any?>).asKotlin())
        } catch (e: Throwable) {
            completion.resumeWith(Result.Failure(e))
            throw e
        }
    }

    @JvmStatic
    fun isNullOrEmpty(list: Collection<*>?): Boolean {
        return list == null || list.size == 0
    }

    @JvmStatic
    fun <T> Continuation2<T>.intercepted(): Continuation2<T> {
        // A coroutine made by createCoroutine goes through the interceptor of its context, which
        // caches the intercepted continuation; any other continuation is returned as it is.
        return if (this is KotlinContinuation<T>) KotlinContinuation(delegate.interceptedContinuation()) else this
    }

    @JvmStatic
    @Throws(NoSuchFieldException::class)
    fun getDeclaredFieldContaining(clazz: Class<*>, fieldName: String): Field {
        // Iterate through all declared fields
        for (field in clazz.declaredFields) {
            // Returns the first declared field whose name contains fieldName as a substring. The
            // order of declaredFields is unspecified, so with several matches the pick may vary,
            // and inherited fields are not searched.
            if (field.name.contains(fieldName)) {
                return field
            }
        }

        // Throw NoSuchFieldException if no matching field is found
        throw NoSuchFieldException("No field [$fieldName] in class [${clazz.name}]")
    }

    @JvmStatic
    fun checkToIndex(toIndex: Int, size: Int) {
        // toIndex equal to size passes, as an exclusive end; negative values are not checked here.
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }

    @JvmStatic
    suspend fun <T> collectWithCancellation(flow: Flow<T>, collector: FlowCollector<T>): Throwable? {
        // An error of the upstream flow is returned, not thrown, and null when the flow completes.
        // An error of the downstream collector, or the job's own cancellation, is rethrown.
        var upstreamError: Throwable? = null
        flow.catch { upstreamError = it }.collect(collector)
        return upstreamError
    }

    @JvmStatic
    fun fillNulls(fromIndex: Int, toIndex: Int, array: Array<Any?>) {
        // Clears array[fromIndex until toIndex]. Nothing happens when toIndex <= fromIndex, and
        // indices outside the array throw.
        var i = fromIndex

        while (i < toIndex) {
            array[i] = null
            ++i
        }

    }

    @JvmStatic
    suspend fun <T> Flow<T>.firstOrThrowMatching(predicate: suspend (T) -> Boolean): T {
        // Throws NoSuchElementException when no element matches.
        return flowFirst(predicate)
    }

    @JvmStatic
    fun <T> iterate(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> {
        // The block runs lazily, up to its next yield, as hasNext and next are called.
        return iterator(block)
    }

    @JvmStatic
    fun srgbToLinear(value: Float): Float {
        // sRGB decoding: linear at or below 0.04045, otherwise the 2.4 power curve; for example,
        // 0.5f gives about 0.214f, and srgbToLinear followed by linearToSrgb returns the input.
        return if (value <= 0.04045f) value / 12.92f else Math.pow(((value + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()
    }

    /** A kotlin Continuation seen as a Continuation2; a Result.Failure resumes it with the failure. */
    private class KotlinContinuation<T>(@JvmField val delegate: Continuation<T>) : Continuation2<T> {
        /**
         * The context comes from the wrapped continuation, so interception and cancellation follow
         * the Kotlin side.
         */
        override fun getContext(): CoroutineContext = delegate.context

        override fun resumeWith(result: Any?) {
            // The result arrives as the app's raw object. A non-null exception from
            // Result.exceptionOf resumes the delegate with a failure; anything else is cast to T
            // as the success value.
            val error = Result.exceptionOf(result)
            @Suppress("UNCHECKED_CAST")
            delegate.resumeWith(if (error != null) kotlin.Result.failure(error) else kotlin.Result.success(result as T))
        }
    }

    /** The Continuation2 seen as a kotlin Continuation; a failure reaches it as Result.Failure. */
    private fun <T> Continuation2<T>.asKotlin(): Continuation<T> =
        (this as? KotlinContinuation<T>)?.delegate
            ?: Continuation(context) { resumeWith(it.exceptionOrNull()?.let { e -> Result.Failure(e) } ?: it.getOrNull()) }
}
