/*
 * A field row that shows an image icon on its right, tinted with the app accent color, and keeps
 * the icon's enabled state in step with the row.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public final class IconFieldView extends FieldView {

    public final ImageView iconView;
    public int accentColor;
    // resource id of the icon shown in iconView
    public int iconResId;

    /**
     * The icon view is inflated before the drag handle is hidden.
     */
    public IconFieldView(FragmentActivity context, LifecycleOwner lifecycleOwner, LinearLayout linearLayout) {
        super(context, lifecycleOwner, linearLayout, true);
        this.iconView = (ImageView) inflateRightIcon(R.layout.field_ricon_image_view);
        hideDragHandle();
        int color = ColorUtilsHelper.accentColor(context);
        // SRC_IN keeps the icon's shape but replaces all of its colors with the accent color.
        this.iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public final void setItemEnabled(boolean enabled) {
        super.setItemEnabled(enabled);
        // The icon follows the row's enabled state so both look the same.
        this.iconView.setEnabled(enabled);
    }
}
