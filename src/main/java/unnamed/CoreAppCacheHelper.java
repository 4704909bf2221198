/*
 * Mobile data receiver bound to a CoreApp; it adds nothing to its superclass.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class CoreAppCacheHelper extends MobileDataObserver.MobileDataReceiver {

	public CoreAppCacheHelper(CoreApp app) {
		super(app);
	}
}
