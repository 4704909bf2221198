// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(final Context context) {
        super(context);
    }
}
