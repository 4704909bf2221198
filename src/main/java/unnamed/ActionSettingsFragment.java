package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.aprofile.R;

/**
 * Editor of the screen flash action ("snf") of the host ConfigActionWnd: the number of flashes,
 * the number of repeats or repeat until stopped (a negative count), and the ARGB colour as
 * #AARRGGBB. The values are written back when the fragment pauses.
 */
public final class ActionSettingsFragment extends BaseCondFrg {
    public ScreenFlashAction config;
    public EditText flashCountEdit, repeatCountEdit, colorEdit;
    public CheckBox untilStopCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = requireContext();
        config = (ScreenFlashAction) ((ConfigActionWnd) requireActivity()).action;
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        flashCountEdit = addField(root, R.string.fld_flash_count_title, InputType.TYPE_CLASS_NUMBER);
        flashCountEdit.setText(String.valueOf(config.flashCount));
        untilStopCheck = new CheckBox(context);
        untilStopCheck.setText(R.string.fld_flash_until_stop_title);
        untilStopCheck.setChecked(config.repeatCount < 0);
        root.addView(untilStopCheck);
        repeatCountEdit = addField(root, R.string.fld_flash_repeat_title, InputType.TYPE_CLASS_NUMBER);
        repeatCountEdit.setText(String.valueOf(Math.max(config.repeatCount, 1)));
        repeatCountEdit.setEnabled(config.repeatCount >= 0);
        untilStopCheck.setOnCheckedChangeListener((button, checked) -> repeatCountEdit.setEnabled(!checked));
        colorEdit = addField(root, R.string.fld_flash_color_title, InputType.TYPE_CLASS_TEXT);
        colorEdit.setText(String.format("#%08X", config.color));
        return root;
    }

    public final EditText addField(LinearLayout root, int titleRes, int inputType) {
        final TextView title = new TextView(root.getContext());
        title.setText(titleRes);
        root.addView(title);
        final EditText edit = new EditText(root.getContext());
        edit.setInputType(inputType);
        edit.setSingleLine(true);
        root.addView(edit);
        return edit;
    }

    @Override
    public void saveConfig() {
        if (config == null || flashCountEdit == null) {
            return;
        }
        // An empty or unreadable field keeps the value the action already has.
        try {
            config.flashCount = Math.max(1, Integer.parseInt(flashCountEdit.getText().toString().trim()));
        } catch (NumberFormatException e) {
        }
        if (untilStopCheck.isChecked()) {
            config.repeatCount = -1;
        } else {
            try {
                config.repeatCount = Math.max(1, Integer.parseInt(repeatCountEdit.getText().toString().trim()));
            } catch (NumberFormatException e) {
                config.repeatCount = Math.max(config.repeatCount, 1);
            }
        }
        try {
            config.color = Color.parseColor(colorEdit.getText().toString().trim());
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onPause() {
        saveConfig();
        super.onPause();
    }
}
