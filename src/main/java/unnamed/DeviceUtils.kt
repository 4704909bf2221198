package unnamed

import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.os.Message
import android.telephony.TelephonyManager
import androidx.core.util.Pair
import com.lorsaza.gphone.ap.main.CoreApp
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.LockSupport

object DeviceUtils : ValueGetter, MessageHandler {
    @JvmField
    val UNDEFINED_MARKER = ExceptionThrower(6, "UNDEFINED")

    @JvmField
    val REUSABLE_CLAIMED_MARKER = ExceptionThrower(6, "REUSABLE_CLAIMED")

    @JvmStatic
    fun resumeCancellableWith(continuation: Continuation2<Any?>, result: Any?, onCancellation: Transform<Throwable, Unit>?) {
        if (continuation is ContinuationState<*>) {
            val stateMachine = (continuation as ContinuationState<Any?>?)!!
            val exceptionOrNull = CoroutineResult.exceptionOrNull(result)
            val resultData = if (exceptionOrNull == null) {
                if (onCancellation != null) CompletedWithCancellation(
                    result,
                    onCancellation
                ) else result
            } else {
                HandledThrowable(exceptionOrNull, false)
            }
            val parent = stateMachine.continuation
            parent.getContext()
            val accessSize = stateMachine.waiter
            // When dispatch is needed, the result is parked in pendingState with label 1 and
            // handed to the dispatcher rather than resumed on this thread.
            if (accessSize.isDispatchNeeded()) {
                stateMachine.pendingState = resultData
                stateMachine.label = 1
                accessSize.dispatchCore(parent.getContext(), stateMachine)
                return
            }
            val createWithTags = RunnerHolder.get()
            // When the runner reports hasStrongRef, the continuation is queued on it instead of
            // being resumed inline.
            if (createWithTags.hasStrongRef()) {
                stateMachine.pendingState = resultData
                stateMachine.label = 1
                createWithTags.enqueueTask(stateMachine)
                return
            }
            // Every path below releases this reference, in both the normal and the exception case.
            createWithTags.acquireRef(true)
            try {
                val job = parent.getContext()[CoroutineJob.Key.INSTANCE]
                // A job that is no longer active turns the resume into a failure with its
                // cancellation exception. The original result first goes to cancelCompletedResult.
                if (job != null && !job.isActive()) {
                    val cancellationException = job.getCancellationException()
                    stateMachine.cancelCompletedResult(
                        resultData,
                        cancellationException
                    )
                    stateMachine.resumeWith(CoroutineResult.Failure(cancellationException))
                } else {
                    val threadContextElements =
                        stateMachine.value
                    val ctx: TaskContext = parent.getContext()
                    val oldValue =
                        ThreadContextUtils.updateThreadContext(ctx, threadContextElements)
                    // The completion is only built when thread context elements were installed.
                    // The finally restores them unless that completion says not to.
                    val completion = if (oldValue !== ThreadContextUtils.NO_ELEMENTS) {
                        ContextUtils.updateUndispatchedCompletion(parent, ctx, oldValue)
                    } else {
                        null
                    }
                    try {
                        parent.resumeWith(result)
                    } finally {
                        if (completion == null || completion.clearThreadContext()) {
                            ThreadContextUtils.restoreThreadContext(ctx, oldValue)
                        }
                    }
                }
                // Tasks queued during the resume are drained before the reference is released.
                do {
                } while (createWithTags.runNextTask())
                createWithTags.releaseRef(true)
                return
            } catch (th: Throwable) {
                try {
                    stateMachine.handleException(th, null)
                } finally {
                    createWithTags.releaseRef(true)
                }
                return
            }
        }
        // Continuations that aren't a ContinuationState are resumed directly, without dispatch or
        // cancellation checks.
        continuation.resumeWith(result)
    }

    @JvmStatic
    fun isKeyguardLocked2(context: Context): Boolean {
        val systemService = context.getSystemService("keyguard")
        if (systemService is KeyguardManager) {
            // API 28 and newer use isKeyguardLocked; older releases use
            // inKeyguardRestrictedInputMode. A missing service or one of another type counts as
            // unlocked.
            return if (SdkChecks.isAndroid9OrNewer()) {
                systemService.isKeyguardLocked
            } else {
                systemService.inKeyguardRestrictedInputMode()
            }
        }
        return false
    }

