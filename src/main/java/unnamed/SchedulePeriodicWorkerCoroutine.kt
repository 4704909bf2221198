/*
 * Keeps GetCurLocationPeriodicWorker scheduled as unique periodic work at a 15-minute interval. It
 * leaves active work alone when that work's tagged data already holds this interval. Otherwise it
 * enqueues a new request through WorkManagerHelper.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.lorsaza.gphone.ap.job.GetCurLocationPeriodicWorker
import com.lorsaza.gphone.base.work.WorkManagerHelper
import com.lorsaza.gphone.base.work.WorkTags
import org.json.JSONObject
import java.util.concurrent.TimeUnit

suspend fun schedulePeriodicWorkerCoroutine(
    workManager: WorkManager,
    context: Context
) {
    // 900000 ms is 15 minutes, and the same value goes into the input data as inv so later calls
    // can compare it.
    val iv = 900000L
    val workInfo = WorkManagerHelper.getActiveWorkInfoForUniqueWork(workManager, "GetCurLocationPeriodicWorker")
    if (workInfo != null) {
        // The ":ind:" tag carries the input data of the scheduled work as JSON
        val jobsw = try {
            // first throws when no tag matches, and that case and bad JSON both fall back to an
            // empty object, whose inv defaults to 0 and so never matches.
            JSONObject(workInfo.tags.first { it.startsWith(":ind:") }
                .substring(5))
        } catch (e: Throwable) {
            JSONObject()
        }
        // Already scheduled with the same interval
        if (jobsw.optLong("inv", 0L) == iv) {
            return
        }
    }
    val data2 = workDataOf("inv" to iv)
    val req = PeriodicWorkRequestBuilder<GetCurLocationPeriodicWorker>(iv, TimeUnit.MILLISECONDS)
        .addTag("GetCurLocationPeriodicWorker")
        .addTag(WorkTags.wrapData(data2))
        .setInputData(data2)
        .setConstraints(Constraints.Builder()
            .build())
    WorkManagerHelper.enqueueUniquePeriodicWork(
        workManager,
        "GetCurLocationPeriodicWorker",
        req.build()
    )
}
