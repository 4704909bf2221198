// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    NativeAdOptions(final Builder builder) {
    }

    public static final class Builder {
        /**
         * Every setter drops its value; the SDK's builder keeps each for the load.
         */
        public Builder setMediaAspectRatio(final int mediaAspectRatio) {
            return this;
        }

        public Builder setReturnUrlsForImageAssets(final boolean returnUrls) {
            return this;
        }

        public Builder setVideoOptions(final VideoOptions videoOptions) {
            return this;
        }

        public Builder setAdChoicesPlacement(final int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
