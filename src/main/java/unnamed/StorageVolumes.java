package unnamed;

import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import java.util.Collections;
import java.util.List;

/**
 * The storage volumes the system knows of, mounted or not.
 */
public final class StorageVolumes {
    private StorageVolumes() {
    }

    /**
     * An empty list when the platform refuses the call.
     */
    public static List<VolumeInfo> getVolumes(StorageManager sm) {
        try {
            List<VolumeInfo> volumes = sm.getVolumes();
            if (volumes != null) {
                return volumes;
            }
        } catch (Throwable ignored) {
        }
        return Collections.emptyList();
    }
}
