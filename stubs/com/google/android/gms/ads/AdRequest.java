// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    private final List<String> keywords;
    private final Bundle networkExtras;

    AdRequest(final Builder builder) {
        this.keywords = new ArrayList<>(builder.keywords);
        this.networkExtras = builder.networkExtras;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public Bundle getNetworkExtras() {
        return networkExtras;
    }

    public static final class Builder {
        final ArrayList<String> keywords = new ArrayList<>();
        final Bundle networkExtras = new Bundle();

        public Builder addKeyword(final String keyword) {
            keywords.add(keyword);
            return this;
        }

        /**
         * Merges all extras into one bundle, unlike the SDK, which keys each extras bundle by
         * adapter class.
         */
        public Builder addNetworkExtrasBundle(final Bundle extras) {
            networkExtras.putAll(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
