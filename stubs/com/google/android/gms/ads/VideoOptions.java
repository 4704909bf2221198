// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads;

public final class VideoOptions {
    private final boolean startMuted;

    VideoOptions(final Builder builder) {
        startMuted = builder.startMuted;
    }

    public boolean getStartMuted() {
        return startMuted;
    }

    public static final class Builder {
        boolean startMuted = true;

        public Builder setStartMuted(final boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(this);
        }
    }
}
