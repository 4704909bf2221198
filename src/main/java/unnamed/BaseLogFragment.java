package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;

/**
 * Base of a log page: its content view (the list, R.id.list) with an empty message (R.id.empty)
 * in R.id.list_container, a progress indicator shown while it loads, and the fragment manager its
 * loader fragments are added to.
 */
public abstract class BaseLogFragment extends Fragment {
	public final int apiLevel = Build.VERSION.SDK_INT;
	public View rootView;
	public View contentView;
	public FragmentManager fragmentManager;
	public boolean destroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getParentFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_log_frg, container, false);
	}

	/** Looks up the views of the page's current view. */
	public final void ensureInitialized() {
		rootView = getView();
		contentView = ViewFinder.requireView(rootView, R.id.list);
	}

	public final FragmentActivity getHostActivity() {
		return getActivity();
	}

	public final String getStringRes(int resId) {
		return getString(resId);
	}

	/** Shows the list, or the progress indicator while the log loads; with animate, it fades in. */
	public final void applyExpansion(boolean shown, boolean animate) {
		final View list = ViewFinder.requireView(rootView, R.id.list_container);
		final View progress = ViewFinder.requireView(rootView, R.id.progress);
		final View in = shown ? list : progress;
		if (animate && in.getVisibility() != View.VISIBLE) {
			in.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		}
		in.setVisibility(View.VISIBLE);
		(shown ? progress : list).setVisibility(View.GONE);
	}

	public final void setEmptyMessage(CharSequence text) {
		((TextView) ViewFinder.requireView(rootView, R.id.empty)).setText(text);
	}

	/** The page adds its items to the host's options menu. */
	@SuppressWarnings("deprecation")
	public final void scheduleRefresh() {
		setHasOptionsMenu(true);
	}
}
