/*
 * Resume state for the suspended review request. On each resume, 譹 stores the incoming result,
 * sets the top bit of label, and re-enters blAppReviewManager.requestReview with this same object,
 * so that call continues from the saved label.
 */
package unnamed;

import androidx.annotation.NonNull;

@fme(c = "com.lorsaza.gphone.base.gplay.blAppReviewManager", f = "blAppReviewManager.kt", l = {255}, m = "_RequestReview")
public final class RequestReviewContinuation extends etf {
    public Object savedArg;
    public int label;
    public Object result;
    public final blAppReviewManager manager;

    public RequestReviewContinuation(blAppReviewManager manager, hlj<? super RequestReviewContinuation> $completion) {
        super((hlj) $completion);
        this.manager = manager;
    }

    @Override
    public final Object 譹(@NonNull Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return blAppReviewManager.requestReview(this.manager, this);
    }
}
