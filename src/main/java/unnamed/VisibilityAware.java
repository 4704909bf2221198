package unnamed;

/**
 * A fragment told when it becomes the shown one (a pager's current page) and when it is hidden.
 */
public interface VisibilityAware {
	void onVisible();

	void onHide();
}
