/*
 * Two-stage task chosen by taskId: id 0 creates a one-thread executor and submits a copy of itself
 * with id 1, and any other id calls a ProfileInstaller entry point with the context. The install
 * step therefore runs on the executor's thread rather than the caller's.
 */
package unnamed;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallTask implements Runnable {
	public final Context context;
	public final int taskId;

	public ProfileInstallTask(Context context, int taskId) {
		this.context = context;
		this.taskId = taskId;
	}

	@Override
	public void run() {
		switch (taskId) {
			case 0:
				// With core size 0 and an unbounded queue the pool still starts one thread for the
				// queued task; keep-alive 0 lets that thread end once the task is done.
				ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS,
						new LinkedBlockingQueue<Runnable>());
				executor.execute(new ProfileInstallTask(context, 1));
				break;
			default:
				ProfileInstaller.ڪ(context, new ExecutorLambda(11), ProfileInstaller.蘠, false);
				break;
		}
	}
}
