/*
 * Like IconBgColorField, but the right icon also holds a switch, and setChecked drives both the
 * switch and the enabled state of the icon box. The switch is not clickable itself, so taps land
 * on the row instead. A transition name can be put on the icon box through setTransitionName.
 */
package com.lorsaza.gphone.ap.field;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.appcompat.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsaza.gphone.aprofile.R;

import unnamed.ViewFinder;

public final class IconBgColorWithSwitchField extends BaseTextViewField {

    private ViewGroup iconBox;
    private int bgColor;
    private ImageView bgImage, iconImage;
    private int iconRes;
    private SwitchCompat switchView;

    public IconBgColorWithSwitchField(Context context, ViewGroup parent) {
        super(context, parent, true);
        hideDragHandler();

        final ViewGroup iconContainer = inflateRightIcon(R.layout.field_ricon_circle_icon_with_switch);
        iconBox = ViewFinder.findView(iconContainer, R.id.icon_box);
        bgImage = ViewFinder.findView(iconContainer, R.id.bg);
        iconImage = ViewFinder.findView(iconContainer, androidx.core.R.id.icon);
        switchView = ViewFinder.findView(iconContainer, R.id.onoff);
        // Not clickable, so the switch changes only through setChecked.
        switchView.setClickable(false);

        bgImage.setColorFilter(bgColor);
        iconImage.setImageResource(R.drawable.ic_action_normal);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // iconBox is left alone here; its enabled state comes only from setChecked.
        super.setEnabled(enabled);
        iconImage.setEnabled(enabled);
        bgImage.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    public final void setIconRes(int res) {
        iconRes = res;
        iconImage.setImageResource(res);
    }

    public final void setBgColor(int color) {
        bgColor = color;
        bgImage.setColorFilter(color);
    }

    public final void setChecked(boolean on) {
        switchView.setChecked(on);
        // The icon box's enabled state follows the switch, independently of setEnabled.
        iconBox.setEnabled(on);
    }

    public final void setTransitionName(String tn) {
        ViewCompat.setTransitionName(iconBox, tn);
    }
}
