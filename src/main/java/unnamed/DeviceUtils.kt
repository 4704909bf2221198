/*
 * Gathers unrelated helpers in one singleton: coroutine wrappers that resume, launch, block or
 * cancel work, reflective readers of system properties, device checks (keyguard, roaming,
 * installed packages, Play services), small float math, and Message handlers that finish an
 * activity by its binder token. The property getters share a set of cached Method fields. Each
 * getter calls initReflection first, which runs its lookups once under the class lock and leaves a
 * field null when that lookup fails, so the getter falls back to a default. The four handler
 * overrides all route to finishActivity and swallow any failure.
 */
package unnamed

import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PointF
import android.os.IBinder
import android.os.Message
import android.telephony.TelephonyManager
import androidx.core.util.Pair
import com.lorsaza.gphone.ap.main.CoreApp
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.CancellationException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import com.airbnb.lottie.parser.moshi.JsonReader

/**
 * Serves as a ValueGetter<PointF> through getValue, which hands the reader to JsonPointParser, and
 * as a MessageHandler through the four finish-activity overrides at the end.
 */
object DeviceUtils : ValueGetter<PointF>, MessageHandler {
    @JvmField
    val UNDEFINED_MARKER = ClosedMarker(6, "UNDEFINED")

    @JvmField
    val REUSABLE_CLAIMED_MARKER = ClosedMarker(6, "REUSABLE_CLAIMED")

