/*
 * Announces a profile change in two ways: an event carrying the profile on the app's event bus,
 * and a broadcast limited to this app's package that carries the profile id. Between the two, once
 * the app has logged more than ten sessions, it may launch a single background check per process.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lorsaza.gphone.ap.main.CoreApp;


public final class ProfileChangeNotifier {
    /**
     * Set before the launch, so later calls skip the check for the rest of the process.
     */
    public static boolean scheduled;
    public final Profile2 profile;

    public ProfileChangeNotifier(Profile2 profile) {
        this.profile = profile;
    }

    public static final void notifyProfileChanged(Profile2 profileObj) {
        EventBusHolder.BusHolder.INSTANCE.post(new ProfileChangeNotifier(profileObj));

        if (!scheduled) {
            CoreApp context = (CoreApp) BaseApp.getInstance();
            context.loadSession();
            if (context.sessionCount > 10) {
                // Range is 0 to 845, for example 168 passes and 169 does not; the value is handed
                // to the coroutine.
                int num = (int) (System.currentTimeMillis() % 846);
                if (num < 169) {// roughly a 20% chance
                    scheduled = true;
                    DeviceUtils.launch(AdUnitIds.globalScope, null, null, (s, c) -> new LegalPackageCheckCoroutine(num, context).invoke(c), 3);
                }
            }
        }

        Context context = BaseApp.getInstance();
        String action = "com.lorsaza.gphone.ap.evt.ActionProfileContentChanged";
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        {
            // A null profile is broadcast with id 0.
            long value = profileObj != null ? profileObj.id : 0L;
            {
                intent.putExtra("pid", value);
                {
                    SafeComponentCalls.sendBroadcast(context, intent);
                }
            }
        }
    }
}
