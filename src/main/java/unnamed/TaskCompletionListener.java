/*
 * Completes a cancellable continuation from a Play services Task with its result, its failure or a
 * cancellation.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompletionListener<TResult> implements OnCompleteListener {
    public final CancellableContinuation<Object> source;

    public TaskCompletionListener(CancellableContinuation2 continuation) {
        this.source = continuation;
    }

    @Override
    public final void onComplete(Task task) {
        Exception exception = task.getException();
        CancellableContinuation<Object> continuation = this.source;
        // The exception is checked before isCanceled, so a task that carries an exception always
        // resumes as a failure.
        if (exception != null) {
            continuation.resumeWith(new Result.Failure(exception));
        } else if (task.isCanceled()) {
            continuation.cancel(null);
        } else {
            // A success passes the raw result, not wrapped in a Result.
            continuation.resumeWith(task.getResult());
        }
    }
}
