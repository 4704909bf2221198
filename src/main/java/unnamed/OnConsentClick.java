package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.preference.Preference;

/**
 * Click on the "ad consent" setting: clears the stored consent and asks for it again.
 */
public final class OnConsentClick implements Preference.OnPreferenceClickListener {

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Context context = preference.getContext();
        if (!(context instanceof Activity)) {
            return false;
        }
        ConsentHelper.requestConsentInfoUpdate((Activity) context, true, null, new ConsentHelper.ConsentCallback() {
            @Override
            public void onComplete() {
            }
        });
        return true;
    }
}
