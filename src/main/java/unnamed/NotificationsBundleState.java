/*
 * Packs the snoozed notifications from the listener service into a Bundle under key "bs" on
 * Android 8.0 (API 26) and later.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.ap.util.SimpleStatusBarNotification;

public final class NotificationsBundleState
extends ProviderCaller
{
	@Override
	public final Bundle toBundle()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			SimpleStatusBarNotification[] b2 = NotyListenerSrvc.listSnoozedNotifications();
			Bundle b = new Bundle();
			b.putParcelableArray("bs", b2);
			return b;
		}
		else
		{
			// Below API 26 no bundle is built, so callers must handle null.
			return null;
		}
	}
}
