/*
 * Callback for an item change, given the item's holder and an integer event code.
 */
package unnamed;

public interface ItemChangeListener {
	void onItemChanged(ListenerParam<?> itemHolder, int event);
}
