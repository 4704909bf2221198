package unnamed;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so the adapter does not keep it alive.
 */
public abstract class WeakActivityPagerAdapter extends FragmentPagerAdapter {

	public final WeakReference<Activity> activityRef;
	public final SparseArray<String> fragmentTags;
	public final FragmentManager fragmentManager;
	public int primaryPosition;
	public Fragment primaryFragment;

	public WeakActivityPagerAdapter(Activity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		activityRef = new WeakReference<>(activity);
		fragmentTags = new SparseArray<>();
		this.fragmentManager = fragmentManager;
		primaryPosition = -1;
		primaryFragment = null;
	}

	@Override
	public final void ڪ() {
		// Once the activity is gone, the pending transaction is left untouched.
		Activity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		// Commits the pending transaction, ignoring any failure
		try {
			FragmentTransaction transaction = 灕;
			if (transaction != null) {
				// The flag guards against a nested commit. If it is already set, the commit is
				// skipped, but the pending transaction is still dropped.
				if (!齯) {
					try {
						齯 = true;
						transaction.饖();
					} finally {
						齯 = false;
					}
				}
				灕 = null;
			}
		} catch (Exception ignore) {
		}
	}


	@Override
	public final void 蘠(ViewGroup container, int position, Fragment fragment) {
		super.蘠(container, position, fragment);
		// The tag is forgotten, so getFragment no longer finds a fragment by this position.
		fragmentTags.remove(position);
	}

	/**
	 * Every page except the primary is deactivated first, then the primary fragment is activated.
	 * With primaryPosition -1, every page is deactivated.
	 */
	public void updateFragmentStates() {
		int count = 灕();
		int primary = primaryPosition;

		for (int i = 0; i < count; i++) {
			if (i == primary) {
				continue;
			}

			Fragment fragment = getFragment(i);
			if (fragment instanceof VisibilityAware) {
				((VisibilityAware) fragment).deactivate();
			}
		}

		Fragment primaryFragment = this.primaryFragment;
		if (primaryFragment instanceof VisibilityAware) {
			((VisibilityAware) primaryFragment).activate();
		}
	}

	@Nullable
	public final Fragment getFragment(int position) {
		String tag = fragmentTags.get(position);
		return fragmentManager.穰(tag);
	}

	@Override
	public final void 饖(ViewGroup container, int position, Fragment fragment) {
		super.饖(container, position, fragment);

		// Fragment states are refreshed only when the primary position actually changes.
		boolean stateChanged = primaryPosition != position;
		primaryPosition = position;
		primaryFragment = fragment;
		if (stateChanged) {
			updateFragmentStates();
		}
	}

	@Override
	public final Fragment 齯(ViewGroup container, int position) {
		Fragment fragment = super.齯(container, position);
		String tag = fragment.亹;
		// The tag is recorded per position so getFragment can look the fragment up later.
		fragmentTags.put(position, tag);
		return fragment;
	}

}
