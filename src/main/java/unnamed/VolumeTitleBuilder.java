/*
 * Called once per key and volume pair, it appends that stream's localized title and level to a
 * shared StringBuilder. This builds a comma-separated summary, and keys it does not recognise add
 * nothing.
 */
package unnamed;

import android.content.Context;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import kotlin.jvm.functions.Function2;

public final class VolumeTitleBuilder implements Function2 {
    public VolumeTitleBuilder(StringBuilder sb, CoreApp app) {
        this.builder = sb;
        this.app = app;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        String key = (String) o;
        int v = (Integer) o1;
        // Zero marks an unmatched key, and the check below relies on that.
        int nameId = 0;
        if (key.equals("r")) {
            nameId = R.string.fld_phone_ring_title;
        } else if (key.equals("m")) {
            nameId = R.string.fld_media_title;
        } else if (key.equals("n")) {
            nameId = R.string.fld_notification_title;
        } else if (key.equals("s")) {
            nameId = R.string.fld_system_title;
        } else if (key.equals("a")) {
            nameId = R.string.fld_alarm_title;
        } else if (key.equals("c")) {
            nameId = R.string.fld_phone_call_title;
        }
        if (nameId != 0) {
            // The separator goes only between entries, so the first pair has no leading comma.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            // For key m at level 7, this appends the media title, a hyphen and 7.
            builder.append(app.getString(nameId)).append('-').append(v);
        }
        return null;
    }

    private final StringBuilder builder;
    private final Context app;
}
