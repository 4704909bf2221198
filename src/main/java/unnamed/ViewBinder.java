/*
 * An object that attaches to a view and reports through isReady whether it is ready.
 */
package unnamed;

import android.view.View;

public interface ViewBinder {
	void attach(View v);

	boolean isReady();
}
