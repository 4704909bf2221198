/*
 * Job completion handler whose action depends on kind: 0 disposes a DisposableHandle, 1 passes the
 * cause to a Transform, 2 resumes a CancellableContinuation2 with the job's outcome, and any other
 * value resumes a Continuation2 with Unit. target must have the type its kind expects, or the cast
 * throws. apply forwards to invoke for every kind and returns Unit.
 */
package unnamed;

import kotlinx.coroutines.DisposableHandle;

public final class ContinuationResumer extends JobNode {
  public final int kind;
  public final Object target;

  public ContinuationResumer(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public Object apply(Object cause) {
    switch (kind) {
      case 0: {
        invoke((Throwable) cause);
        return UnitValue.INSTANCE;
      }
      case 1: {
        invoke((Throwable) cause);
        return UnitValue.INSTANCE;
      }
      case 2: {
        invoke((Throwable) cause);
        return UnitValue.INSTANCE;
      }
      default: {
        invoke((Throwable) cause);
        return UnitValue.INSTANCE;
      }
    }
  }

  @Override
  public void invoke(Throwable cause) {
    switch (kind) {
      case 0: {
        ((DisposableHandle) target).dispose();
        break;
      }
      case 1: {
        ((Transform) target).apply(cause);
        break;
      }
      case 2: {
        // A HandledThrowable state resumes target with a failure holding its cause; any other
        // state is converted by CoroutineUtils.toResult.
        Object state = job.轣();
        if (state instanceof HandledThrowable) {
          ((CancellableContinuation2) target).resumeWith(new Result.Failure(
              ((HandledThrowable) state).cause));
        } else {
          ((CancellableContinuation2) target).resumeWith(CoroutineUtils.toResult(state));
        }
        break;
      }
      default: {
        ((Continuation2) target).resumeWith(UnitValue.INSTANCE);
        break;
      }
    }
  }
}
