/*
 * A context task that, when its connection starts, writes an info log line of "app replaced-v"
 * followed by the app's version-name string.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorsaza.gphone.aprofile.R;

public final class AppReplacedLogger extends ContextTask {
    @Override
    public void startConnection(@NonNull Context context) {
        AppLog.logInfo(context, "app replaced-v" + context.getString(R.string.app_version_name));
    }
}
