package unnamed;

import android.os.Bundle;

/**
 * Reads the profile picked in a ProfilePickerDialog result: the id sits under "p" (see
 * DialogClickHandler), and the result counts only when its key is the picker's class name.
 */
public final class ProfileBundles {
    public static Profile2 getProfileFromBundle(Bundle result, String requestKey, Class<?> picker) {
        long id;
        // An id of 0 selects no profile.
        if (ObjectUtils.equals(requestKey, picker.getName()) && (id = result.getLong("p", 0)) != 0) {
            return ProfileManager.SingletonHolder.INSTANCE.getProfileById(id);
        }
        return null;
    }
}
