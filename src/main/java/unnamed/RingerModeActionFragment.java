/*
 * Edits a ringer-mode action taken from the hosting ConfigActionWnd. onViewCreated loads the
 * action, selects the radio button for its mode and, from API 28, shows a choice between system
 * and custom priority-only rules. saveConfig writes the chosen mode and that choice back. The
 * settings button opens either the custom rules editor, with the current policy values and request
 * code 100, or the system do-not-disturb settings. onActivityResult copies the editor's returned
 * values into the action. onViewCreated must run first, because it assigns every field the other
 * methods use.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.ap.mode.ui.EditDndSettingsWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.constraint.blRadioGroup;

public final class RingerModeActionFragment extends BaseCondFrg
        implements blRadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public RingerModeAction config;
    public blRadioGroup options, priorityOnlyOptions;
    public RadioButton priorityOnlySys, priorityOnlyCustom;
    public Button priorityOnlySettings;
    /**
     * True only when isApi28OrLater holds. Otherwise priorityOnlyOptions is never set up and the
     * custom choice reads as unchecked.
     */
    public boolean customSupported;
    /**
     * Default for policy extras missing from the editor's result.
     */
    public static final int NONE = 0x00000000;

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.priority_only_settings) {
            // The custom editor gets the five current policy values. The conversation senders
            // travel under the key ".v", which onActivityResult reads back.
            if (isPriorityOnlyCustomChecked()) {
                final int group = config.categories;
                final int call = config.callSenders;
                final int message = config.messageSenders;
                final int sound = config.suppressedEffects;
                final int conversation = config.conversationSenders;
                final Intent intent = new Intent(requireContext(), EditDndSettingsWnd.class);
                intent.putExtra(EditDndSettingsWnd.EXTRA_GROUP, group);
                intent.putExtra(EditDndSettingsWnd.EXTRA_CALL, call);
                intent.putExtra(EditDndSettingsWnd.EXTRA_MESSAGE, message);
                intent.putExtra(EditDndSettingsWnd.EXTRA_SOUND, sound);
                intent.putExtra(".v", conversation);
                startActivityForResult(intent, 100, null);
            } else {
                try {
                    final Intent intent = new Intent(Settings.ACTION_ZEN_MODE_SETTINGS);
                    startActivity(intent, null);
                } catch (Throwable ex) {
                    DialogHostFragment.show(this, null, getString(R.string.bl_no_app_found));
                }
            }
        }
    }

    @Override
    public void saveConfig() {
        if (null != config) {
            final int id = options.checkedId;
            // ringer modes: 0 silent, 1 vibrate, 2 normal, 3 priority only, 4 alarms only
            int mode = 2;
            if (id == R.id.normal) {
                mode = 2;
            } else if (id == R.id.vibrate) {
                mode = 1;
            } else if (id == R.id.silent) {
                mode = 0;
            } else if (id == R.id.alarms_only) {
                mode = 4;
            } else if (id == R.id.priority_only) {
                mode = 3;
            }
            config.mode = mode;
            config.policyEnabled = isPriorityOnlyCustomChecked();
        }
        // Set even when config is null.
        changed = true;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        final Context context = requireActivity();
        // The host activity must be a ConfigActionWnd, otherwise this cast throws.
        final ConfigActionWnd wnd = (ConfigActionWnd) context;
        config = (RingerModeAction) wnd.action;
        options = ViewFinder.findView(view, R.id.options);
        priorityOnlyOptions = ViewFinder.findView(view, R.id.priority_only_options);
        priorityOnlySys = ViewFinder.findView(view, R.id.priority_only_sys);
        priorityOnlyCustom = ViewFinder.findView(view, R.id.priority_only_custom);
        priorityOnlySettings = ViewFinder.findView(view, R.id.priority_only_settings);
        customSupported = false;
        if (RingerModeAction.isApi28OrLater()) {
            customSupported = true;
        } else {
            // Before API 28 only the two choice buttons are hidden. The settings button may still
            // show if the system screen resolves.
            view.findViewById(R.id.priority_only_sys).setVisibility(View.GONE);
            view.findViewById(R.id.priority_only_custom).setVisibility(View.GONE);
        }
        int mode = config.mode;
        int check = -1;
        // A mode outside 0 to 4 leaves check at -1.
        switch (mode) {
            case 2:
                check = R.id.normal;
                break;
            case 1:
                check = R.id.vibrate;
                break;
            case 0:
                check = R.id.silent;
                break;
            case 3:
                check = R.id.priority_only;
                break;
            case 4:
                check = R.id.alarms_only;
                break;
        }
        options.listener = this;
        options.check(check);

        if (customSupported) {
            priorityOnlyOptions.listener = this;
            // policyEnabled selects the custom choice; otherwise the system choice is shown.
            priorityOnlyOptions.check(config.policyEnabled ? R.id.priority_only_custom : R.id.priority_only_sys);
        }

        final Intent settings = new Intent(Settings.ACTION_ZEN_MODE_SETTINGS);
        final PackageManager pm = context.getPackageManager();
        boolean canStart = false;
        // A package manager failure counts the same as no matching activity.
        try {
            if (null != pm.resolveActivity(settings, 0)) {
                canStart = true;
            }
        } catch (Exception ex) {
        }
        // The button is hidden only when neither the system screen nor the custom editor is
        // available.
        if (canStart || customSupported) {
            priorityOnlySettings.setOnClickListener(this);
        } else {
            priorityOnlySettings.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(@NonNull final blRadioGroup group, @IdRes final int checkedId, final boolean isByUser) {
        // Only the main mode group matters here: the three priority-only controls are enabled just
        // while priority only is selected. Changes in priorityOnlyOptions are ignored.
        if (group == options) {
            final boolean enabled = (checkedId == R.id.priority_only);
            priorityOnlySys.setEnabled(enabled);
            priorityOnlyCustom.setEnabled(enabled);
            priorityOnlySettings.setEnabled(enabled);
        }
    }

    public boolean isPriorityOnlyCustomChecked() {
        return customSupported && (priorityOnlyOptions.checkedId == R.id.priority_only_custom);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.config_ringer_mode_action_frg, container, false);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        // Applies only results from the custom editor, on Android 9 or newer, that were confirmed
        // and carry data.
        if ((requestCode == 100) &&
                DeviceInfoUtils.isAndroid9OrNewer() && (Activity.RESULT_OK == resultCode) && (null != data)) {
            final int group = data.getIntExtra(EditDndSettingsWnd.EXTRA_GROUP, NONE);
            final int call = data.getIntExtra(EditDndSettingsWnd.EXTRA_CALL, NONE);
            final int message = data.getIntExtra(EditDndSettingsWnd.EXTRA_MESSAGE, NONE);
            final int sound = data.getIntExtra(EditDndSettingsWnd.EXTRA_SOUND, NONE);
            // The conversation value defaults to 3 when absent, unlike the other values, which
            // default to NONE.
            final int conversation = data.getIntExtra(".v", 3);
            config.policyEnabled = isPriorityOnlyCustomChecked();
            config.categories = group;
            config.callSenders = call;
            config.messageSenders = message;
            config.suppressedEffects = sound;
            if (DeviceInfoUtils.isAndroid11OrNewer()) {
                config.conversationSenders = conversation;
            } else {
                // Below Android 11 the returned conversation value is ignored and 3 is stored.
                config.conversationSenders = 3;
            }
        }
    }
}
