// Stand-in for the unserved User Messaging Platform (consent SDK): no consent is needed, so no form is ever required or shown.
package com.google.android.ump;

public final class ConsentRequestParameters {
    private final boolean tagForUnderAgeOfConsent;

    ConsentRequestParameters(final Builder builder) {
        this.tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public static final class Builder {
        boolean tagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(final boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
