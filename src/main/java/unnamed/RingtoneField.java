/*
 * A ringtone action fragment whose picker title comes from the fld_ringtone_title string resource.
 */
package unnamed;

import com.lorsaza.gphone.aprofile.R;

public final class RingtoneField extends RingtoneActionFragment {
    public static final int TYPE;

    static {
        TYPE = 0;
    }

    @Override
    public final String getPickerTitle() {
        return getString(R.string.fld_ringtone_title);
    }
}
