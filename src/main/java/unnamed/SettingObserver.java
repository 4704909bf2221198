/*
 * Content observer that rereads a Boolean setting on each change and calls onSettingChanged only
 * when the value differs from the last one seen.
 */
package unnamed;

import android.net.Uri;

import com.lorsaza.gphone.ap.main.CoreApp;

public abstract class SettingObserver extends MainThreadContentObserver {
    public Object lastValue;

    @Override
    public final boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        Boolean curValue = readValue(app);
        // While lastValue is null, every change is passed on, null readings included, so the first
        // change always notifies.
        if (null != lastValue) {
            if (ObjectUtils.safeEquals(lastValue, curValue)) {
                return;
            }
        }
        lastValue = curValue;
        onSettingChanged();
    }

    public abstract void onSettingChanged();

    public abstract Boolean readValue(CoreApp app);
}
