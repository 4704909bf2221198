/*
 * Abstract AsyncTaskFragment subclass that adds no members of its own.
 */
package unnamed;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTaskFragment<Params, Progress, Result> {
	
}
