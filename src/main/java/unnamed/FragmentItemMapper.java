/*
 * Maps a fragment, which must be a BaseResultFragment, to its requireViewById result for the
 * stored index.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentItemMapper extends Lambda implements Transform {
    public final int index;

    public FragmentItemMapper(int index) {
        super(1);
        this.index = index;
    }

    @Override
    public Object apply(Object v) {
        return ((BaseResultFragment) (Fragment) v).requireViewById(index);
    }
}
