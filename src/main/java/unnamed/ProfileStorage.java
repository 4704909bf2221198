package unnamed;

import android.content.Context;

/**
 * Settings store of a manager (profile, rule or place list). It lives beside the profile and rule
 * files in the "db" dir, so the backup agents that copy "db" carry it along.
 */
public class ProfileStorage extends JsonPrefs {

    public ProfileStorage(Context context, String fileName) {
        super(context, "db", fileName);
    }
}
