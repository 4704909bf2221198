/*
 * A fragment pager adapter that records each page's fragment tag by position, so pages can be
 * found again through the FragmentManager. It also tells VisibilityAware fragments when they
 * become primary or hidden. instantiateItem stores tags and destroyItem drops them. setPrimaryItem
 * starts updateFragmentStates only when the position changes. The activity is held weakly, and
 * finishUpdate skips the commit once the activity is gone.
 */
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
		// -1 matches no page, so the first setPrimaryItem always counts as a change.
		primaryPosition = -1;
		primaryFragment = null;
	}

	@Override
	public final void finishUpdate(ViewGroup container) {
		Activity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		// Commits the pending transaction, ignoring any failure
		try {
			super.finishUpdate(container);
		} catch (Exception ignore) {
		}
	}


	@Override
	public final void destroyItem(ViewGroup container, int position, Object fragment) {
		super.destroyItem(container, position, fragment);
		fragmentTags.remove(position);
	}

	/**
	 * Example: with count 3 and primary 1, pages 0 and 2 get onHide and then page 1 gets
	 * onVisible. Positions with no live fragment give null and are skipped.
	 */
	public void updateFragmentStates() {
		int count = getCount();
		int primary = primaryPosition;

		for (int i = 0; i < count; i++) {
			if (i == primary) {
				continue;
			}

			Fragment fragment = getFragment(i);
			if (fragment instanceof VisibilityAware) {
				((VisibilityAware) fragment).onHide();
			}
		}

		Fragment primaryFragment = this.primaryFragment;
		if (primaryFragment instanceof VisibilityAware) {
			((VisibilityAware) primaryFragment).onVisible();
		}
	}

	@Nullable
	public final Fragment getFragment(int position) {
		String tag = fragmentTags.get(position);
		return fragmentManager.findFragmentByTag(tag);
	}

	@Override
	public final void setPrimaryItem(ViewGroup container, int position, Object fragment) {
		super.setPrimaryItem(container, position, fragment);

		// The comparison has to happen before primaryPosition is overwritten.
		boolean stateChanged = primaryPosition != position;
		primaryPosition = position;
		primaryFragment = (Fragment) fragment;
		if (stateChanged) {
			updateFragmentStates();
		}
	}

	@Override
	public final Fragment instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		String tag = fragment.getTag();
		// The tag is the FragmentManager's own tag, so getFragment finds this same fragment until
		// destroyItem removes the entry.
		fragmentTags.put(position, tag);
		return fragment;
	}

}
