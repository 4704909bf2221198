/*
 * Function object that, when applied with any argument, removes the stored callback from the
 * host's handler and returns UnitValue.INSTANCE.
 */
package unnamed;

public final class RemoveCallbackOnCancel extends BaseLambda implements Transform {
  public final HandlerHost host;
  public final Runnable callback;

  public RemoveCallbackOnCancel(HandlerHost host, PostedRunnable callback) {
    super(1);
    this.host = host;
    this.callback = callback;
  }

  // drops the posted callback from the handler
  @Override
  public final Object apply(Object obj) {
    host.handler.removeCallbacks(callback);
    return UnitValue.INSTANCE;
  }
}
