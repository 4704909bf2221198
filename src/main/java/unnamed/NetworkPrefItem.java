/*
 * List preference for the preferred network type. Picking an entry stores that entry's value in
 * the value holder and sets the item's dirty flag. bind restores the selection from the stored
 * value. getNetworkTypeLabels builds the four display labels, ordered from the widest set of tiers
 * to the narrowest.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

public final class NetworkPrefItem extends ListPreferenceBase {
    public NetworkPrefItem(Context context, LifecycleOwner lifecycleOwner, View layout) {
        super(context, lifecycleOwner, layout);
    }

    @Override
    public final void onItemSelected(int which) {
        ((PrefValueHolder) valueView).value = entryValueAt(which);
        item.dirty = true;
    }

    /**
     * Builds labels from string resources joined by "/". If the resources read 5G, 4G, 3G and 2G,
     * the labels are "5G/4G/3G/2G", "4G/3G/2G", "3G/2G" and "2G". Under phone type 2 the 2G entry
     * is replaced by the 1x string.
     */
    public static CharSequence[] getNetworkTypeLabels(ContextWrapper context) {
        CharSequence[] labels;
        // phone type 2 names the lowest tier 1x instead of 2G
        if (PhoneInfo.getPhoneType() == 2) {
            labels = new CharSequence[]{String.format(Locale.US, "%s/%s/%s/%s", context.getString(R.string.prefer_net_5g), context.getString(R.string.prefer_net_4g), context.getString(R.string.prefer_net_3g), context.getString(R.string.prefer_net_1x)),
                String.format(Locale.US, "%s/%s/%s", context.getString(R.string.prefer_net_4g), context.getString(R.string.prefer_net_3g), context.getString(R.string.prefer_net_1x)),
                StringUtils.joinWith(context.getString(R.string.prefer_net_3g), "/", context.getString(R.string.prefer_net_1x)),
                context.getString(R.string.prefer_net_1x)
            };
        } else {
            labels = new CharSequence[]{String.format(Locale.US, "%s/%s/%s/%s", context.getString(R.string.prefer_net_5g), context.getString(R.string.prefer_net_4g), context.getString(R.string.prefer_net_3g), context.getString(R.string.prefer_net_2g)),
                String.format(Locale.US, "%s/%s/%s", context.getString(R.string.prefer_net_4g), context.getString(R.string.prefer_net_3g), context.getString(R.string.prefer_net_2g)),
                StringUtils.joinWith(context.getString(R.string.prefer_net_3g), "/", context.getString(R.string.prefer_net_2g)),
                context.getString(R.string.prefer_net_2g)
            };
        }
        return labels;
    }

    @Override
    public final void bind(BaseAction action, Profile profile) {
        super.bind(action, profile);
        // Runs after super.bind so the value holder has been filled before its value is looked up
        // and the matching index is selected.
        selectIndex(findIndexOfValue(((PrefValueHolder) valueView).value));
    }
}
