/*
 * Contract for cancellable work that starts, reports messages and finishes.
 */
package unnamed;

public interface Worker {
	public void start();
	public void report(final String message);
	public boolean isCancelled();
	public void finish();
}
