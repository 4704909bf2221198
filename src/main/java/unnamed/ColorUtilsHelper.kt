package unnamed

import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.lorsaza.gphone.ap.main.CoreApp
import com.lorsaza.gphone.ap.wnd.PrefWnd
import com.lorsaza.gphone.aprofile.R
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd
import com.google.android.datatransport.Transformer
import com.google.android.gms.internal.play_billing.zzfv
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method
import java.security.MessageDigest
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

object ColorUtilsHelper : Transformer<Any, Any> {
    var appOpsChecked = false
    var checkOpMethod: Method? = null
    /**
     * Replaces the whole top byte, so alphaDecimal is meant to be 0..255; withAlpha(0xFF123456,
     * 0x80) gives 0x80123456.
     */
    @JvmStatic
    fun withAlpha(color: Int, alphaDecimal: Int): Int {
        return (color and 0x00FFFFFF) or (alphaDecimal shl 24)
    }

    @JvmStatic
    fun opModeFor(context: BaseApp, op: Int, uid: Int, packageName: String?): Int {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
            ?: return AppOpsManager.MODE_IGNORED
        // The flag is set before the lookup, so a failed lookup is never retried and later calls
        // skip reflection entirely.
        if (!appOpsChecked) {
            appOpsChecked = true
            if (!ReflectUtil.isSupported()) checkOpMethod = null else {
                try {
                    ReflectUtil.getHiddenMethod(
                        AppOpsManager::class.java, "checkOp",
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
                    )
                } catch (e: NoSuchMethodException) {
                }
                try {
                    checkOpMethod = ReflectUtil.getHiddenMethod(
                        AppOpsManager::class.java, "checkOpNoThrow",
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
                    )
                } catch (e: NoSuchMethodException) {
                    checkOpMethod = null
                }
            }
        }
        // Without a resolved method, or if the call throws, the result is MODE_ERRORED; only a
        // missing service gives MODE_IGNORED.
        var ret = AppOpsManager.MODE_ERRORED
        try {
            ret = checkOpMethod?.invoke(appOps, op, uid, packageName) as Int?
                ?: AppOpsManager.MODE_ERRORED
        } catch (ex: Exception) {
            // ignore
        }
        return ret
    }

    @JvmStatic
    fun isDarkColor(color: Int): Boolean {
        // Integer luma with 30/59/11 percent weights; pure red gives 7650/100 = 76, which counts
        // as dark, while white gives 255, which does not.
        return (30 * Color.red(color) + 59 * Color.green(color) + 11 * Color.blue(color)) / 100 <= 130
    }

    @JvmStatic
    fun checkRadix(radix: Int) {
        // 2..36 is the span of digits 0-9 plus letters a-z.
        if (radix !in 2..36) {
            throw IllegalArgumentException("radix $radix was not in valid range ${2..36}")
        }
    }

