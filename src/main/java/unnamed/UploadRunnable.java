/*
 * Runs one scheduled upload attempt for a transport context. It first cleans up the event store
 * under the synchronization guard. If the device has a connected network, it then has the uploader
 * log and update the upload state; otherwise it runs an UploadAttemptTask under the guard. If the
 * guard throws SynchronizationException, the attempt is rescheduled with its number raised by one,
 * and the completion callback runs in every case.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploadRunnable implements Runnable {
  public final Uploader uploader;
  public final TransportContext transportContext;
  public final int attemptNumber;
  public final Runnable callback;

  public UploadRunnable(Uploader uploader, TransportContext transportContext, int attemptNumber, Runnable runnable) {
    this.uploader = uploader;
    this.transportContext = transportContext;
    this.attemptNumber = attemptNumber;
    this.callback = runnable;
  }

  @Override
  public final void run() {
    TransportContext transportContext = this.transportContext;
    int attemptNumber = this.attemptNumber;
    Runnable runnable = this.callback;
    Uploader uploader = this.uploader;
    final SynchronizationGuard guard = uploader.guard;
    try {
      final EventStore store = uploader.eventStore;
      guard.runCritical(store::cleanUp);
      NetworkInfo activeNetworkInfo = ((ConnectivityManager) uploader.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
      if (isConnected) {
        uploader.logAndUpdateState(transportContext, attemptNumber);
      } else {
        guard.runCritical(new UploadAttemptTask(uploader, transportContext, attemptNumber));
      }
    } catch (SynchronizationException e) {
      // Example: if attempt 2 fails here, it is scheduled again as attempt 3.
      uploader.workScheduler.schedule(transportContext, attemptNumber + 1);
    } finally {
      // This runs even after a reschedule or an uncaught exception, so the caller is always
      // signalled.
      runnable.run();
    }
  }
}
