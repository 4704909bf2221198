package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Command service: each intent sent with startService is handed to onHandleIntent on one worker
 * thread, in arrival order, and the service stops itself once the last one is done. Subclasses
 * start the worker in onCreate and stop it in onDestroy. With redeliver set, a killed service gets
 * its pending intents again. A foreground notification set in fgNoty is shown while it runs.
 */
public abstract class BaseJobSrvc extends Service {
    public final String name;
    public boolean redeliver;
    public int fgNotyId;
    public Notification fgNoty;
    public volatile Handler worker;

    public BaseJobSrvc(String name) {
        this.name = name;
    }

    public abstract void onHandleIntent(Intent intent);

    public final void startWorker() {
        final HandlerThread thread = new HandlerThread("BaseJobSrvc[" + name + "]");
        thread.start();
        worker = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onHandleIntent((Intent) msg.obj);
                stopSelf(msg.arg1);
            }
        };
    }

    public final void stopWorker() {
        final Handler handler = worker;
        if (handler != null) {
            final Looper looper = handler.getLooper();
            looper.quit();
            worker = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (fgNoty != null) {
            startForeground(fgNotyId, fgNoty);
        }
        final Handler handler = worker;
        if (handler != null) {
            final Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            handler.sendMessage(msg);
        }
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
