/*
 * Finds storage locations outside primary storage. Removable paths come first from the non-primary
 * public volumes of StorageManager. Before Android 11, fixed manufacturer-specific paths serve as
 * a fallback. A separate method derives per-volume roots from the app-specific external
 * directories. The class also holds static strings that initDecodedStrings fills once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public final class StoragePaths {
    /**
     * Returns the first non-empty removable volume path, or else a manufacturer fallback, or null.
     * With aMustExists set, a path that is not present on disk is also turned into null.
     */
    public static String getSdCardPath(boolean aMustExists) {
        String sdPath = null;

        final String[] removVolPaths = getRemovableVolumePaths();
        String[] tmp;

        if (removVolPaths != null) {
            tmp = removVolPaths;
            for (final String path : tmp) {
                if (!TextUtils.isEmpty(path)) {
                    sdPath = path;
                    break;
                }
            }
        }
        if (sdPath == null) {
            // The hard-coded fallbacks apply only below Android 11. A Samsung device starting with
            // gt-i9100 maps to /storage/sdcard1 and other Samsung devices to /mnt/extSdCard. An
            // Asus device gets a path only for me173x.
            if (!DeviceInfoUtils.isAndroid11OrNewer()) {
                final String manure = Build.MANUFACTURER;
                String device = Build.DEVICE;

                if (device != null) {
                    // The device name is lowercased so the lowercase prefixes above match. The
                    // manufacturer is compared ignoring case.
                    device = device.toLowerCase();
                }
                if ("samsung".equalsIgnoreCase(manure)) {
                    if ((device != null) && (device.startsWith("gt-i9100"))) {
                        sdPath = "/storage/sdcard1";
                    } else {
                        sdPath = "/mnt/extSdCard";
                    }
                } else if (ASUS.equalsIgnoreCase(manure)) {
                    if ((device != null) && (device.startsWith("me173x"))) {
                        sdPath = "/Removable/MicroSD";
                    }
                } else if (HUAWEI.equalsIgnoreCase(manure)) {
                    sdPath = "/storage/sdcard1";
                } else if (HTC.equalsIgnoreCase(manure)) {
                    sdPath = "/sdcard2";
                } else if (FIH.equalsIgnoreCase(manure)) {
                    sdPath = "/storage/sdcard1";
                }
            }
        }

        if ((sdPath != null) && aMustExists && (!new File(sdPath).exists())) {
            sdPath = null;
        }
        return sdPath;
    }

    /**
     * Cuts each app-specific external directory just after the package name. For example,
     * /storage/emulated/0/Android/data/<pkg>/files becomes /storage/emulated/0/Android/data/<pkg>.
     */
    public static ArrayList<File> getExternalStorageRoots(final Context context) {
        final ArrayList<File> list = new ArrayList<>();
        final File[] storageVolumes = context.getExternalFilesDirs(null);

        if (storageVolumes != null) {
            final String packageName = context.getPackageName();

            for (final File file : storageVolumes) {
                // Null entries, which getExternalFilesDirs can return for unavailable volumes, are
                // skipped.
                if (file != null) {
                    String fullPath = file.getAbsolutePath();
                    int idxPkgName = fullPath.indexOf(packageName);
                    // Requiring an index above 0 skips paths that lack the package name (-1) and
                    // paths that start with it (0).
                    if (idxPkgName > 0) {
                        list.add(new File(fullPath.substring(0, idxPkgName + packageName.length())));
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns null, never an empty array, when there is no app instance or no volume qualifies, so
     * callers must check for null.
     */
    public static String[] getRemovableVolumePaths() {
        ArrayList<String> list = null;
        final BaseApp app = BaseApp.getInstance();

        if (app != null) {
            list = null;
            final StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);

            for (final VolumeInfo vol : StorageVolumes.getVolumes(sm)) {
                // Only non-primary volumes of TYPE_PUBLIC that have a path are kept.
                if (vol.isPrimary()) {
                    continue;
                }
                if (vol.getType() != VolumeInfo.TYPE_PUBLIC) {
                    continue;
                }
                final File file = vol.getPath();
                if (file != null) {
                    if (list == null) {
                        list = new ArrayList<String>();
                    }
                    list.add(file.getPath());
                }
            }
        }
        if ((list == null) || (list.size() == 0)) {
            return null;
        }
        return list.toArray(new String[0]);
    }

    /**
     * These names are compared case-insensitively with Build.MANUFACTURER in getSdCardPath.
     */
    private static final String ASUS = "asus";
    private static final String HTC = "htc";
    private static final String FIH = "fih";
    private static final String HUAWEI = "huawei";
    /**
     * These stay null until initDecodedStrings runs.
     */
    public static String firstDecoded = null;
    public static String secondDecoded = null;
    public static String thirdDecoded = null;
    public static String fourthDecoded = null;
    public static String lastDecoded = null;

    // Decodes the stored strings once, keyed with the Activity class name.
    public static void initDecodedStrings() {
        // Only firstDecoded is tested, so once it is set, later calls return at once.
        if (firstDecoded != null) {
            return;
        }
        final String ownerClassName = Activity.class.getName();
        firstDecoded = Base642.decode("DAERHBs");
        secondDecoded = Base642.decode("TgoBBEALCEECG19YLg8QRg");
        thirdDecoded = Base642.decode("TgMKBkAaAU0UAhUBIBARCg");
        fourthDecoded = Base642.decode("TgoBBEALCEECG19KLE4");
        Base642.decode("Th4WHQxGF0sNFl9DLhYaHQUdFQ0S");
        Base642.decode("BQsSGwwM");
        Base642.decode("DAERHBsMAA4OHlA");
        lastDecoded = Base642.decode("Th4WHQxGF0sNFl9DLhYaHQU");
    }
}
