/*
 * Delayed task that, when it fires, casts its target to a CellStateListener and runs a
 * LaunchEventBlock for it through DeviceUtils.launch.
 */
package unnamed;

public final class LaunchEventTask extends DelayedTask {
    public LaunchEventTask(long delay, Object state) {
        super(delay, state);
    }

    @Override
    public final void onTick(Object target) {
        CellStateListener listener = (CellStateListener) target;
        DeviceUtils.launch(AdUnitIds.EVENT_UNIT, CoroutineContexts.mainNowContext, null, new LaunchEventBlock(listener, null), 2);
    }
}
