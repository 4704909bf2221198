/*
 * Abstract subtype of ScrollIndicatorDialogWnd that declares no members of its own.
 */
package unnamed;

public abstract class AbstractBaseHolder extends ScrollIndicatorDialogWnd {}
