/*
 * Observer for a stream of values and errors; each callback returns a boolean.
 */
package unnamed;

public interface ValueObserver<T> extends Observer<T> {
	boolean onNext(T value);

	boolean onError(Throwable value);
}
