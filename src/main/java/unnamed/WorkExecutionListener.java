/*
 * WorkManager execution listener: each time a work item finishes, it hands a new
 * SchedulingRunnable, built from the scheduler list, configuration and database, to the serial
 * executor.
 */
package unnamed;

import androidx.work.Configuration;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import java.util.List;
import java.util.concurrent.Executor;

public final class WorkExecutionListener 
implements ExecutionListener {
	public final WorkDatabase database;
	public final List listeners;
	public final Executor executor;
	public final Configuration state;

	public WorkExecutionListener(SerialExecutor executor, List schedulers, Configuration configuration, WorkDatabase workDatabase) {
		super();
		this.executor = executor;
		// The list passed as schedulers is kept as listeners and passed on unchanged.
		this.listeners = schedulers;
		this.state = configuration;
		this.database = workDatabase;
	}

	@java.lang.Override
	public final void onExecuted(WorkGenerationalId workGenerationalId, boolean needsReschedule) {
		Configuration state = this.state;
		WorkDatabase database = this.database;
		List listeners = this.listeners;
		Executor executor = this.executor;
		// One runnable is created per finished item, carrying that item's generational id.
		SchedulingRunnable sr = new SchedulingRunnable(listeners, workGenerationalId, state, database, 0);
		executor.execute(sr);
	}
}
