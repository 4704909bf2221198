package unnamed;

import com.lorsaza.gphone.aprofile.R;

/**
 * Editor of the set-alarm-sound action ("sasa"): the ringtone picker rows with the alarm title.
 */
public final class AudioSettingsActionFragment extends RingtoneActionFragment {
    @Override
    public final String getPickerTitle() {
        return getString(R.string.fld_alarm_sound_title);
    }
}
