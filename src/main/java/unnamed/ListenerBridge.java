package unnamed;

/**
 * Binds the profile adapter's item listener to its owning fragment.
 */
public final class ListenerBridge implements ProfileListFragment.ProfileAdapter.ProfileItemListener {
    public final ProfileListFragment fragment;

    public ListenerBridge(ProfileListFragment fragment) {
        this.fragment = fragment;
    }
}
