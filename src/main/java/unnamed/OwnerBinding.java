/*
 * Item click listener for a rule list that keeps a reference to its owning fragment.
 */
package unnamed;

public final class OwnerBinding implements RuleListFragment.RuleAdapter.ItemClickListener {
    public final RuleListFragment owner;

    public OwnerBinding(RuleListFragment ruleListFragment) {
        this.owner = ruleListFragment;
    }
}
