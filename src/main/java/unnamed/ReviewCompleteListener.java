/*
 * Task completion handler that clears ReviewManager.inProgress and resumes a Boolean continuation:
 * true only when the continuation's context is still active and the task succeeded, in which case
 * the ReviewInfo result is stored in ReviewManager.reviewInfo before resuming.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

public final class ReviewCompleteListener<TResult> implements OnCompleteListener {
    public final CancellableContinuation<Boolean> callback;

    public ReviewCompleteListener(SuspendContinuation callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        // An inactive context resumes with false without looking at the task, so its result is
        // dropped.
        if (!DeviceUtils.isActiveContext(callback.getContext())) {
            ReviewManager.inProgress = false;
            callback.resumeWith(Boolean.FALSE);
        } else {
            if (task.isSuccessful()) {
                ReviewManager instance = ReviewManager.INSTANCE;
                // keep the review info for launching the review flow
                ReviewManager.reviewInfo = (ReviewInfo) task.getResult();
                ReviewManager.inProgress = false;
                callback.resumeWith(Boolean.TRUE);
            } else {
                ReviewManager.inProgress = false;
                callback.resumeWith(Boolean.FALSE);
            }
        }
    }
}
