/*
 * Ringtone action fragment whose picker title is the sound title string resource.
 */
package unnamed;

import com.lorsaza.gphone.aprofile.R;

public final class SoundPrefTitle extends RingtoneActionFragment {
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final String getPickerTitle() {
        return getString(R.string.fld_sound_title);
    }
}
