package unnamed;

import com.lorsaza.gphone.ap.srvc.InitAppWorker;

/**
 * Posted by BgSrvc 3000 ms after it is created: makes sure the app's start-up steps have run in
 * this process (a sticky restart of the service comes without them). They run once per process.
 */
public final class StartupTask extends TaskRunner.SimpleTaskListener {
    @Override
    public final void onStart() {
        InitAppWorker.startInitApp(BaseApp.getInstance());
    }
}