    @JvmStatic
    fun inverseLerp(begin: Float, end: Float, value: Float): Float {
        // e.g. begin 10, end 20, value 15 gives 0.5. Equal bounds divide by zero in floats, giving
        // Infinity or NaN rather than throwing.
        return (value - begin) / (end - begin)
    }

    @JvmStatic
    fun runBlocking(block: SuspendBlock): Any? {
        return runBlockingWithContext(EmptyContext2.INSTANCE, block)
    }

    @JvmStatic
    fun getBooleanProperty(key: String): Boolean {
        initReflection()
        // Returns false when the method couldn't be found, when invoke throws, or when it yields
        // null.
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
    fun invokeSuspendBlock(scope: ValueCollector, block: TriFunction<ValueCollector, Throwable?, Continuation2<Any?>, Any?>, error: Throwable?, continuation: Continuation2<Any?>): Any? {
        val continuation2: SafeInvokeContinuation<Any?>
        // a reused continuation carries a marker bit in its label
        if (continuation is SafeInvokeContinuation<*> && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation2 = continuation as SafeInvokeContinuation<Any?>
            // Clearing the marker bit recovers the real state, e.g. a label of Int.MIN_VALUE + 1
            // becomes 1.
            continuation2.label -= Int.MIN_VALUE
        } else {
            continuation2 = SafeInvokeContinuation(continuation)
        }
        val result = continuation2.result
        val coroutineSuspended = SuspensionState.COROUTINE_SUSPENDED
        var cause = error
        var failure: Throwable
        when (continuation2.label) {
            0 -> {
                ResultChecks.throwIfError(result)
                try {
                    continuation2.exception = error
                    // The label is set before invoking, so a later resume lands in branch 1 with
                    // the saved error.
                    continuation2.label = 1
                    if (block.invoke(scope, error, continuation2) === coroutineSuspended) {
                        return coroutineSuspended
                    }
                    return UnitValue.INSTANCE
                } catch (e: Throwable) {
                    failure = e
                }
            }
            1 -> {
                cause = continuation2.exception
                try {
                    ResultChecks.throwIfError(result)
                    return UnitValue.INSTANCE
                } catch (e: Throwable) {
                    failure = e
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // The incoming error is attached to a different failure as suppressed so it isn't lost.
        // The same instance is skipped so a throwable is never attached to itself.
        if (cause != null && cause !== failure) {
            CoroutineHelpers.addSuppressedError(failure, cause)
        }
        throw failure
    }

    @JvmStatic
    fun runBlockingWithContext(
        context: TaskContext,
        block: SuspendBlock
    ): Any? {
        val currentThread = Thread.currentThread()
        val interceptor = context[ContextInterceptor.Key.INSTANCE]
        val eventLoop: RefCountedRunner?
        var newContext: TaskContext
        // Without an interceptor, the holder's runner is added to the context. With one, only the
        // runner already current on this thread is used, and that may be null.
        if (interceptor == null) {
            eventLoop = RunnerHolder.get()
            newContext =
                ContextUtils.mergeContexts(EmptyContext2.INSTANCE, context.plus(eventLoop), true)
            val localCodec = DefaultSettings.defaultCodec
            // The default codec is added only when the merged context still has no interceptor.
            if (newContext !== localCodec && newContext[ContextInterceptor.Key.INSTANCE] == null) {
                newContext = newContext.plus(localCodec)
            }
        } else {
            eventLoop = RunnerHolder.current.get()
            newContext = ContextUtils.mergeContexts(EmptyContext2.INSTANCE, context, true)
            val localCodec = DefaultSettings.defaultCodec
            if (newContext !== localCodec && newContext[ContextInterceptor.Key.INSTANCE] == null) {
                newContext = newContext.plus(localCodec)
            }
        }
        val coroutine = UnparkingContinuation<Any?>(newContext, currentThread, eventLoop)
        coroutine.startCoroutineMode(StartMode.DEFAULT, coroutine, block)
        val loop = coroutine.eventLoop
        loop?.acquireRef(false)
        try {
            while (true) {
                // An interrupt cancels the coroutine and is rethrown to the caller.
                if (Thread.interrupted()) {
                    val intException = InterruptedException()
                    coroutine.cancelWithException(intException)
                    throw intException
                }
                val parkNanos = loop?.nextDelayMillis() ?: Long.MAX_VALUE
                // Completion is checked before parking, so a finished coroutine never parks. With
                // no loop the wait is Long.MAX_VALUE and ends only on unpark or interrupt.
                if (coroutine.isCompleted()) {
                    break
                }
                LockSupport.parkNanos(coroutine, parkNanos)
            }
        } finally {
            loop?.releaseRef(false)
        }
        // A HandledThrowable result is rethrown as its cause; any other value is returned.
        val takeState = StateUtils.takeResult(coroutine.getResult())
        val handled = takeState as? HandledThrowable
        if (handled == null) {
            return takeState
        }
        throw handled.cause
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
    fun completeIfUnused(wrapper: OrderedSetWrapper): OrderedSetWrapper {
        val set = wrapper.map
        set.cancel()
        set.closed = true
        // The set is cancelled and closed either way; an empty one is replaced by the shared EMPTY
        // instance.
        return if (set.length > 0) wrapper else OrderedSetWrapper.EMPTY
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
        source: SourceProvider,
        context: TaskContext,
        start: StartMode,
        block: SuspendBlock
    ): ErrorLoggingTask {
        val newContext = ContextUtils.newCoroutineContext(source, context)
        // LAZY start uses a SuspendingRunner holding the block, so work begins only when it is
        // started later.
        val task: ErrorLoggingTask = if (start == StartMode.LAZY) SuspendingRunner(
            newContext,
            block
        ) else ErrorLoggingTask(newContext, true)
        task.startCoroutineMode(start, task, block)
        return task
    }

    @JvmStatic
    fun withContextCompat(continuation: Continuation2<Any?>, context: TaskContext, block: SuspendBlock): Any? {
        val oldContext = continuation.getContext()
        // The fold reports whether any element of the added context needs copying. If none does, a
        // plain plus is enough; otherwise the contexts are merged.
        val z: Boolean = context.fold(
                java.lang.Boolean.FALSE,
                ContextFolds.COPYABLE_CHECK
        ) as Boolean
        val newContext = if (!z) oldContext!!.plus(context) else ContextUtils.mergeContexts(oldContext, context, false)
        ensureActive(newContext)
        // An unchanged context needs no switch or dispatch, so the block starts undispatched in
        // place.
        if (newContext === oldContext) {
            val resumable = ResumableContinuation<Any?>(continuation, newContext)
            return CoroutineHelpers.startUndispatchedOrReturn(resumable, resumable, block)
        }
        // A different dispatcher forces a real dispatch. The state field reads 0 while undecided,
        // 1 once the caller has suspended and 2 once the block has already finished.
        if (newContext[ContextInterceptor.Key.INSTANCE] != oldContext[ContextInterceptor.Key.INSTANCE]) {
            val resumeOnce = ResumeOnceContinuation<Any?>(continuation, newContext)
            CancellableStarter.startCancellable(block, resumeOnce, resumeOnce)
            while (true) {
                val stateUpdater =
                    ResumeOnceContinuation.STATE_UPDATER
                val state = stateUpdater.get(resumeOnce)
                if (state != 0) {
                    // A state of 2 here means the block completed synchronously, so its result is
                    // returned at once instead of suspending.
                    if (state != 2) {
                        throw IllegalStateException("Already suspended")
                    }
                    val any = StateUtils.takeResult(resumeOnce.getResult())
                    return if (any is HandledThrowable) {
                        val throwable = any.cause
                        throw throwable
                    } else {
                        any
                    }
                }
                // Winning 0→1 means the block is still running, so the caller suspends. Losing
                // means the state changed meanwhile, and the loop reads it again.
                if (stateUpdater.compareAndSet(resumeOnce, 0, 1)) {
                    return SuspensionState.COROUTINE_SUSPENDED
                }
            }
        }
        // Same dispatcher but other elements differ: the block runs undispatched with this
        // thread's context switched over, and the finally restores it.
        val threadState = ThreadContextState<Any?>(
            continuation,
            newContext
        )
        val context2 = threadState.savedContext
        val oldValue =
            ThreadContextUtils.updateThreadContext(context2, null)
        try {
            return CoroutineHelpers.startUndispatchedOrReturn(threadState, threadState, block)
        } finally {
            ThreadContextUtils.restoreThreadContext(context2, oldValue)
        }
    }

    @JvmStatic
    fun asyncWithDefaults(
        source: SourceProvider,
        context: TaskContext?,
        start: StartMode?,
        block: SuspendBlock,
        mask: Int
    ): ErrorLoggingTask {
        // Bit 1 of mask selects the empty context and bit 2 selects DEFAULT start. With mask 3,
        // both context and start are ignored and may be null.
        return asyncWithContext(
            source,
            if ((mask and 1) != 0) EmptyContext2.INSTANCE else context!!,
            if ((mask and 2) != 0) StartMode.DEFAULT else start!!,
            block
        )
    }

    @JvmStatic
    fun initAndFetchRemoteConfig(): RemoteConfigWrapper {
        val wrapper = RemoteConfigWrapper.Holder.INSTANCE
        val initialized = wrapper.initialized
        if (initialized) {
            return wrapper
        }
        // Without a config instance the wrapper is returned as is, still uninitialized.
        val myRemoteConfig: FirebaseRemoteConfig = wrapper.config ?: return wrapper
        try {
            if (initialized) {
                val task: Task<ConfigContainer> = myRemoteConfig.纇.ڪ()
                val task1: Task<ConfigContainer> = myRemoteConfig.齯.ڪ()
                val task2 = Tasks.鷕(task, task1)
                task2.襴(
                    myRemoteConfig.灕,
                    ConfigFetchListener(myRemoteConfig, task, task1, 2)
                )
            } else {
                // The flag is set before the calls, so a call that throws is reported once and not
                // retried, because later calls return early.
                wrapper.initialized = true
                myRemoteConfig.纇()
                myRemoteConfig.蘠()
            }
        } catch (e: Throwable) {
            BaseApp.reportException("InitAndFetch", e)
        }
        return wrapper
    }

    @JvmStatic
    fun cancelJob(context: TaskContext, e: CancellationException?) {
        val job = context[CoroutineJob.Key.INSTANCE]
        job?.cancel(e)
    }

    @JvmStatic
    fun isPackageInstalled(packageName: String): Boolean {
        val packageManager = (BaseApp.getInstance() as CoreApp).packageManager
        return try {
            // getApplicationInfo throws when the package is absent, which is reported as false.
            packageManager.getApplicationInfo(packageName, 0) != null
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isRoaming(context: Context): Boolean {
        // A missing telephony service counts as not roaming.
        return (context.getSystemService("phone") as TelephonyManager?)?.isNetworkRoaming ?: false
    }

    @JvmStatic
    fun initReflection() {
        // Lookup runs once under the class lock. The flag is set first, so a missing class or
        // method is never searched for again and the getters fall back to their defaults.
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
    fun requireSegment(value: Any?): ListenerParam {
        // The closed sentinel marks the absence of a segment, and that case throws.
        if (value !== ColorUtilsHelper.closedSentinel) {
            return value as ListenerParam
        }
        throw IllegalStateException("Does not contain segment")
    }

    @JvmStatic
    fun dumpPermissions(app: BaseApp, packageName: String?): String {
        var permission: String
        val sb = StringBuilder()
        sb.append("permissions:\n")
        val permissions = PackageUtils2.getRequestedPermissions(app, packageName)
        // With no requested permissions, only the header line is returned.
        if (permissions != null) {
            val pkgManager = app.applicationContext.packageManager
            for (perm in permissions) {
                val granted =
                    pkgManager.checkPermission(perm, packageName) == 0
                sb.append("  ")
                permission = perm
                // The 19-character prefix "android.permission." is stripped, e.g.
                // "android.permission.CAMERA" prints as "CAMERA". A result of 0 from
                // checkPermission is PERMISSION_GRANTED.
                if (permission.startsWith("android.permission.")) {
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
        // A null or empty array, or a null key, gives false, so a null entry is never matched.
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
    fun createEmptyHolder(): ValueHolder {
        return ValueHolder(null)
    }

    @JvmStatic
    fun toWrapperClass(classReference: ClassReference): Class<*> {
        val cls = (classReference as DirectCall).getTargetClass()
        if (!cls.isPrimitive()) {
            return cls
        }
        // Primitive types map to their boxed classes; void maps to Void.
        return when (cls.getName()) {
            "byte" -> Byte::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> cls
        }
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
        // A NaN value fails both comparisons and is returned unchanged.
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
            // 0 stands for a missing method, a failed call or a null result.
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
            // A null returned by the call is passed through; default is used only when the method
            // is missing or throws.
            method.invoke(null, key, default) as String?
        } catch (e: Exception) {
            default
        }
    }

    @JvmStatic
    fun roundToInt(value: Float): Int {
        // Rounds halves away from zero, since toInt truncates toward zero: 2.5 → 3, -2.5 → -3, 2.4
        // → 2.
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
     * Calls finishActivity through reflection with result code 0 and no result intent. Reflection
     * failures propagate to the caller.
     */
    fun finishActivity(token: IBinder?) {
        val clazz = Class.forName("android.app.ActivityManagerNative")
        val getDefault = clazz.getDeclaredMethod("getDefault")
        val instance = getDefault.invoke(null)
        val finishActivityMethod = instance.javaClass.getDeclaredMethod("finishActivity", IBinder::class.java, Int::class.javaPrimitiveType, Intent::class.java, Boolean::class.javaPrimitiveType)
        finishActivityMethod.invoke(instance, token, 0, null, java.lang.Boolean.FALSE)
    }

    @JvmStatic
    fun asyncDefault(source: CoroutineScopeHolder, block: SuspendBlock): ScopedTask<Any?> {
        val newContext = ContextUtils.newCoroutineContext(source, EmptyContext2.INSTANCE)
        val holder = ScopedTask<Any?>(newContext, true)
        holder.startCoroutineMode(StartMode.DEFAULT, holder, block)
        return holder
    }

    @JvmStatic
    fun ensureActive(context: TaskContext) {
        val job = context[CoroutineJob.Key.INSTANCE]
        if (job != null && !job.isActive()) {
            // Throws the job's own cancellation exception, so callers see why it stopped.
            throw job.getCancellationException()
        }
    }

    @JvmStatic
    fun isActiveContext(context: TaskContext): Boolean {
        val job = context[CoroutineJob.Key.INSTANCE]
        // A context without a job counts as active.
        return job?.isActive() ?: true
    }

    /**
     * Every failure, including reflection errors, is swallowed so message handling continues.
     */
    override fun handleFinishActivity(message: Message) {
        try {
            finishActivity(message.obj as IBinder?)
        } catch (e: Throwable) {
            // ignore
        }
    }

    override fun handleFinishActivityToken(message: Message) {
        try {
            val obj = message.obj
            // The binder is read from a private field named "token" on the message object.
            val binderField = obj.javaClass.getDeclaredField("token")
            binderField.isAccessible = true
            val token = binderField.get(obj) as IBinder?
            finishActivity(token)
        } catch (e: Throwable) {
            // ignore
        }
    }

    override fun getValue(source: JsonSource, f: Float): Any? {
        return JsonPointParser.readPoint(source, f)
    }

    override fun onMessageFinishActivity(message: Message) {
        try {
            finishActivity(message.obj as IBinder?)
        } catch (e: Throwable) {
            // ignore
        }
    }

    override fun onMessageFinish(message: Message) {
        try {
            finishActivity(message.obj as IBinder?)
        } catch (e: Throwable) {
            // ignore
        }
    }
}
