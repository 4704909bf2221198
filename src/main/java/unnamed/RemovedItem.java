/*
 * Wraps a removed ListNode and prints it as Removed[...] using the node's own toString.
 */
package unnamed;

public final class RemovedItem {
    public final ListNode item;

    public RemovedItem(ListNode item) {
        this.item = item;
    }

    @Override
    public final String toString() {
        return "Removed[" + item + "]";
    }
}
