/*
 * Tree node whose children are keyed by int; clone gives the copy the result of children.clone()
 * instead of this node's own children object.
 */
package unnamed;

import androidx.collection.SparseArrayCompat;

public final class TreeNode implements Cloneable {
    public SparseArrayCompat<TreeNode> children = new SparseArrayCompat();

    @Override
    public final Object clone() {
        TreeNode original = null;
        try {
            original = (TreeNode) super.clone();
            original.children = this.children.clone();
        } catch (CloneNotSupportedException e) {
            // ignored
        }
        return original;
    }
}
