/*
 * Firebase ValueEncoder whose behaviour is chosen by kind: kind 0 writes the value to the encoder
 * context as a String, and any other kind writes it as a Boolean.
 */
package unnamed;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class PrimitiveEncoder implements ValueEncoder {
    public final int kind;

    public PrimitiveEncoder(int i) {
        this.kind = i;
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // A value of the wrong runtime type for the chosen kind fails with a ClassCastException
        // from the cast.
        switch (kind) {
            case 0:
                ((ValueEncoderContext) obj2).add((String) obj);
                return;
            default:
                ((ValueEncoderContext) obj2).add((Boolean) obj);
                return;
        }
    }
}
