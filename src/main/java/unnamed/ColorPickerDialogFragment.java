/*
 * Dialog for choosing a color with a picker view, a hex text field and two panels: one shows the
 * starting color and one shows the current color. showColorDialog builds it for an activity or
 * fragment host and passes the start color and the alpha flag as arguments. onCreateDialog wires
 * the pieces so each picker change flows through onColorChanged to the panel and the text, and
 * each hex edit flows back into the picker. OK hands the picker's color to the target fragment, or
 * else to the activity, which must implement ColorPickedListener. The working color survives
 * recreation through STATE_COLOR.
 */
package unnamed;

import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

public class ColorPickerDialogFragment extends DialogHelper implements ColorPickerView.OnColorChangedListener {
    /**
     * Callback the host implements; the button handlers cast the target fragment or activity to
     * this type, so a host that lacks it makes that cast throw.
     */
    public interface ColorPickedListener {
        void onColorPicked(ColorPickerDialogFragment frag, int color);
    }

    /**
     * Argument keys are prefixed with the class name so they stay distinct from other bundle
     * entries; STATE_COLOR uses the same scheme for saved state.
     */
    public static final String ARG_INITIAL_COLOR = ColorPickerDialogFragment.class.getName() + ".oc";
    public static final String ARG_ALPHA_VISIBLE = ColorPickerDialogFragment.class.getName() + ".sab";

    public static final String STATE_COLOR = ColorPickerDialogFragment.class.getName() + ".nc";

    /**
     * Assigned in onCreateDialog and read later by the text watcher, onColorChanged and
     * onSaveInstanceState.
     */
    public ColorPickerView colorPicker;
    public ColorPanelView newColorPanel;
    public EditText hexInput;

