/*
 * Edits a FlashlightAction in an AlertDialog. Two radio buttons choose off (mode 0) or on (mode
 * 1), a spinner picks a flash count of 1 to 10, and a checkbox chooses repeating until stopped.
 * onItemClick2 inflates the layout, stores the widgets in fields, loads the action's values into
 * them and wires onCheckedChanged, which keeps the radios exclusive and enables the count controls
 * only for on. Pressing OK writes the choices back to the action, marks the profile dirty and
 * refreshes the summary; Cancel changes nothing.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

final public
class FlashlightActionDialog extends BaseFlashlightDialog
        implements CompoundButton.OnCheckedChangeListener {
    /**
     * These widget fields are assigned only in onItemClick2, so onCheckedChanged and the OK
     * handler depend on that method having run for the dialog on screen.
     */
    public RadioButton flashRadio;
    public RadioButton noFlashRadio;
    public TextView timesText;
    public Spinner flashCountSpinner;
    public CheckBox repeatCheckBox;

    public FlashlightActionDialog(Context context, LifecycleOwner lifecycleOwner, View parentView) {
        super(context, lifecycleOwner, parentView);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a button becoming checked does anything. The unchecking done here calls back with
        // isChecked false and is ignored, which stops the two radios from toggling each other in a
        // loop.
        int id = buttonView.getId();
        if (isChecked) {
            if (id == R.id.no_flash) {
                // check flashRadio and non-flashRadio are mutex
                flashRadio.setChecked(false);
            } else if (id == R.id.flash) {
                // check flashRadio and non-flashRadio are mutex
                noFlashRadio.setChecked(false);
            }
            // Any checked button other than flash disables the count controls. With only these two
            // radios wired, that button is no_flash.
            boolean enabled = id == R.id.flash;
            flashCountSpinner.setEnabled(enabled);
            repeatCheckBox.setEnabled(enabled);
            timesText.setEnabled(enabled);
        }
    }

    @Override
    public final void onItemClick2(ListItemHolder tagHolder) {
        // Nothing is shown unless the window is usable and the profile's permissions are granted.
        if (!isUsable()) {
            return;
        }
        if (!checkPermission()) {
            return;
        }
        Context context = this.context;

        View v = LayoutInflater.from(context).inflate(R.layout.config_flashlight_action_dlg, null, false);
        flashRadio = (RadioButton)ViewFinder.findView(v, R.id.flash);
        noFlashRadio = (RadioButton)ViewFinder.findView(v, R.id.no_flash);
        flashCountSpinner = (Spinner)ViewFinder.findView(v, R.id.flash_count);
        repeatCheckBox = (CheckBox)ViewFinder.findView(v, R.id.repeat_until_stop);
        timesText = (TextView)ViewFinder.findView(v, R.id.times);

        // item must be a FlashlightAction, or this cast throws ClassCastException.
        FlashlightAction action = (FlashlightAction)this.item;

        int mode = action.mode;
        int flashTimes = action.flashCount;
        int repeat = action.repeatCount;

        // A mode other than 0 or 1 leaves the radios and checkbox at their layout defaults. The
        // count controls still end up disabled below, because enabled needs mode 1.
        if (mode == 0 /* Off */) {
            flashRadio.setChecked(false);
            noFlashRadio.setChecked(true);
            repeatCheckBox.setChecked(false);
        } else if (mode == 1 /* On */) {
            flashRadio.setChecked(true);
            noFlashRadio.setChecked(false);
            // A negative repeatCount means repeat until stopped, matching the -1 written when OK
            // is pressed.
            repeatCheckBox.setChecked(repeat < 0);
        }

        // Populate flash count combo
        Locale cur_locale = AppLocale.getCurrentLocale();
        // Ten entries, each a 1-based count padded with spaces and formatted in the app's current
        // locale, so position i stands for i + 1 flashes.
        String[] items = new String[10];
        for (int i = 0; i < items.length; ++i) {
            items[i] = String.format(cur_locale, "  %d  ", i + 1);
        }
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, items);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        flashCountSpinner.setAdapter(adapter);

        // Converts the stored 1-based count to a spinner position and caps it at the last entry.
        // Example: flashCount 3 selects position 2, 15 is capped to 9, and any negative count
        // selects position 0.
        flashTimes = flashTimes < 0 ? 0 : flashTimes - 1;
        flashCountSpinner.setSelection(Math.min(items.length - 1, flashTimes));

        // Listeners are attached after the initial setChecked calls, so loading values does not
        // trigger onCheckedChanged.
        flashRadio.setOnCheckedChangeListener(this);
        noFlashRadio.setOnCheckedChangeListener(this);

        // Sets the same initial enabled state that onCheckedChanged maintains later: count
        // controls are active only for mode 1.
        boolean enabled = mode == 1;
        flashCountSpinner.setEnabled(enabled);
        repeatCheckBox.setEnabled(enabled);
        timesText.setEnabled(enabled);

        //---------------------
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        CharSequence title = getTitleText();
        bld.setTitle(title);
        bld.setView(v);
        bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Clicks are ignored without a profile or action, or when the window is no longer
                // usable.
                if (null == profile || null == FlashlightActionDialog.this.item) {
                    return;
                }
                if (!isUsable()) {
                    return;
                }

                int mode;
                // Mode is 1 only when flash is checked, and 0 otherwise.
                if (flashRadio.isChecked()) {
                    mode = 1;
                } else {
                    noFlashRadio.isChecked();
                    mode = 0;
                }
                // Position p maps back to p + 1 flashes, the inverse of the mapping used when
                // loading.
                int flashCount = flashCountSpinner.getSelectedItemPosition() + 1;
                int repeat = repeatCheckBox.isChecked() ?
                        -1 // keep flash until user press stop button
                        :
                        1; // flash 1 time only

                FlashlightAction action = (FlashlightAction)FlashlightActionDialog.this.item;
                action.mode = mode;
                // With mode 0 the previous count and repeat values stay in the action, so the
                // spinner shows the old count the next time the dialog opens.
                if (mode == 1 /* On */) {
                    action.flashCount = flashCount;
                    action.repeatCount = repeat;
                }

                // The profile is flagged as changed, and the summary is rebuilt from the action's
                // own description.
                profile.dirty = true;
                setSummary(action.getDescription());
            }
        });
        // A null listener only dismisses the dialog and leaves the action untouched.
        bld.setNegativeButton(android.R.string.cancel, null);
        bld.show();
    }
}
