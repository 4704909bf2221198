/*
 * Handles progress from the install referrer connection. Code 0 reads the referrer details from
 * the client and records them with ReferrerTracker. Then, for every code, it closes the
 * connection: it sets the client state to 3, unbinds and clears the service connection, and drops
 * the service. Throwables in either step are caught, so this callback never throws.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

public final class InstallReferrerListener implements ProgressListener {
    public final InstallReferrerClient referrerClient;

    /**
     * Takes the implementation type because onProgress casts the client back to it to reach its
     * connection fields.
     */
    public InstallReferrerListener(InstallReferrerClientImpl referrerClient) {
        this.referrerClient = referrerClient;
    }

    @Override
    public final void onProgress(int i) {
        InstallReferrerClient installReferrerClient = referrerClient;
        // Only code 0 reads the referrer; other codes go straight to closing.
        if (i == 0) {
            BaseApp app = BaseApp.getInstance();
            try {
                ClosedMarker returnValue = installReferrerClient.getInstallReferrer();
                String installReferrer = ((Bundle) returnValue.value).getString("install_referrer");
                // The bundle gives seconds, and multiplying by 1000 gives milliseconds; for
                // example, 12 becomes 12000.
                long referrerClickTime = ((Bundle) returnValue.value).getLong("referrer_click_timestamp_seconds") * 1000;
                long installBeginTime = ((Bundle) returnValue.value).getLong("install_begin_timestamp_seconds") * 1000;
                String versionName = ((Bundle) returnValue.value).getString("install_version");
                ReferrerTracker.recordReferrer(app, installReferrer, referrerClickTime, installBeginTime, versionName);
            } catch (Throwable e) {
                // the referrer is optional; the connection is closed below anyway
            }
        }
        try {
            InstallReferrerClientImpl client = (InstallReferrerClientImpl) installReferrerClient;
            // closed state
            client.clientState = 3;
            // The null check and the reset below keep a repeated close from unbinding a second
            // time.
            if (client.serviceConnection != null) {
                Log.isLoggable("InstallReferrerClient", 2);
                client.applicationContext.unbindService(client.serviceConnection);
                client.serviceConnection = null;
            }
            client.service = null;
        } catch (Throwable e) {
            // ignore failures while disconnecting
        }
    }
}
