/*
 * Toolbar that widens its action menu: any ActionMenuView added through addView(View,
 * LayoutParams) gets width -1, MATCH_PARENT, before the normal add.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public final class WidthFixingToolbar extends Toolbar {
    protected WidthFixingToolbar(Context context) {
        super(context, null);
    }

    @Override
    public final void addView(View view, ViewGroup.LayoutParams layoutParams) {
        if (view instanceof ActionMenuView) {
            // This changes the caller's LayoutParams object itself, not a copy.
            layoutParams.width = -1;
        }
        super.addView(view, layoutParams);
    }
}
