package unnamed;

/**
 * Marks an action type that may stand more than once in a profile (BaseAction.isSuppressed).
 * Action types that allow it mostly say so by overriding isSuppressed instead.
 */
public interface SuppressibleAction {
}
