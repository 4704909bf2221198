package unnamed;

public final class RetryableSubscriber<T> extends ResumableContinuation<T> {
  // this cancellation type is always treated as handled
  @Override
  public final boolean shouldHandle(Throwable t) {
    if (t instanceof LightweightCancellationException) {
      return true;
    }
    return handleThrowable(t);
  }

  public RetryableSubscriber(Continuation2 items, ScopeContext sequence) {
    super(items, sequence);
  }
}
