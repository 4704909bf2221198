/*
 * Dialog fragment with a switch that, while on, lets the user pick an icon drawable and a
 * background color. The dialog hands all three values back to the host activity. The four state
 * fields travel in one Bundle format: show() writes them as arguments, onCreate() reads saved
 * state or else the arguments, onSaveInstanceState() writes them back, and onCreateView() builds
 * the rows from them, so onCreate must run first. Every edit updates a field and its preview and
 * sets changed, and the values reach the activity only from onCancel.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public final class FieldColorDialog extends BaseDialogFragment2 implements ListItemHolder.ItemCallback, ListItemHolder.OnItemClickListener, PickIconDialog.OnIconSelectedListener, ColorPickerDialogFragment.ColorPickedListener {
    /**
     * Each Bundle key is the class name plus a short suffix, assigned in the static block below;
     * the same keys serve both the arguments and the saved state.
     */
    public static final String KEY_BG_COLOR;
    public static final String KEY_CHANGED;
    public static final String KEY_ENABLED;
    public static final String KEY_ICON_COLOR;
    /**
     * ARGB background color shown behind the icon; a picker result of -1 is replaced by the theme
     * primary color before it is stored here.
     */
    public int backgroundColor;
    public boolean changed;
    public IconFieldView iconPicker;
    public RiconCircleField backgroundPicker;
    /**
     * Despite its name, this holds a drawable resource id: it is passed to setImageResource and to
     * PickIconDialog.
     */
    public int iconColor;
    public NegateCondEditor notificationPicker;
    public boolean notificationEnabled;

    /**
     * Implemented by the host activity to receive the icon resource id, the switch state and the
     * background color, in that order.
     */
    public interface ColorListener {
        void onSelected(int i, boolean z, int i2);
    }

    static {
        String name = FieldColorDialog.class.getName();
        KEY_ENABLED = name.concat(".ss");
        KEY_ICON_COLOR = name.concat(".ir");
        KEY_BG_COLOR = name.concat(".bc");
        KEY_CHANGED = name.concat(".sc");
    }

    /**
     * Does nothing if a fragment tagged ku already exists, so repeated calls do not stack dialogs.
     * z, i and i2 become the initial switch state, icon id and background color. KEY_CHANGED is
     * left out, so changed starts false.
     */
    public static void show(FragmentActivity fragmentActivity, boolean z, int i, int i2) {
        FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
        if (supportFragmentManager.findFragmentByTag("ku") == null) {
            FieldColorDialog fieldColorDialog = new FieldColorDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_ENABLED, z);
            bundle.putInt(KEY_ICON_COLOR, i);
            bundle.putInt(KEY_BG_COLOR, i2);
            fieldColorDialog.setArguments(bundle);
            BaseDialogFragment.showIfActive(fragmentActivity, fieldColorDialog, supportFragmentManager, "ku");
        }
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Unchanged values are not reported, and an activity that does not implement ColorListener
        // receives nothing.
        if (changed) {
            FragmentActivity activity = getActivity();
            if (activity instanceof ColorListener) {
                ((ColorListener)activity).onSelected(iconColor, notificationEnabled, backgroundColor);
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saving changed as well keeps a pending edit reportable after the fragment is recreated,
        // because onCreate prefers this bundle to the arguments.
        bundle.putBoolean(KEY_ENABLED, this.notificationEnabled);
        bundle.putInt(KEY_ICON_COLOR, this.iconColor);
        bundle.putInt(KEY_BG_COLOR, this.backgroundColor);
        bundle.putBoolean(KEY_CHANGED, this.changed);
    }

    @Override
    public final void onItemChanged(ListItemHolder listItemHolder) {
        // Rows are compared by identity because this fragment listens to all of them; only the
        // switch row toggles state, and both pickers are enabled or greyed out to match it.
        if (listItemHolder == this.notificationPicker) {
            notificationEnabled = notificationPicker.switchView.isChecked();
            changed = true;
            iconPicker.setItemEnabled(this.notificationEnabled);
            backgroundPicker.setItemEnabled(this.notificationEnabled);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FragmentActivity requireActivity = requireActivity();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        LinearLayout linearLayout = new LinearLayout(requireActivity);
        linearLayout.setOrientation(1);
        View view = LayoutInflater.from(requireActivity).inflate(R.layout.field_section_text_view, (ViewGroup) linearLayout, false);
        View view2 = ViewFinder.findView(view, R.id.text);
        TextView textView = (TextView) view2;
        View view3 = ViewFinder.findView(view, R.id.summary);
        TextView textView2 = (TextView) view3;
        View view4 = ViewFinder.findView(view, R.id.top_divider);
        view4.setVisibility(0);
        linearLayout.addView(view);
        textView.setText(getString(R.string.fld_notification_title));
        view4.setVisibility(8);
        this.notificationPicker = new NegateCondEditor(requireActivity, viewLifecycleOwner, linearLayout);
        notificationPicker.setTitle(getString(R.string.fld_notification_title));
        notificationPicker.setSummary(getString(R.string.fld_notification_desc));
        notificationPicker.setListener(this);
        iconPicker = new IconFieldView(requireActivity, viewLifecycleOwner, linearLayout);
        iconPicker.setTitle(getString(R.string.fld_icon_title));
        iconPicker.setSummary(getString(R.string.fld_icon_desc));
        iconPicker.setClickListener(this);
        backgroundPicker = new RiconCircleField(requireActivity, viewLifecycleOwner, linearLayout);
        backgroundPicker.setTitle(getString(R.string.fld_background_title));
        backgroundPicker.setSummary(getString(R.string.fld_icon_bg_color_desc));
        backgroundPicker.setClickListener(this);
        // The icon id is drawn both in the icon row and inside the background preview, and
        // onIconSelected updates both places as well.
        iconPicker.iconResId = iconColor;
        iconPicker.iconView.setImageResource(iconColor);
        backgroundPicker.iconView.setImageResource(iconColor);
        int color = ColorUtilsHelper.withAlphaFraction(this.backgroundColor, 1.0f);
        backgroundPicker.color = color;
        backgroundPicker.bgView.setColorFilter(color);
        notificationPicker.setCheckedState(this.notificationEnabled);
        iconPicker.setItemEnabled(this.notificationEnabled);
        backgroundPicker.setItemEnabled(this.notificationEnabled);
        return (View)linearLayout;
    }

    @Override
    public final void onColorPicked(ColorPickerDialogFragment colorPickerDialogFragment, int color) {
        int i;
        // -1 is also opaque white as an ARGB int, so picking pure white yields color_light_primary
        // instead.
        if (color != -1) {
            i = color;
        } else {
            i = ContextCompat.getColor(getContext(), R.color.color_light_primary);
        }
        backgroundColor = i;
        changed = true;
        backgroundPicker.color = i;
        backgroundPicker.bgView.setColorFilter(i);
    }

    @Override
    public final void onItemClick2(ListItemHolder listItemHolder) {
        // The icon row opens PickIconDialog seeded with the current id, and the background row
        // opens the color picker under tag dlg_color_picker seeded with the current color. Their
        // results come back through onIconSelected and onColorPicked.
        if (listItemHolder == iconPicker) {
            PickIconDialog.show(this.iconColor, this);
        } else if (listItemHolder == backgroundPicker) {
            ColorPickerDialogFragment.showColorDialog(this, "dlg_color_picker", this.backgroundColor, false);
        }
    }

    @Override
    public final void onIconSelected(int i) {
        // 0 is never a valid resource id, so it counts as no selection and leaves both the state
        // and changed untouched.
        if (i == 0) {
            return;
        }
        iconColor = i;
        changed = true;
        iconPicker.iconResId = i;
        iconPicker.iconView.setImageResource(i);
        backgroundPicker.iconView.setImageResource(i);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Saved state takes precedence over the arguments. With neither available the dialog calls dismiss() and its
        // fields keep their defaults.
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle == null) {
            dismiss();
            return;
        }
        notificationEnabled = bundle.getBoolean(KEY_ENABLED);
        iconColor = bundle.getInt(KEY_ICON_COLOR);
        backgroundColor = bundle.getInt(KEY_BG_COLOR);
        changed = bundle.getBoolean(KEY_CHANGED, false);
    }
}
