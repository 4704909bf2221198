package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * JSON file of one profile, rule or restore point in the private "db" dir, e.g. "prof_10001" or
 * "rule_42-prev_prof". mode is the file mode the callers pass (Context.MODE_PRIVATE or 1); the
 * files are always created private.
 */
public class ProfileFile extends JsonFileStore {

    public ProfileFile(int mode, Context context, String fileName) {
        super(context, "db", fileName);
    }

    /**
     * Writes json now, on the caller's thread. A null json writes nothing and returns false.
     */
    public final boolean write(JSONObject json) {
        return json != null && save(json.toString());
    }
}
