/*
 * Process-wide holder for a volume state, created once by init. Its constructor registers a
 * receiver for VOLUME_CHANGED_ACTION on the application context. volumeLevel starts at 0;
 * VolumeChangedHandler sets it to 1 or -1, and getVolumeLevel reads it.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;

import com.lorsaza.gphone.ap.srvc.ServiceCallback;

public final class VolumeMonitor {
    public static volatile VolumeMonitor instance;
    public final VolumeChangeListener service;
    public final ListenerHolder holder;
    public int volumeLevel;

    public VolumeMonitor(Context context, ServiceCallback callback) {
        super();
        service = callback;
        holder = new ListenerHolder();
        VolumeChangeReceiver receiver = new VolumeChangeReceiver(this);
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        // The application context keeps the registration alive independently of the context that
        // was passed in.
        SafeComponentCalls.registerReceiver(context.getApplicationContext(), receiver, filter);
    }

    /**
     * Double-checked locking on the volatile field: only the first call creates the monitor, and
     * later callbacks are discarded.
     */
    public static void init(Context context, ServiceCallback callback) {
        if (instance == null) {
            synchronized (VolumeMonitor.class) {
                if (instance == null) {
                    instance = new VolumeMonitor(context, callback);
                    return;
                }
            }
        }
    }

    /**
     * Returns 0 both before init and before the handler first sets a level.
     */
    public static int getVolumeLevel() {
        if (instance != null) {
            return instance.volumeLevel;
        }
        return 0;
    }

    public interface VolumeChangeListener {
    }

    public static final class ListenerHolder {
        public final VolumeChangedHandler handler = new VolumeChangedHandler();
    }
}