    /**
     * Shows the dialog under tag for host, which must be a FragmentActivity or a Fragment; any
     * other host does nothing. If the chosen fragment manager already holds that tag, the call
     * returns early, so repeated calls show one dialog.
     */
    public static void showColorDialog(Object host, String tag, int initialColor, boolean showAlpha) {
        Fragment fragment = null;
        FragmentActivity attachedActivity = null;
        if (host instanceof FragmentActivity) {
            // attached to an activity
            attachedActivity = (FragmentActivity) host;
        } else if (host instanceof Fragment) {
            // attached to a fragment
            fragment = (Fragment) host;
        } else {
            return;
        }
        final FragmentManager fm;
        // An activity host uses its support fragment manager and a fragment host its parent's, so
        // the dialog is added beside the fragment.
        if (null != attachedActivity) {
            fm = attachedActivity.getSupportFragmentManager();
        } else {
            fm = fragment.getParentFragmentManager();
        }
        final Fragment prev = fm.findFragmentByTag(tag);
        if (null != prev) {
            return;
        }
        // For a fragment host its activity is the one checked; if WindowUtils.IsWndInvalid rejects
        // it, nothing is shown.
        FragmentActivity act = attachedActivity;
        if (null == act) {
            act = fragment.getActivity();
        }
        if (WindowUtils.IsWndInvalid(act)) {
            return;
        }
        final ColorPickerDialogFragment dialog = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INITIAL_COLOR, initialColor);
        args.putBoolean(ARG_ALPHA_VISIBLE, showAlpha);
        dialog.setArguments(args);
        // Only a fragment host becomes the target; for an activity host the OK handler falls back
        // to getActivity().
        if (null != fragment) {
            dialog.setTarget(0, fragment);
        }
        DialogHelper.DialogShower.show(host, dialog, fm, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate, and so before onCreateDialog builds the dialog
        // that uses it.
        setStyle(STYLE_NORMAL, R.style.Theme_GAB_AlertDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the dialog exists and stretches its window to full width, while the height
        // follows the content.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(window.getAttributes());
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arg = requireArguments();
        final int initialColor = arg.getInt(ARG_INITIAL_COLOR);
        final boolean showAlpha = arg.getBoolean(ARG_ALPHA_VISIBLE);
        int newColor = initialColor;
        // After recreation the saved working color replaces the initial one for the new panel and
        // the picker, while the old panel keeps the color from the arguments.
        if (null != savedInstanceState) {
            newColor = savedInstanceState.getInt(STATE_COLOR, initialColor);
        }
        Context context = requireContext();
        final ViewGroup dlgRootView = (ViewGroup)
                LayoutInflater.from(context).inflate(R.layout.cpv_dialog_color_picker, null, false);
        final ColorPanelView oldColorPanel = ViewFinder.findView(dlgRootView,
                R.id.cpv_color_panel_old);
        oldColorPanel.setColor(initialColor);
        newColorPanel = ViewFinder.findView(dlgRootView,
                R.id.cpv_color_panel_new);
        newColorPanel.setColor(newColor);
        colorPicker = ViewFinder.findView(dlgRootView,
                R.id.cpv_color_picker_view);
        colorPicker.setOnColorChangedListener(this);
        // The slider's visibility also decides how the hex text is parsed and formatted.
        colorPicker.setAlphaSliderVisible(showAlpha);
        hexInput = ViewFinder.findView(dlgRootView,
                R.id.cpv_color_hex);
        hexInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                if (!TextUtils.isEmpty(txt)) {
                    try {
                        int color;
                        // With the alpha slider shown, up to eight hex digits are read as ARGB. Parsing as a
                        // long accepts values above the int range, and the cast keeps the low 32
                        // bits, e.g. "80FF0000" gives 0x80FF0000. Six or fewer digits are made
                        // opaque, e.g. "FF0000" gives 0xFFFF0000.
                        if (colorPicker.getAlphaSliderVisible()) {
                            color = (int) Long.parseLong(txt, 16);
                            // Seven or eight digits keep their own alpha, so "1FF0000" gives
                            // 0x01FF0000.
                            if (txt.length() <= 6) {
                                color = color | 0xFF000000;
                            }
                        } else {
                            // Without alpha, only the low six hex digits count and the picker's
                            // current alpha is kept: current 0x80112233 with text "FF0000" gives
                            // 0x80FF0000, and text "12345678" keeps 0x345678.
                            color = (int) (Long.parseLong(txt, 16) & 0xFFFFFF);
                            color = (colorPicker.getColor() & 0xFF000000) | color;
                        }
                        // Leaves the picker alone when the text already matches its color, as
                        // happens when onColorChanged has just written that text.
                        if (color != colorPicker.getColor()) {
                            colorPicker.setColor(color);
                        }
                    } catch (NumberFormatException e) {
                        // ignore text that is not a valid hex number
                    }
                }

            }
        });
        // Runs last, once the panels, the hex field and the listener are in place, since
        // onColorChanged writes to the panel and the hex field.
        colorPicker.setColor(newColor, true);

        return new AlertDialog.Builder(context)
                .setView(dlgRootView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read at click time, so it reflects every drag or hex edit since the
                        // dialog opened.
                        int selectedColor = colorPicker.getColor();
                        // A target fragment, set only for fragment hosts, takes precedence;
                        // otherwise the activity is told, and with no activity nothing is
                        // reported.
                        Fragment frag = getTargetFragment();
                        if (null != frag) {
                            ((ColorPickedListener) frag).onColorPicked(
                                    ColorPickerDialogFragment.this, selectedColor);
                        } else {
                            FragmentActivity act = getActivity();
                            if (null != act) {
                                ((ColorPickedListener) act).onColorPicked(
                                        ColorPickerDialogFragment.this, selectedColor);
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the host is only required to be a ColorPickedListener; nothing is reported
                        Fragment frag = getTargetFragment();
                        if (null != frag) {
                            ColorPickedListener listener = (ColorPickedListener) frag;
                        } else {
                            FragmentActivity act = getActivity();
                            if (null != act) {
                                ColorPickedListener listener = (ColorPickedListener) act;
                            }
                        }
                    }
                })
                .create();
    }

    /**
     * Mirrors every picker change into the new-color panel and the hex field. With the alpha slider shown the
     * text has eight digits including alpha, e.g. 0x80FF0000 becomes "80FF0000". Otherwise alpha
     * is dropped and the text is "FF0000".
     */
    @Override
    public void onColorChanged(int newColor) {
        newColorPanel.setColor(newColor);

        // Update the hex-decimal EditText
        if (colorPicker.getAlphaSliderVisible()) {
            // Writing the text fires afterTextChanged, which parses it back to the same color and
            // so leaves the picker unchanged.
            hexInput.setText(String.format(Locale.US,"%08X", (0xFFFFFFFF & newColor)));
        } else {
            hexInput.setText(String.format(Locale.US,"%06X", (0xFFFFFF & newColor)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the picker's current color rather than the initial one, so onCreateDialog can
        // restore an unfinished choice.
        int newColor = colorPicker.getColor();
        outState.putInt(STATE_COLOR, newColor);
    }
}
