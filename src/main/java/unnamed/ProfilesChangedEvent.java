package unnamed;

/**
 * Posted on the event bus when profiles were added or removed.
 */
public final class ProfilesChangedEvent {
}
