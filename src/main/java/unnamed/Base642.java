package unnamed;

/**
 * Stand-in for the app's hidden-text decoder (root commands and permission names). The hidden
 * texts are not decoded here: the first commit holds them empty, and this returns its argument as
 * it is, so the callers' fallbacks run.
 */
public final class Base642 {
	private Base642() {
	}

	public static String decode(String text) {
		return text;
	}
}
