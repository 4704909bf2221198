/*
 * Runs background work for a retained fragment through a nested task host that holds the fragment
 * only weakly, so a destroyed fragment can still be collected while work runs. onCreate marks the
 * fragment retained, creates the WeakTask and only then calls the subclass's setupTask, and
 * onDestroy cancels the running work. The WeakTask forwards doInBackground to runTask. It passes a
 * result to onTaskResult only while the fragment is reachable and IsWndInvalid reports false for
 * its activity.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.lang.ref.WeakReference;

public abstract class AsyncTaskFragment<Params, Progress, Result> extends BaseFragment
{
	public static final int initialFlag;

	static {
		initialFlag = 0;
	}

	public static final class WeakTask<Params, Progress, Result> extends BaseTaskHost<Params, Progress, Result>
	{
		public final WeakReference<AsyncTaskFragment<Params, Progress, Result>> owner;

		public WeakTask(AsyncTaskFragment<Params, Progress, Result> owner) {
			this.owner = new WeakReference<>(owner);
			synchronized (AsyncTaskFragment.class) {
				int flag = initialFlag;
			}
		}

		@Override
		public final Result doInBackground(Params... params) {
			AsyncTaskFragment<Params, Progress, Result> _o = owner.get();
			// If the fragment has been collected, no work runs and the result is null.
			return _o != null ? _o.runTask(params) : null;
		}

		@Override
		public final void disconnect() {
			AsyncTaskFragment<Params, Progress, Result> _o = owner.get();
			if (_o == null)
				return;
			// onTaskStart runs only when IsWndInvalid reports false for getActivity().
			if (!blBaseGgFrgWnd.IsWndInvalid(_o.getActivity())) {
				_o.onTaskStart();
			}
		}

		@Override
		public final void reset() {
			AsyncTaskFragment<Params, Progress, Result> _o = owner.get();
		}

		@Override
		public final void onProgressUpdate(Progress... values) {
			AsyncTaskFragment<Params, Progress, Result> _o = owner.get();
			if (_o == null)
				return;
			blBaseGgFrgWnd.IsWndInvalid(_o.getActivity());
		}

		@Override
		public final void onPostExecute(Result result) {
			AsyncTaskFragment<Params, Progress, Result> _o = owner.get();
			if (_o == null)
				return;
			// The test holds only when IsWndInvalid returns false, so results for an invalid
			// window are dropped.
			if (1 != (blBaseGgFrgWnd.IsWndInvalid(_o.getActivity())
					? 1 : 0)) {
				_o.onTaskResult(result);
			}
		}

	}

	public WeakTask<Params, Progress, Result> task;

	public abstract void setupTask();

	public abstract Result runTask(Params... params);

	public void onTaskStart() {
		return;
	}

	public void onTaskResult(Result result) {
		return;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// task must already exist, since onCreate creates it. Otherwise this dereference throws.
		this.task.worker.task.cancel(true);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		new Handler();
		// task is assigned before setupTask so that subclasses can use it there.
		task = new WeakTask<Params, Progress, Result>(this);
		setupTask();
	}

}
