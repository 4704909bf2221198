package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

/**
 * Base of the app's list fragments and of its headless task fragments. The list comes from
 * createListView and sits where ListFragment puts its own; restoreState runs from onCreate and
 * onCreate4 once the views exist.
 */
public abstract class BaseFragment extends ListFragment {
    /** The list, set by ensureListView. */
    public ListView listView;

    /** Makes the list the content view shows; subclasses may hand a ListView subclass. */
    public ListView createListView() {
        return new ListView(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        final View oldList = root.findViewById(android.R.id.list);
        if (oldList != null && oldList.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) oldList.getParent();
            final int index = parent.indexOfChild(oldList);
            final ListView newList = createListView();
            newList.setId(android.R.id.list);
            newList.setDrawSelectorOnTop(false);
            parent.removeViewAt(index);
            parent.addView(newList, index, oldList.getLayoutParams());
        }
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onCreate4(savedInstanceState);
    }

    /** Reads saved state and arguments; called from onCreate. */
    public void restoreState(Bundle savedInstanceState) {
    }

    /** Applies what restoreState read: the fragment adds its items to the options menu. */
    @SuppressWarnings("deprecation")
    public final void applyState() {
        setHasOptionsMenu(true);
    }

    /** Called once the views exist, with the saved state. */
    public void onCreate4(Bundle savedInstanceState) {
    }

    public final void ensureListView() {
        listView = getListView();
    }

    /** Shows the list, or the progress indicator, with or without the fade. */
    public final void setListShown(boolean shown, boolean animate) {
        if (animate) {
            setListShown(shown);
        } else {
            setListShownNoAnimation(shown);
        }
    }

    public final Context getHostContext() {
        return getContext();
    }

    /** The target fragment, or the parent fragment when there is none and parent is true. */
    @SuppressWarnings("deprecation")
    public final Fragment getOwnerFragment(boolean parent) {
        final Fragment target = getTargetFragment();
        if (target != null || !parent) {
            return target;
        }
        return getParentFragment();
    }
}
