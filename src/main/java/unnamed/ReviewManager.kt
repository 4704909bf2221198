package unnamed

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.tasks.await
import com.google.android.play.core.review.ReviewManager as PlayReviewManager

/** The app's Play review manager: fetches the review info ahead of need and keeps it for the review flow. */
object ReviewManager {
    @JvmField var reviewInfo: ReviewInfo? = null
    @JvmField var inProgress = false
    val instance: PlayReviewManager by lazy { ReviewManagerFactory.create(BaseApp.getInstance()) }

    suspend fun requestReviewInfo(manager: PlayReviewManager) {
        inProgress = true
        try {
            reviewInfo = manager.requestReviewFlow().await()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            // No Play Store to ask, or no review to offer: no info is kept.
        } finally {
            inProgress = false
        }
    }
}
