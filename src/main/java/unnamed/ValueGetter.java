/*
 * Parses one value of type V from a JsonReader, given a float multiplier.
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public interface ValueGetter<V> {
  V getValue(JsonReader reader, float multiplier) throws IOException;
}