    var hsvScratch: FloatArray? = null
    var labScratch: DoubleArray? = null
    @JvmStatic
    fun <T> findSegment(
        start: ListenerParam<T>,
        targetId: Long,
        createNewSegment: (Long, ListenerParam<T>) -> ListenerParam<T>
    ) : Any {
        var current = start
        // Moves forward until a live node with id >= targetId is reached; a closed list returns
        // the sentinel instead.
        while (current.id < targetId || current.isRemoved()) {
            val next = LinkedNode.nextUpdater.get(current)
            if (next === closedSentinel) return closedSentinel
            var segment = next as ListenerParam<T>?
            if (segment == null) {
                segment = createNewSegment(current.id + 1, current)
                // link the new segment, or retry if another one got linked first
                var linked = false
                // If the compare-and-set loses, the loop stops once next is non-null and then
                // re-reads the winner's node from current.
                do {
                    if (LinkedNode.nextUpdater.compareAndSet(current, null, segment)) {
                        // Current may have been marked removed while it had no successor, so
                        // remove() is called again now that one exists.
                        if (current.isRemoved()) current.remove()
                        linked = true
                        break
                    }
                } while (LinkedNode.nextUpdater.get(current) == null)
                if (!linked) continue
            }
            current = segment
        }
        return current
    }
    /**
     * Locks the class because hsvScratch is shared across calls.
     */
    @JvmStatic
    fun scaleHsvValue(fraction: Float, color: Int): Int = synchronized(ColorUtilsHelper::class.java) {
        val array = hsvScratch ?: FloatArray(3).also{ hsvScratch = it }
        // The clamp means the colour always darkens: a value of 1.0 with fraction 0.5 becomes 0.5,
        // and even 1.0 becomes 0.95. Alpha is forced to 255.
        val factor = fraction.coerceIn(0.1f..0.95f)
        Color.colorToHSV(color, array)
        array[2] *= factor
        val rgbColor = Color.HSVToColor(array)
        Color.argb(255, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor))
    }

    @JvmStatic
    fun shadeColor(color: Int, fraction: Float): Int = synchronized(ColorUtilsHelper::class.java) {
        // Lightens in CIE Lab: L moves toward 100 by the clamped fraction. For example, L=50 with
        // 0.5 gives 75. Locks the class because labScratch is shared across calls.
        val fraction = fraction.coerceIn(0.1f..0.95f)
        val scratch = labScratch ?: DoubleArray(3).also { labScratch = it }
        ColorUtils.colorToLAB(color, scratch)
        val newL = scratch[0] / 100
        // L is capped at 99 so the result never becomes pure white.
        val result = max(0.0, min(0.9900000095367432, newL + (1 - newL) * fraction))
        scratch[0] = 100 * result
        val rgbColor = ColorUtils.LABToColor(scratch[0], scratch[1], scratch[2])
        // Alpha of the input is dropped; the result is always opaque.
        Color.argb(255, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor))
    }

    @JvmField
    val nullSentinel = Symbol("NULL")
    @JvmField
    val closedSentinel = Symbol("CLOSED")
    @JvmField
    val uninitializedSentinel = Symbol("UNINITIALIZED")
    override fun apply(arg: Any?): Any =
        (arg as zzfv<*, *>).zzh()

    @JvmStatic
    fun toHex(data: ByteArray?): String {
        // Null or empty input gives "", never null.
        if (data == null) return ""
        val hexDigits = "0123456789ABCDEF".toCharArray()
        val length = data.size
        if (length <= 0) return ""
        val sb = StringBuilder(2 * length)
        for (b in data) {
            // Upper-case, two digits per byte, high nibble first; byte -1 becomes "FF".
            sb.append(hexDigits[b.toInt() and 0xf0 shr 4]).append(hexDigits[b.toInt() and 0xf])
        }
        return sb.toString()
    }
    
    @JvmStatic
    fun createJob(): Job = Job(null)
    @JvmStatic
    fun sha1Hex(bytes: ByteArray?): String? {
        var out: String? = null
        // Null or empty input gives null.
        if (bytes != null && bytes.size > 0) {
            try {
                val shaDigest = MessageDigest.getInstance("SHA-1")
                out = toHex(shaDigest.digest(bytes))
            } catch (e: Exception) {
                // If the digest is unavailable, the result is the array hash zero-padded to 40
                // digits, not a SHA-1 value.
                out = String.format(Locale.US, "%040X", Arrays.hashCode(bytes))
            }
        }
        return out
    }

    @JvmStatic
    fun md5OfString(value: String?): String? {
        var result: String? = null
        // Null or empty strings give null; bytes come from UTF-8.
        if (value != null && value.isNotEmpty()) result = md5Hex(value.toByteArray())
        return result
    }

    @JvmStatic
    fun accentColor(context: Context): Int {
        // The theme attribute wins; the colour resource, picked by the system-colours preference,
        // is only the fallback.
        return ThemeAttrs2.resolveColor(context,
            R.attr.colorAccent,
            ContextCompat.getColor(context,
            if (PrefWnd.isSysColorsEnabled(context)
            ) R.color.color_sys_light_accent
            else R.color.color_light_accent))
    }

    @JvmStatic
    fun md5Hex(bytes: ByteArray?): String? {
        var result: String? = null
        if (bytes != null && bytes.size > 0) {
            try {
                val md5Digest = MessageDigest.getInstance("MD5")
                result = toHex(md5Digest.digest(bytes))
            } catch (e: Exception) {
                // Same fallback as sha1Hex, padded to 32 digits.
                result = String.format(Locale.US, "%032X", Arrays.hashCode(bytes))
            }
        }
        return result
    }

    @JvmStatic
    fun withAlphaFraction(color: Int, alphaFraction: Float): Int {
        // An out-of-range fraction returns the colour unchanged rather than clamping.
        if (alphaFraction < 0.0f || alphaFraction > 1.0f) {
            return color
        }
        // Rounds to nearest: 0.5 gives 127.5 + 0.5, which becomes 128.
        val alphaDecimal = (alphaFraction * 255.0f + 0.5).toInt()
        return (color and 0x00FFFFFF) or (alphaDecimal shl 24)
    }


    @JvmStatic
    fun primaryColor(context: Context): Int {
        return ThemeAttrs2.resolveColor(context, R.attr.colorPrimary, ContextCompat.getColor(context,
            if (PrefWnd.isSysColorsEnabled(context)
            ) R.color.color_sys_light_primary
            else R.color.color_light_primary))
    }

    @JvmStatic
    suspend fun consumeEachLoop(
        collector: FlowCollector<Any?>,
        channel: ReceiveChannel<Any?>,
        consume: Boolean
    ) {
        if (collector is ExceptionThrower) {
            // This collector carries a stored failure, which is thrown before any element is read.
            throw collector.error!!
        }

        try {
            val iterator = channel.iterator()
            while (iterator.hasNext()) {
                val element = iterator.next()
                collector.emit(element)
            }
        } catch (error: Throwable) {
            if (consume) {
                // cancel() needs a CancellationException, so any other error is wrapped with the
                // original kept as cause; the original error is still the one rethrown.
                val cause: CancellationException =
                    error as? CancellationException
                        ?: CancellationException("Channel was consumed, consumer had failed").also { it.initCause(error) }
                channel.cancel(cause)
            }

            throw error
        }

        if (consume) {
            channel.cancel(null)
        }

    }
    @JvmStatic
    fun shouldSkipCheck(context: BaseApp): Boolean {
        // Skips unless running on Android 10 or newer and the app checks pass.
        var shouldSkip = true
        if (DeviceInfoUtils.isAndroid10OrNewer()) {
            if (AppChecks.passes(context)) shouldSkip = false
        }

        return shouldSkip
    }

    @JvmStatic
    fun shareByEmail(wnd: blBaseGgFrgWnd, resultId: Int) {

        val random = CoreApp.random
        val mailTitle =
            wnd.getString(R.string.share_email_subject, (BaseApp.instance as CoreApp).displayName)
        val mailContent = wnd.getString(
            R.string.share_email_content,
            (BaseApp.instance as CoreApp).displayName,
            "https://play.google.com/store/apps/details?id=" + wnd.packageName)

        wnd.getString(
            R.string.app_invite_message,
            (BaseApp.instance as CoreApp).displayName)

        try {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTitle)
            emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                mailContent)
            emailIntent.type = "text/plain"
            wnd.startActivityForResult(
                Intent.createChooser(
                    emailIntent, wnd.getString(R.string.bl_menu_email)),
                resultId)
        } catch (e: ActivityNotFoundException) {
            // With no app to handle the send, a dialog is shown instead.
            val builder = AlertDialog.Builder(wnd)
            builder.setMessage(R.string.bl_no_email_app)
            builder.setPositiveButton(R.string.bl_close, null as DialogInterface.OnClickListener?)
            builder.show()
        }

        // Logged on both paths, including when no email app was found.
        Analytics.getAnalytics(wnd).logEvent(FirebaseAnalytics.Event.SHARE, null)

    }

    @JvmStatic
    fun handleCoroutineException(context: CoroutineContext, e: Throwable) {
        for (handler in ProviderRegistry.providers) {
            try {
                handler.handleException(context, e)
            } catch (t: Throwable) {
                // A handler that rethrows e itself is reported as is; any other failure is wrapped
                // with e attached as suppressed.
                val result = if (e === t) e else {
                    val result = RuntimeException("Exception while trying to handle coroutine exception", t)
                    DeviceUtils2.addSuppressedSafely(result, e)
                    result
                }
                val currentThread = Thread.currentThread()
                currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, result)
            }
        }
        try {
            DeviceUtils2.addSuppressedSafely(e, DiagnosticContextException(context))
        } catch (t: Throwable) {
        }
        // The thread's uncaught handler always receives e, even after every registered handler
        // ran.
        val currentThread = Thread.currentThread()
        currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, e)
    }

    @JvmStatic
    fun countChangedFiles(
        context: Context,
        writer: ConfigDataWriter,
        list: ArrayList<File>?
    ) : Int {

        if (list.isNullOrEmpty()) return 0

        var fileCount = 0
        val dataDir = context.filesDir.parentFile
        var lastModifiedAt : Long = Long.MIN_VALUE

        for (ii in list) {

            val file2 = ii

            var remotePath: String
            do {
                // do/while(false) allows break to fall back to the absolute path when either name
                // list is unavailable.
                val myFolder = if (dataDir == null || !dataDir.isDirectory) null else
                    FileUtils.getPathNames(dataDir)
                val changeFolder = if (null == myFolder) null else
                    FileUtils.getPathNames(file2)

                if (null == myFolder || null == changeFolder) {
                    remotePath = file2.absolutePath
                    break
                }

                val sb = StringBuilder()
                // Common trailing entries are dropped, each leftover dataDir entry becomes "..",
                // and the rest of the file's list is written from the last index down to 0. So
                // [a,x,r] against [f,b,a,x,r] gives "b/f".
                var bgnIndex = myFolder.size - 1
                var endIndex = changeFolder.size - 1
                // find the diff between 2 indexes of array
                while (bgnIndex >= 0 && endIndex >= 0 &&
                    myFolder[bgnIndex] == changeFolder[endIndex]) {
                    bgnIndex--; endIndex--
                }
                while (bgnIndex >= 0) { // still in folder myFolder, use ../
                    sb.append("..").append(File.separator)
                    bgnIndex--
                }
                while (endIndex >= 1) {
                    sb.append(changeFolder[endIndex]).append(File.separator)
                    endIndex--
                }
                if (endIndex >= 0) sb.append(changeFolder[endIndex])
                remotePath = sb.toString()

            } while (false)

            if (TextUtils.isEmpty(remotePath)) {
                continue
            }
            // Absolute paths and paths outside the data directory are not written.
            if (remotePath.startsWith("/") || remotePath.startsWith("..")) {
                continue
            }

            remotePath = "file#$remotePath"
            // The length is truncated to Int for the header.
            if (false == writer.writeHeader(file2.length().toInt(), remotePath)) {
                continue
            }

            var isFileChanged = false
            val buf = ByteArray(1024)
            var `is`: BufferedInputStream? = null
            try {
                `is` = BufferedInputStream(FileInputStream(file2))
                while (true) {
                    val bytesRead = `is`.read(buf, 0, buf.size)
                    if (bytesRead == -1) {
                        // A file counts only if it was read to the end; a writer refusal or a read
                        // error leaves it uncounted.
                        isFileChanged = true
                        break
                    }
                    if (false == writer.writeBytes(buf, bytesRead))
                        break
                }
            }
            catch (ex: Exception) {
                // skip files that cannot be read
            } finally {
                if (null != `is`) FileUtils.closeQuietly(`is`)
            }
            if (!isFileChanged) continue

            fileCount++

            val ts = file2.lastModified()
            if (lastModifiedAt < ts) lastModifiedAt = ts
        }

        return fileCount
    }

    @JvmStatic
    fun nullSafeCompare(
        node: Comparable<Any?>?,
        node2: Comparable<Any?>?
    ): Int {
        if (node === node2) return 0
        // Null sorts before any non-null value.
        return if (node == null) -1 else if (node2 == null) 1 else node.compareTo(node2)
    }

    @JvmStatic
    fun opModeName(mode: Int): String {
        return when (mode) {
            // These are the numeric values of the AppOpsManager MODE_* constants.
            0 -> "MODE_ALLOWED"
            1 -> "MODE_IGNORED"
            2 -> "MODE_ERRORED"
            3 -> "MODE_DEFAULT"
            else -> "UNKNOWN($mode)"
        }
    }

    @JvmStatic
    fun getLocalizedTimeFormat(context: ContextWrapper, locale: Locale): DateFormat {
        // Keeps the user's 12/24-hour pattern but formats its symbols, such as AM/PM, in the given
        // locale.
        val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
        if (timeFormat is SimpleDateFormat) {
            val pattern = timeFormat.toPattern()
            return SimpleDateFormat(pattern, locale)
        }
        return timeFormat
    }


    @JvmStatic
    fun waitUntilAllJobsHandled(filePath: JsonFileStore) {
        try {
            // Blocks the caller; failures are reported, not thrown.
            BlockingRunner.run(WaitAllJobsTask(filePath, null))
        } catch (ex: Throwable) {
            BaseApp.reportException("WaitUntilAllJobsHandled: " + filePath.getPath(), ex)
        }
    }
    // Carries the coroutine context as its message and no stack trace, so a handled exception
    // shows the context it failed in.
    private class DiagnosticContextException(private val context: CoroutineContext) : RuntimeException() {
        override fun getLocalizedMessage(): String = context.toString()

        override fun fillInStackTrace(): Throwable {
            stackTrace = arrayOf()
            return this
        }
    }

    @JvmStatic
    fun xorWithKey(base64EncodedString : String, key: String): String? {
        try {
            // Decode the input, then XOR it with the repeating key
            val bytes = base64EncodedString.toByteArray()
            val base64Decoded = Base64Utils.decode(bytes, bytes.size, Base64Utils.defaultOptions)
            val xored = ByteArray(base64Decoded.size)
            for (i in base64Decoded.indices) {
                // The key repeats: byte i uses key byte i % key length, so the key must be
                // non-empty.
                xored[i] = (base64Decoded[i].toInt() xor key.toByteArray().get(i % key.toByteArray().size).toInt()).toByte()
            }
            return String(xored)

        } catch (ex: Base64DecodeException) {
            // Only a decode failure yields null.
            return null
        }

    }
}
