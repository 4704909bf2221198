package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lorsaza.gphone.ap.main.CoreApp;

/**
 * Notify changes on last activated profile.
 */
public final class LastProfileNotifier {

	/**
	 * Posts a new notifier on the event bus, refreshes the last-activated notification, then
	 * broadcasts the change.
	 */
	public static void notifyProfileChanged() {
		EventBusHolder.BusHolder.INSTANCE.post(new LastProfileNotifier());
		final Context context = (CoreApp) BaseApp.getInstance();
		ProfileManager.updateLastActivatedNotification(context);
		final Intent intent = new Intent("com.lorsaza.gphone.ap.ActionLastActivatedProfileChanged");
		// setPackage limits delivery to this app's own receivers.
		intent.setPackage(context.getPackageName());
		SafeComponentCalls.sendBroadcast(context, intent);
	}
}
