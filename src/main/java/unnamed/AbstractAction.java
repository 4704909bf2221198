/*
 * An abstract action type that adds nothing of its own to ComponentEnabler.
 */
package unnamed;

public abstract class AbstractAction extends ComponentEnabler {
}
