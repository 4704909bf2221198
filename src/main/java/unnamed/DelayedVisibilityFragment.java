/*
 * Tracks whether this fragment is resumed and accepted by its host activity, keeping the flag in a
 * FragmentState that wraps the fragment itself. onStart clears the flag through onHide before the
 * base start runs. onResume sets it again through onVisible when the activity is a
 * FragmentPredicate that matches this fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class DelayedVisibilityFragment extends BaseResultFragment implements VisibilityAware {

    public static final class FragmentState {
        public final Fragment fragment;
        public boolean shown;
        
        public FragmentState(final Fragment lastFragment) {
            fragment = lastFragment;
        }
    }

    public final FragmentState visibilityState = new FragmentState(this);
    
    @Override
    public void onHide() {
        visibilityState.shown = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        FragmentState visibility = visibilityState;
        Fragment fragment = visibility.fragment;
        FragmentActivity activity = fragment.getActivity();
        if (activity != null
                && activity instanceof FragmentPredicate
                && ((FragmentPredicate) activity).matches(fragment)) {
            Fragment visibleFragment = visibility.fragment;
            // The wrapped fragment is this one, which implements VisibilityAware, so the call
            // reaches onVisible, including any subclass override.
            VisibilityAware step = visibleFragment instanceof VisibilityAware ? (VisibilityAware) visibleFragment : null;
            if (null != step)
                step.onVisible();
        }
    }

    @Override
    public final void onStart() {
        Fragment lastFragment = visibilityState.fragment;
        VisibilityAware visibleFragment;
        if (lastFragment instanceof VisibilityAware)
            visibleFragment = (VisibilityAware) lastFragment;
        else
            visibleFragment = null;
        if (null != visibleFragment)
            visibleFragment.onHide();
        super.onStart();
    }
    
    @Override
    public void onVisible() {
        final FragmentState visibility = visibilityState;
        // the fragment has reached the resumed state
        if (visibility.fragment.isResumed()) {
            visibility.shown = true;
        }
    }
}
