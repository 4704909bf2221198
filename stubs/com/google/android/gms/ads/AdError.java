// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;
    private final AdError cause;

    public AdError(final int code, final String message, final String domain, final AdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    public AdError getCause() {
        return cause;
    }

    @Override
    public String toString() {
        // A plain line without the cause, unlike the SDK, whose toString gives JSON.
        return "AdError(" + code + ", " + message + ", " + domain + ")";
    }
}
