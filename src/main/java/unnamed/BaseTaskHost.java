package unnamed;

import android.os.AsyncTask;

/**
 * 基础任务主机类
 * 封装AsyncTask的通用功能
 */
public abstract class BaseTaskHost<Params, Progress, Result> extends TaskCallbackBase {

	/** 工作任务实例 */
	public final WorkerTask worker = new WorkerTask();

	public BaseTaskHost() {
		super(0);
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
			throw null;
		}

		@Override
		public final void onPreExecute2() {
			// Each lifecycle hook forwards to the enclosing host: start resets it, cancel
			// disconnects it, progress is logged and the result is dispatched.
			BaseTaskHost.this.reset();
		}

		@Override
		public final void onCancelled2() {
			BaseTaskHost.this.disconnect();
		}

		@Override
		public final void onProgressUpdate2(Progress... values) {
			BaseTaskHost.this.log(values);
		}

		@Override
		public final void onPostExecute2(Result result) {
			BaseTaskHost.this.dispatch(result);
		}
	}

}
