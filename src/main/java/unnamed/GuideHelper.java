package unnamed;

/**
 * Walks a window through its guide: asks the listener to show step 0, 1, 2, ... in turn. A step
 * that is shown (3) waits for its tap target to be dismissed, a step that cannot be shown (2) is
 * skipped, and 1 ends the guide.
 */
public final class GuideHelper implements TapTargetUtils.OnDismissedListener {
	public interface GuideListener {
		int showTutorialStep(TapTargetUtils.OnDismissedListener onDismissedListener, int step, boolean isClick);
	}

	public final GuideListener listener;
	public int step;
	public boolean requested;

	public GuideHelper(GuideListener listener) {
		this.listener = listener;
	}

	public static GuideHelper create(GuideListener listener) {
		return new GuideHelper(listener);
	}

	/**
	 * Starts the guide at its first step. When the user asked for it, targets already seen are
	 * shown again; otherwise each target is shown only once.
	 */
	public final void show(boolean requested) {
		this.requested = requested;
		step = 0;
		showCurrent();
	}

	public final void showCurrent() {
		while (true) {
			final int result = listener.showTutorialStep(this, step, !requested);
			if (result != 2) {
				return;
			}
			++step;
		}
	}

	@Override
	public final void onDismiss() {
		++step;
		showCurrent();
	}
}
