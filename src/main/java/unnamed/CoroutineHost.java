package unnamed;

public class CoroutineHost {
	public final hrm scope = gmq.蘠(ixw.hvd.蘠(hvf.髐(), gnr.齯));
	public final fia<fmr> tasks = new fia<>();
	public final bql scheduler = new bql();
	public final ixw context;
	public final int maxThreads;
	public fmr job;

	public CoroutineHost() {
		context = scheduler.plus(gnr.蘠).plus(new dlb("blPausing"));
		// Processors minus two, capped at two. For example, 8 cores gives 2 and 3 cores gives 1.
		maxThreads = Math.min(Runtime.getRuntime().availableProcessors() - 2, 2);
	}

	public final void resume() {
		var executor = scheduler.欑;
		if (executor.ڪ) {
			if (!executor.灕) {
				executor.ڪ = false;
				executor.蘠();
			}
		}
	}

	public final void cancel() {
		var executor = scheduler.欑;
		if (!executor.灕) {
			executor.灕 = true;
			executor.ڪ = true;
			executor.齯.clear();
		}

		if (gmq.灕(scope)) {
			gmq.ڪ(scope);
		}
	}

}
