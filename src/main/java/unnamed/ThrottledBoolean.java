package unnamed;

/**
 * Base of a task that reacts to a change of a boolean state through onValueChanged;
 * MobileDataConnectTask is the one kind.
 */
public abstract class ThrottledBoolean {
    public abstract void onValueChanged();
}
