package unnamed;

import android.os.Build;
import android.os.StatFs;

/**
 * Gives the total byte size of the file system described by a StatFs.
 */
public final class StatFsUtils {
    public static long totalBytes(final StatFs statFs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return statFs.getTotalBytes();
        }
        // Before API 26 the size is block count times block size; for example, 1000 blocks of 4096
        // bytes give 4,096,000.
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }
}
