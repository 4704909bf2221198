/*
 * Abstract base for reading the install referrer: subclasses supply connection, query and
 * error-handling hooks. disconnect, log and reset do nothing unless overridden. The static
 * instance field is volatile, so a reference set on one thread is seen by others.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

public abstract class InstallReferrerClient {
    public static volatile InstallReferrerClient instance;

    public InstallReferrerClient() {
    }

    public abstract Object call(Object... params);

    public abstract void close();

    public void disconnect() {
    }

    public abstract void dispatch(Object state);

    /**
     * The returned marker's value is read by InstallReferrerListener as a Bundle of referrer
     * fields.
     */
    public abstract ClosedMarker getInstallReferrer() throws RemoteException;

    public abstract void handleError(Throwable error);

    public abstract void handleUncaught(Thread thread, Throwable throwable);

    public void log(Object... params) {
    }

    public void reset() {
    }

    public abstract void startConnection(Context context);

    public InstallReferrerClient(int i) {
    }
}
