package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.lorsaza.gphone.ap.job.ScanWifiApsPeriodicWorker
import com.lorsaza.gphone.base.work.WorkManagerHelper
import com.lorsaza.gphone.base.work.WorkerTags
import java.util.concurrent.TimeUnit
import org.json.JSONObject

suspend fun scheduleWifiWork(mgr: WorkManager, context: Context) {
    val wifiWorker = WorkManagerHelper.getActiveWorkInfoForUniqueWork(mgr, "ScanWifiApsPeriodicWorker")
    var invMs = 0L
    // The tag is ":ind:" and then JSON; substring(5) drops those five characters.
    wifiWorker?.tags?.firstOrNull { it.startsWith(":ind:") }?.let {
        invMs = try {
            JSONObject(it.substring(5))
        } catch (ex: Throwable) {
            JSONObject()
        }.optLong("inv", 0L)
    }

    // a request with the same interval is already scheduled
    if (invMs == 15L * 60L * 1_000L) {
        AppLog.logInfo(context, "ScanWifiApsPeriodicWorker schedule work ignored as a request has been scheduled!")
        return
    }

    // The interval is written to input data and to the tag made from it, where the next call reads
    // inv.
    val jo = Data.Builder()
        .put(
            "inv", 15L * 60L * 1_000L
        )
        .build()

    val constraints = Constraints.Builder()
        .build()
    val scanWifiWorkBuilder = PeriodicWorkRequestBuilder<ScanWifiApsPeriodicWorker>(
        15L * 60L * 1_000L,
        TimeUnit.MILLISECONDS
    )
        .addTag("ScanWifiApsPeriodicWorker")
        .addTag(WorkerTags.fromData(jo))
        .setInputData(jo)
        .setConstraints(constraints)
    // Enqueued under the same unique name that the lookup above uses.
    WorkManagerHelper.enqueueUniquePeriodicWork(
        mgr, "ScanWifiApsPeriodicWorker",
        scanWifiWorkBuilder.build()
    )
    AppLog.logInfo(context, "ScanWifiApsPeriodicWorker scheduled(15m)")
}