    /**
     * Checks for cancellation when the resume actually runs, not when it is scheduled. A job
     * cancelled while the resume waits in the dispatcher queue therefore still delivers its
     * cancellation exception.
     */
    @JvmStatic
    fun resumeCancellableWith(continuation: Continuation2<Any?>, result: Any?, onCancellation: Transform<Throwable, UnitValue>?) {
        val context = continuation.getContext()
        val resume = Runnable {
            try {
                // A job that is no longer active turns the resume into a failure with its
                // cancellation exception. A value result first goes to onCancellation.
                context.ensureActive()
            } catch (cancellationException: CancellationException) {
                if (Result.exceptionOf(result) == null) {
                    onCancellation?.apply(cancellationException)
                }
                // The original result is dropped here, so the caller sees only the cancellation.
                continuation.resumeWith(Result.Failure(cancellationException))
                return@Runnable
            }
            continuation.resumeWith(result)
        }
        // When dispatch is needed, the resume is handed to the dispatcher rather than run on this
        // thread.
        val dispatcher = context[ContinuationInterceptor] as? CoroutineDispatcher
        if (dispatcher != null && dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, resume)
        } else {
            // Runs inline when the context has no CoroutineDispatcher or the dispatcher reports
            // that no dispatch is needed.
            resume.run()
        }
    }

    @JvmStatic
    fun isKeyguardLocked2(context: Context): Boolean {
        val systemService = context.getSystemService("keyguard")
        if (systemService is KeyguardManager) {
            return if (DeviceInfoUtils.isAndroid9OrNewer()) {
                systemService.isKeyguardLocked
            } else {
                systemService.inKeyguardRestrictedInputMode()
            }
        }
        return false
    }

    @JvmStatic
    fun inverseLerp(begin: Float, end: Float, value: Float): Float {
        return (value - begin) / (end - begin)
    }

    @JvmStatic
    fun runBlocking(block: suspend CoroutineScope.() -> Any?): Any? {
        return runBlockingWithContext(EmptyCoroutineContext, block)
    }

    @JvmStatic
    fun getBooleanProperty(key: String): Boolean {
        initReflection()
        val method = getBooleanMethod ?: return false
        try {
            val value =
                method.invoke(
                    null,
                    key,
                    java.lang.Boolean.FALSE
                ) as Boolean? ?: false
            return value
        } catch (e: Exception) {
            return false
        }
    }

    @JvmStatic
    suspend fun <T> invokeSuspendBlock(scope: FlowCollector<T>, block: suspend FlowCollector<T>.(Throwable?) -> Unit, error: Throwable?) {
        try {
            block(scope, error)
        } catch (failure: Throwable) {
            if (error != null && error !== failure) {
                failure.addSuppressed(error)
            }
            throw failure
        }
    }

    @JvmStatic
    fun runBlockingWithContext(
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> Any?
    ): Any? {
        // Blocks this thread until the block completes; an interrupt cancels it and is rethrown,
        // and a failure of the block is rethrown to the caller.
        return kotlinx.coroutines.runBlocking(context, block)
    }

    @JvmStatic
    fun isUndefinedMarker(value: Any?): Boolean {
        return value === ColorUtilsHelper.closedSentinel
    }

    @JvmStatic
    fun isNullOrEmpty(variable: Array<Any?>?): Boolean {
        return variable == null || variable.isEmpty()
    }

    @JvmStatic
    fun <E> completeIfUnused(set: Set<E>): Set<E> {
        // The result is read-only either way; an empty set is replaced by the shared empty set.
        return set.toSet()
    }

    @JvmStatic
    fun createDrivingScreenPair(): Pair<Intent, IntentFilter> {
        return Pair(Intent().apply {
            component = ComponentName(
                "com.google.android.googlequicksearchbox",
                "com.google.android.apps.gsa.staticplugins.opa.morris2.drivingscreen.DrivingScreenActivity"
            )
            action = "android.intent.action.MAIN"
            addCategory("android.intent.category.DEFAULT")
        }, IntentFilter(Intent().apply {
            component = ComponentName(
                "com.google.android.googlequicksearchbox",
                "com.google.android.apps.gsa.staticplugins.opa.morris2.drivingscreen.DrivingScreenActivity"
            )
            action = "android.intent.action.MAIN"
            addCategory("android.intent.category.DEFAULT")
        }.action).apply {
            Intent().apply {
                component = ComponentName(
                    "com.google.android.googlequicksearchbox",
                    "com.google.android.apps.gsa.staticplugins.opa.morris2.drivingscreen.DrivingScreenActivity"
                )
                action = "android.intent.action.MAIN"
                addCategory("android.intent.category.DEFAULT")
            }.categories?.forEach {
                addCategory(it)
            }
        })
    }

    @JvmStatic
    fun asyncWithContext(
        source: CoroutineScope,
        context: CoroutineContext,
        start: CoroutineStart,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // LAZY start only creates the job, so work begins when it is started later.
        return source.launch(context, start, block)
    }

    @JvmStatic
    suspend fun <T> withContextCompat(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
        // An unchanged dispatcher runs the block in place; a different one dispatches it and the
        // caller suspends until it finishes.
        return withContext(context, block)
    }

    @JvmStatic
    fun launch(
        source: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: suspend CoroutineScope.() -> Unit,
        mask: Int
    ): Job {
        return asyncWithContext(
            source,
            if ((mask and 1) != 0) EmptyCoroutineContext else context!!,
            if ((mask and 2) != 0) CoroutineStart.DEFAULT else start!!,
            block
        )
    }

    @JvmStatic
    fun initAndFetchRemoteConfig(): FirebaseRemoteConfigWrapper {
        val wrapper = FirebaseRemoteConfigWrapper.Holder.INSTANCE
        val initialized = wrapper.ready
        if (initialized) {
            return wrapper
        }
        val myRemoteConfig: FirebaseRemoteConfig = wrapper.remoteConfig ?: return wrapper
        try {
            wrapper.ready = true
            myRemoteConfig.activate()
            myRemoteConfig.fetch()
        } catch (e: Throwable) {
            BaseApp.reportException("InitAndFetch", e)
        }
        return wrapper
    }

    @JvmStatic
    fun cancelJob(context: CoroutineContext, e: CancellationException?) {
        context[Job]?.cancel(e)
    }

    @JvmStatic
    fun isPackageInstalled(packageName: String): Boolean {
        val packageManager = (BaseApp.getInstance() as CoreApp).packageManager
        return try {
            packageManager.getApplicationInfo(packageName, 0) != null
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isGmsUnavailable(): Boolean {
        // Any status other than SUCCESS (missing, disabled or outdated Play services) counts as
        // unavailable.
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(BaseApp.getInstance()) != ConnectionResult.SUCCESS
    }

    @JvmStatic
    fun isRoaming(context: Context): Boolean {
        return (context.getSystemService("phone") as TelephonyManager?)?.isNetworkRoaming ?: false
    }

    @JvmStatic
    fun initReflection() {
        synchronized(DeviceUtils::class.java) {
            if (reflectionInitialized) {
                return
            }
            reflectionInitialized = true
            val cls: Class<*>
            try {
                cls = Class.forName("android.os.SystemProperties")
            } catch (e: ClassNotFoundException) {
                return
            }
            try {
                getStringMethod = cls.getMethod("get", String::class.java)
                getStringMethod!!.isAccessible = true
            } catch (e: Exception) {
            }
            try {
                getStringWithDefaultMethod =
                    cls.getMethod("get", String::class.java, String::class.java)
                getStringWithDefaultMethod!!.isAccessible = true
            } catch (e: Exception) {
            }
            try {
                getIntMethod = cls.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
                getIntMethod!!.isAccessible = true
            } catch (e: Exception) {
            }
            try {
                cls.getMethod("getLong", String::class.java, Long::class.javaPrimitiveType).isAccessible =
                    true
            } catch (e: Exception) {
            }
            try {
                getBooleanMethod = cls.getMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType)
                getBooleanMethod!!.isAccessible = true
            } catch (e: Exception) {
            }
            try {
                cls.getMethod("set", String::class.java, String::class.java).isAccessible =
                    true
            } catch (e: Exception) {
            }
        }
    }

    @JvmStatic
    fun lerp(minimum: Float, maximum: Float, interpolation: Float): Float {
        return StringUtils.interpolate(maximum, minimum, interpolation, minimum)
    }

    @JvmStatic
    fun requireSegment(value: Any?): ListenerParam<*> {
        if (value !== ColorUtilsHelper.closedSentinel) {
            return value as ListenerParam<*>
        }
        throw IllegalStateException("Does not contain segment")
    }

    @JvmStatic
    fun dumpPermissions(app: BaseApp, packageName: String?): String {
        var permission: String
        val sb = StringBuilder()
        sb.append("permissions:\n")
        val permissions = PackageUtils2.getRequestedPermissions(app, packageName)
        if (permissions != null) {
            val pkgManager = app.applicationContext.packageManager
            for (perm in permissions) {
                val granted =
                    pkgManager.checkPermission(perm, packageName!!) == 0
                sb.append("  ")
                permission = perm
                if (permission.startsWith("android.permission.")) {
                    // 19 is the length of "android.permission.".
                    permission = permission.substring(19)
                }
                sb.append(permission)
                if (granted) {
                    sb.append(": granted")
                }
                sb.append('\n')
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun containsElement(array: Array<Any?>?, key: Any?): Boolean {
        if (array != null && array.isNotEmpty() && key != null) {
            for (e in array) {
                if (key == e) {
                    return true
                }
            }
            return false
        }
        return false
    }

    @JvmStatic
    fun createEmptyHolder(): ValueHolder<Any?> {
        return ValueHolder()
    }

    @JvmStatic
    fun toWrapperClass(classReference: KClass<*>): Class<*> {
        return classReference.javaObjectType
    }

    @JvmField
    var reflectionInitialized: Boolean = false

    @JvmField
    var getStringMethod: Method? = null

    @JvmField
    var getStringWithDefaultMethod: Method? = null

    @JvmField
    var getIntMethod: Method? = null

    @JvmField
    var getBooleanMethod: Method? = null

    @JvmField
    var cachedResult: Boolean? = null

    @JvmField
    var otherCachedResult: Boolean? = null

    @JvmStatic
    fun clamp(value: Float, minimum: Float, maximum: Float): Float {
        return when {
            value < minimum -> minimum
            value > maximum -> maximum
            else -> value
        }
    }

    @JvmStatic
    fun getIntProperty(key: String): Int {
        initReflection()
        val method = getIntMethod ?: return 0
        return try {
            method.invoke(null, key, 0) as Int? ?: 0
        } catch (e: Exception) {
            0
        }
    }

    @JvmStatic
    fun getStringProperty(key: String, default: String?): String? {
        initReflection()
        val method = getStringWithDefaultMethod ?: return default
        return try {
            method.invoke(null, key, default) as String?
        } catch (e: Exception) {
            default
        }
    }

    @JvmStatic
    fun roundToInt(value: Float): Int {
        return (if (value >= 0.0f) value + 0.5f else value - 0.5f).toInt()
    }

    @JvmStatic
    fun isTrue(cls: Boolean?): Boolean {
        return cls == true
    }

    @JvmStatic
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Looks up the activity manager reflectively and asks it to finish the activity with result
     * code 0, no result intent and false for the final flag. getDeclaredMethod searches only the
     * runtime class of the returned instance, not its superclasses. Lookup and invoke failures
     * propagate to the caller.
     */
    fun finishActivity(token: IBinder?) {
        val clazz = Class.forName("android.app.ActivityManagerNative")
        val getDefault = clazz.getDeclaredMethod("getDefault")
        val instance = getDefault.invoke(null)
        val finishActivityMethod = instance.javaClass.getDeclaredMethod("finishActivity", IBinder::class.java, Int::class.javaPrimitiveType, Intent::class.java, Boolean::class.javaPrimitiveType)
        finishActivityMethod.invoke(instance, token, 0, null, java.lang.Boolean.FALSE)
    }

    @JvmStatic
    fun asyncDefault(source: CoroutineScope, block: suspend CoroutineScope.() -> Any?): Deferred<Any?> {
        return source.async(block = block)
    }

    @JvmStatic
    fun ensureActive(context: CoroutineContext) {
        context.ensureActive()
    }

    @JvmStatic
    fun isActiveContext(context: CoroutineContext): Boolean {
        return context.isActive
    }

    /**
     * message.obj must be an IBinder or null. Any other type, or any finish failure, is swallowed.
     */
    override fun onArgMessage(message: Message) {
        try {
            finishActivity(message.obj as IBinder?)
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * Reads the token from a field named "token" declared directly on obj's class. A null obj, a
     * missing field or a non-IBinder value throws and is swallowed.
     */
    override fun onTokenMessage(message: Message) {
        try {
            val obj = message.obj
            val binderField = obj.javaClass.getDeclaredField("token")
            binderField.isAccessible = true
            val token = binderField.get(obj) as IBinder?
            finishActivity(token)
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * f is passed through unchanged to JsonPointParser.readPoint.
     */
    override fun getValue(source: JsonReader, f: Float): PointF {
        return JsonPointParser.readPoint(source, f)
    }

    /**
     * Behaves the same as onArgMessage: message.obj is taken as the binder token.
     */
    override fun onMessage(message: Message) {
        try {
            finishActivity(message.obj as IBinder?)
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * Behaves the same as onArgMessage: message.obj is taken as the binder token.
     */
    override fun onMessageReceived(message: Message) {
        try {
            finishActivity(message.obj as IBinder?)
        } catch (e: Throwable) {
            // ignore
        }
    }
}
