/*
 * A field card holder whose right side holds a circular icon with an on/off switch. The
 * constructor inflates that layout into the card and looks up the icon box, background, icon and
 * switch views. It hides the drag handle, stops the switch from taking clicks itself, tints the
 * background with tintColor, and sets the default action icon.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public final class SwitchFieldViewHolder extends FieldView {

    public int tintColor;
    @NonNull public final ViewGroup iconBox;
    @NonNull public final ImageView background;
    @NonNull public final ImageView icon;
    @NonNull public final SwitchCompat onOffSwitch;

    public SwitchFieldViewHolder(
            @NonNull Context context, @NonNull LifecycleOwner lifecycleOwner,
            @NonNull LinearLayout cardView) {
        super(context, lifecycleOwner, cardView, true);
        // All four views are looked up inside this inflated group, so the layout must contain
        // icon_box, bg, icon and onoff.
        @SuppressLint("InflateParams") ViewGroup vg = (ViewGroup) inflateRightIcon(R.layout.field_ricon_circle_icon_with_switch);
        iconBox = ViewFinder.findView(vg, R.id.icon_box);
        background = ViewFinder.findView(vg, R.id.bg);
        icon = ViewFinder.findView(vg, R.id.icon);
        onOffSwitch = ViewFinder.findView(vg, R.id.onoff);

        hideDragHandle();
        // The switch only displays state; with clicking off, it does not toggle on its own when
        // tapped.
        onOffSwitch.setClickable(false);

        background.setColorFilter(tintColor);
        icon.setImageResource(R.drawable.ic_action_normal);
    }
}
