/*
 * Wraps a stream in an InputStreamReader that uses the platform default charset.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

public final class ReaderFactory implements ReaderProvider {
    @Override
    public final InputStreamReader createReader(InputStream data) {
        return new InputStreamReader(data);
    }
}
