/*
 * Callable that passes its stream and a null encoding to hhj.灕 and returns the result, so that
 * work runs only when call() is invoked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

public final class StreamCallable implements Callable {
	public final InputStream inputStream;

	public final String encoding;

	public StreamCallable(ByteArrayInputStream stream) {
		this.inputStream = stream;
		this.encoding = null;
	}

	@Override
	public Object call() {
		return hhj.灕(inputStream, encoding);
	}
}
