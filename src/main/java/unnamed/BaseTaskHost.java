package unnamed;

import android.os.AsyncTask;

/**
 * 基础任务主机类
 * 封装AsyncTask的通用功能
 */
public abstract class BaseTaskHost<Params, Progress, Result> {

	/** 工作任务实例 */
	public final WorkerTask worker = new WorkerTask();

	/** Runs on the worker thread; the value goes to onPostExecute. */
	public abstract Result doInBackground(Params... params);

	/** Runs on the main thread before the work starts. */
	public void disconnect() {
	}

	/** Runs when the task is cancelled. */
	public void reset() {
	}

	public void onProgressUpdate(Progress... values) {
	}

	public void onPostExecute(Result result) {
	}

	/**
	 * 执行任务
	 * @param params 任务参数
	 */
	public final void execute(Params... params) {
		// Tasks on the serial executor run one at a time, in submission order, process-wide.
		worker.task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
	}

	/**
	 * 工作任务内部类
	 */
	public final class WorkerTask extends AsyncJob<Params, Progress, Result> {
		
		@Override
		public final Result doInBackground2(Params... params) {
			return BaseTaskHost.this.doInBackground(params);
		}

		@Override
		public final void preExecute() {
			// Each lifecycle hook forwards to the enclosing host: start goes to disconnect, cancel
			// to reset, progress to onProgressUpdate and the result to onPostExecute.
			BaseTaskHost.this.disconnect();
		}

		@Override
		public final void cancelled() {
			BaseTaskHost.this.reset();
		}

		@Override
		public final void progress(Progress... values) {
			BaseTaskHost.this.onProgressUpdate(values);
		}

		@Override
		public final void postResult(Result result) {
			BaseTaskHost.this.onPostExecute(result);
		}
	}

}
