package unnamed;

/**
 * Posted after a successful restore; the app restarts to load the restored files.
 */
public final class RestartEvent {
}
