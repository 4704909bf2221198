package unnamed;

/**
 * Posted on the event bus to have the lists shown redraw their rows.
 */
public final class RefreshEvent {
}
