/*
 * Adapts one Consumer to two kinds of FragmentActivity callback. The kind fixed at construction
 * decides which static FragmentActivity method receives the activity and the accepted value.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

public final class ActivityCallback implements Consumer<Object> {
	public final int kind;
	public final FragmentActivity activity;

	public ActivityCallback(FragmentActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void accept(Object l) {
		// Kind 0 casts the value to Configuration, and every other kind casts it to Intent, so a
		// value of the other type throws ClassCastException.
		switch (this.kind) {
			case 0: {
				FragmentActivity.న(this.activity, (Configuration)l);
				break;
			}
			default: {
				FragmentActivity.鸆(this.activity, (Intent)l);
				break;
			}
		}
	}
}
