/*
 * Continuation that passes a finished Task, with the stored TaskCompletionSource, to one of three
 * Crashlytics Utils helpers chosen by index: 0 and 1 pick the first two, and any other index picks
 * the third. The helper's return value becomes the result.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class UtilsContinuation implements Continuation
{
	public final int index;
	public final TaskCompletionSource taskSource;
	
	public UtilsContinuation(int index, TaskCompletionSource taskSource)
	{
		this.index = index;
		this.taskSource = taskSource;
	}
	
	@Override
	public final Object then(Task task)
	{
		switch (this.index)
		{
			case 0:
				{
					return com.google.firebase.crashlytics.internal.common.Utils.纇(this.taskSource, task);
				}
			case 1:
				{
					return com.google.firebase.crashlytics.internal.common.Utils.蘠(this.taskSource, task);
				}
			default:
				{
					return com.google.firebase.crashlytics.internal.common.Utils.灕(this.taskSource, task);
				}
		}
	}
}
