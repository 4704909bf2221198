package unnamed;

import com.lorsaza.gphone.aprofile.R;

/**
 * Editor of the set-phone-ringtone action ("srta"): the ringtone picker rows with the ringtone title.
 */
public final class RingtoneSettingsActionFragment extends RingtoneActionFragment {
    @Override
    public final String getPickerTitle() {
        return getString(R.string.fld_phone_ringtone_title);
    }
}
