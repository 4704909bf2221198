package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's content observers (settings, zen mode, mobile data). Changes are delivered on
 * the main thread.
 */
public abstract class MainThreadContentObserver extends ContentObserver {
    public MainThreadContentObserver() {
        super(new Handler(Looper.getMainLooper()));
    }
}
