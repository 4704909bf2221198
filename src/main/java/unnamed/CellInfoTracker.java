/*
 * When run, treats its state as a CellStateListener and launches checkCellInfo for it as a
 * coroutine in mainNowContext.
 */
package unnamed;

public final class CellInfoTracker extends DelayedTask {
	
	@Override
	public final void execute(Object state) {
		CellStateListener su = ((CellStateListener) state);
		DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.mainNowContext,
				null, (s, c) -> CheckCellInfoCoroutineKt.checkCellInfo(su, c), 2);
	}
	
    public CellInfoTracker(long timeTag, Object token) {
        super(timeTag, token);
    }
}
