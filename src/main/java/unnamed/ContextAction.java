/*
 * Task listener that starts the given AppSession with the stored context at the moment the
 * background task starts.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

public final class ContextAction extends BackgroundTask.TaskListenerAdapter {
    public final AppSession handler;
    public final Context context;

    public ContextAction(@NonNull AppSession handler, @NonNull Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onStart() {
        handler.start(context);
    }
}
