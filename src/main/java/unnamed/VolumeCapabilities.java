/*
 * Measures at construction whether the notification (5) and system (1) stream volumes follow the
 * ring (2) volume. It nudges the ring volume, reads the others back and keeps the result in a
 * shared instance. getInstance rebuilds that instance under LOCK whenever voice capability or the
 * show_supported_volumes preference no longer matches the cached values.
 */
package unnamed;

import android.content.SharedPreferences;
import android.media.AudioManager;

import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class VolumeCapabilities {
    public static final Lock LOCK = new Lock();

    public static VolumeCapabilities instance;

    public final boolean volumeUnchanged;
    public final boolean needsRefresh;
    public final boolean supportsVolume;
    public final boolean showSupportedVolumes;
    public final boolean isSupportedDevice;

    public static final VolumeCapabilities getInstance() {
        // If anything here throws, the previous instance, possibly null, is returned.
        try {
            Object lock = LOCK;
            synchronized (lock) {
                if (instance == null || instance.isSupportedDevice != DeviceTelephony.isVoiceCapable2() || instance.showSupportedVolumes != PreferenceManager.getDefaultSharedPreferences((CoreApp) BaseApp.getInstance()).getBoolean("show_supported_volumes", true)) {
                    instance = new VolumeCapabilities();
                }
            }
        } catch (Throwable th) {
        }
        return instance;
    }

    public static final class Lock {
    }

    public VolumeCapabilities() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences((CoreApp) BaseApp.getInstance());
        showSupportedVolumes = preferences.getBoolean("show_supported_volumes", true);
        AudioManager audioManager = ((CoreApp) BaseApp.getInstance()).getAudioManager();
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(2);
            int ringVolume = audioManager.getStreamVolume(2);
            int volume2 = audioManager.getStreamVolume(5);
            int volume3 = audioManager.getStreamVolume(1);
            // Move the ring volume one step to see which streams follow it, then restore it
            int testVolume;
            // At the maximum the nudge goes down, otherwise up: with maximum 7, ring 7 tests 6 and
            // ring 3 tests 4.
            if (ringVolume >= maxVolume) {
                testVolume = ringVolume - 1;
            } else {
                testVolume = ringVolume + 1;
            }
            audioManager.setStreamVolume(2, testVolume, 8);
            int newVolume5 = audioManager.getStreamVolume(5);
            int newVolume1 = audioManager.getStreamVolume(1);
            audioManager.setStreamVolume(2, ringVolume, 8);
            // A stream counts as linked only if it changed and now equals the test value.
            // Notification at 3 reading 4 after ring moves from 3 to 4 is linked, which makes
            // notificationSeparate false.
            boolean notificationSeparate = !(newVolume5 != volume2 && newVolume5 == testVolume);
            volumeUnchanged = newVolume1 == volume3 || newVolume1 != testVolume;
            boolean voiceCapable = DeviceTelephony.isVoiceCapable2();
            isSupportedDevice = voiceCapable;
            supportsVolume = voiceCapable;
            // Equivalent to notificationSeparate || !voiceCapable.
            needsRefresh = voiceCapable || notificationSeparate ? notificationSeparate : true;
        } else {
            supportsVolume = false;
            needsRefresh = false;
            volumeUnchanged = false;
            isSupportedDevice = false;
        }
    }

    public final boolean isVolumeSupported() {
        // Reports unsupported only when the preference asks to show supported volumes and the
        // device lacks support.
        if (this.showSupportedVolumes && !this.supportsVolume) {
            return false;
        }
        return true;
    }
}
