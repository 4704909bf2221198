/*
 * Abstract base that adds nothing of its own to PendingResultFragment.
 */
package unnamed;

public abstract class BaseListFragment extends PendingResultFragment {
}
