// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(final Context context) {
        super(context);
    }

    public MediaView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
