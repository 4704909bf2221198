/*
 * Turns a finished Task3 with a TTaskResult into a TContinuationResult value through then.
 */
package unnamed;

public interface TaskContinuation<TTaskResult, TContinuationResult> {
	TContinuationResult then(Task3<TTaskResult> task);
}
