/*
 * Holds the suspended state of the review-launch call: the resume label, the last result and the
 * ReviewManager. When resumed, it stores the result, marks the label and re-enters
 * ReviewManager.launchReview with itself, so the call picks up from its saved point.
 */
package unnamed;

import com.google.android.play.core.review.ReviewManager;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.base.gplay.blAppReviewManager", f = "blAppReviewManager.kt", l = {255}, m = "_LaunchReview")
public final class LaunchReviewContinuation extends ReleasableSubscription {
    public int label;
    public Object result;
    public Object savedObject;
    public final ReviewManager reviewManager;

    public LaunchReviewContinuation(ReviewManager reviewManager, Continuation2<? super LaunchReviewContinuation> continuation) {
        super((Continuation2) continuation);
        this.reviewManager = reviewManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags the label, so the re-entered call knows it is resuming and not
        // starting afresh.
        this.label |= Integer.MIN_VALUE;
        return ReviewManager.launchReview(this.reviewManager, null, this);
    }
}
