/*
 * Wraps Android's AsyncTask so a job subclass only overrides plain methods. The inner
 * AsyncTaskBridge forwards each AsyncTask callback to the matching method of its enclosing job, so
 * the job's state is reachable from every callback.
 */
package unnamed;

import android.os.AsyncTask;

public abstract class AsyncJob<Params, Progress, Result> {

  /**
   * Callers run the job through this bridge, because the job class itself defines no execute
   * method.
   */
  public final AsyncTaskBridge task = new AsyncTaskBridge();

  static {
    new RingBuffer<>();
  }

  public AsyncJob() {
  }

  // Work run on the background thread
  protected abstract Result doInBackground2(Params[] params);

  // The other callbacks, on the main thread; each does nothing unless overridden
  protected void preExecute() {
  }

  protected void cancelled() {
  }

  protected void progress(Progress[] values) {
  }

  protected void postResult(Result result) {
  }

  /**
   * It is an inner class, so each bridge calls into the one AsyncJob that created it.
   */
  public final class AsyncTaskBridge extends AsyncTask<Params, Progress, Result> {
    @Override
    public final Result doInBackground(Params... params) {
      return AsyncJob.this.doInBackground2(params);
    }

    @Override
    public final void onCancelled() {
      AsyncJob.this.cancelled();
    }

    @Override
    public final void onPostExecute(Result result) {
      AsyncJob.this.postResult(result);
    }

    @Override
    public final void onPreExecute() {
      AsyncJob.this.preExecute();
    }

    @Override
    public final void onProgressUpdate(Progress... progresses) {
      AsyncJob.this.progress(progresses);
    }
  }
}
