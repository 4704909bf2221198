package unnamed;

import android.view.View;

/**
 * The name the action and condition fields use for ViewFinder.findView: the view with the given
 * id under parent, or null.
 */
public final class ViewUtil {
	private ViewUtil() {
	}

	public static <E extends View> E find(View parent, int id) {
		return ViewFinder.findView(parent, id);
	}

	public static <E extends View> E findById(View parent, int id) {
		return ViewFinder.findView(parent, id);
	}

	public static <E extends View> E findView(View parent, int id) {
		return ViewFinder.findView(parent, id);
	}
}
