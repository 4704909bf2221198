package unnamed;

/**
 * Posted on the app's event bus once the text-to-speech engine has finished starting, with or
 * without success; subscribers read the outcome from BgTtsSrvc.
 */
public final class TtsStateEvent {
}
