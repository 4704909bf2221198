/*
 * Runs as a SynchronizationGuard critical section that passes its stored transport context and the
 * stored attempt number plus one to the uploader, then returns null.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/** Hands the transport context and the next attempt number to the uploader. */
public final class UploadAttemptTask implements SynchronizationGuard.CriticalSection {
  public final Uploader uploader;
  public final TransportContext transportContext;
  public final int attempt;

	public UploadAttemptTask(Uploader uploader, TransportContext transportContext, int i) {
		this.uploader = uploader;
		this.transportContext = transportContext;
		this.attempt = i;
	}

	@Override
	public final Object execute() {
		// Built with attempt 2, the uploader receives 3.
		uploader.纇.蘠(transportContext, attempt + 1);
		return null;
	}
}
