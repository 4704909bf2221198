/*
 * ContextualDialog subclass whose only change is returning an empty ad unit id.
 */
package unnamed;

import android.content.Context;

public final class EmptyTitleWidget extends ContextualDialog {
    public EmptyTitleWidget(Context context, boolean wrapContent, ViewPopulator populator) {
        super(context, wrapContent, populator);
    }

    @Override
    public final String getAdUnitId() {
        return "";
    }
}
