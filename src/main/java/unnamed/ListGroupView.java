/*
 * A final GroupViewBase that adds nothing of its own and passes the context, lifecycle owner and
 * host straight to the base constructor.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

public final class ListGroupView extends GroupViewBase {
	public ListGroupView(Context context, LifecycleOwner lifecycleOwner, ViewGroup host) {
		super(context, lifecycleOwner, host);
	}
}
