// Stand-in for Google Sign-In (a sign-in service, not rebuilt): no Google account is ever signed in,
// so Google Drive, which needs one, is never reached.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /** No account is signed in on this device. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
