/*
 * When its task starts, binds the application context to BgMessengerSrvc, passing FpMessenger as
 * the connection. If BgMessengerSrvc.instance is empty, a new FpMessenger is created and stored
 * there first, so binds reuse it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lorsaza.gphone.ap.srvc.bg.BgMessengerSrvc;


public final class MessengerBinder extends TaskRunner.SimpleTaskListener {
    @Override
    public final void onStart() {
        Context context = BaseApp.getInstance();

        FpMessenger messenger = BgMessengerSrvc.instance;

        if (messenger == null) {
            messenger = new FpMessenger();
            BgMessengerSrvc.instance = messenger;
        }

        Intent intent = new Intent(context, BgMessengerSrvc.class);
        context.bindService(intent, messenger, 67108865);
    }
}
