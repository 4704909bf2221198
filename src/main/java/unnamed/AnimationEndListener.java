/*
 * Runs when a row's dismiss animation ends. Once the listener's shared pendingCount drops to zero,
 * it reports every queued dismissal to the callback in one batch and restores each dismissed view.
 * It reads and changes the listener's pendingCount and pendingDismissals. rowHeight is the height
 * each view's layout params are reset to.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import java.util.Collections;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int rowHeight;
    public final SwipeDismissTouchListener listener;

    public AnimationEndListener(final SwipeDismissTouchListener listener, final int rowHeight) {
        super();
        this.listener = listener;
        this.rowHeight = rowHeight;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // Every end event decrements the count, but only the last animation to finish sees zero,
        // so the earlier ones return without touching the queue.
        if (--listener.pendingCount == 0) {
            // No active animations, process all pending dismissals.
            Collections.sort(listener.pendingDismissals);

            // Positions are copied after sorting, so onDismiss receives them in the order the sort
            // left them.
            int[] dismissPositions = new int[listener.pendingDismissals.size()];
            for (int i = listener.pendingDismissals.size() - 1; i >= 0; i--) {
                dismissPositions[i] = listener.pendingDismissals.get(i).position;
            }
            listener.callback.onDismiss(dismissPositions);

            // Views are restored only after onDismiss has received the positions: full alpha, no
            // horizontal offset and the given row height.
            ViewGroup.LayoutParams lp;
            for (SwipeDismissTouchListener.PendingDismiss pendingDismiss : listener.pendingDismissals) {
                // Reset view presentation
                pendingDismiss.view.setAlpha(1f);
                pendingDismiss.view.setTranslationX(0);
                lp = pendingDismiss.view.getLayoutParams();
                lp.height = rowHeight;
                pendingDismiss.view.setLayoutParams(lp);
            }

            // Clearing the queue lets the next batch start empty.
            listener.pendingDismissals.clear();
        }
    }
}
