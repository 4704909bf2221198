/*
 * A Runnable whose run does nothing; subclasses implement accept.
 */
package unnamed;

public abstract class ValueRunnable<T> implements Runnable {
	@Override
	public final void run() {
	}

	public abstract void accept(T value);
}
