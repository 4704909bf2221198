/*
 * Function object that takes a Fragment, gets its root view with requireView, and passes that view
 * with the stored index to ViewFinder.requireView.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentArgument extends Lambda implements Transform {
    public final int index;

    public FragmentArgument(int i) {
        super(1);
        this.index = i;
    }

    @Override
    public final Object apply(Object obj) {
        return ViewFinder.requireView(((Fragment) obj).requireView(), this.index);
    }
}
