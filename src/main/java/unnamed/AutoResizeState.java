/*
 * Pairs a blAutoResizeTextView with its own RectF, which starts with all four edges at zero.
 */
package unnamed;

import android.graphics.RectF;

import com.lorsaza.gphone.base.gab.widget.blAutoResizeTextView;

public final class AutoResizeState {
    public final RectF bounds;
    public final blAutoResizeTextView textView;

    public AutoResizeState(blAutoResizeTextView textView) {
        this.textView = textView;
        bounds = new RectF();
    }
}
