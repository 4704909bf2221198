package unnamed;

public final class BootStartTask extends TaskRunner.SimpleTaskListener {
	@Override
	public final void onStart() {
		// Any failure is swallowed. initialized then stays unset, because it is set after
		// addCallback.
		try {
			BaseApp.getInstance().addCallback(new CrashReportHandler());
			BaseApp.initialized.set(true);
		} catch (Throwable t) {
		}
	}
}
