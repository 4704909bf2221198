/*
 * Decides whether the speakerphone can be controlled. It needs an audio manager and a
 * voice-capable device, and from Android 10 (API 29) it also needs MODIFY_PHONE_STATE to be
 * granted.
 */
package unnamed;

import android.os.Build;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class SpeakerphoneSupportSupplier extends LambdaBase implements Supplier {
    public static final SpeakerphoneSupportSupplier INSTANCE = new SpeakerphoneSupportSupplier(0);

    @Override
    public final Object getValue() {
        CoreApp data = (CoreApp) BaseApp.getInstance();

        if (data.getAudioManager() == null) return false;
        return DeviceTelephony.isVoiceCapable2()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || PermissionUtils.allGranted( data, "android.permission.MODIFY_PHONE_STATE"));
    }

    public SpeakerphoneSupportSupplier(int arg) {
        super(arg);
    }
}
