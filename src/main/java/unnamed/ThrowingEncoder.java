/*
 * An ObjectEncoder that never writes anything: every encode call throws EncodingException naming
 * the canonical class name of the value it was given.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public final class ThrowingEncoder implements ObjectEncoder {
    @Override
    public final void encode(Object o, Object obj) {
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj;
        ThrowingEncoder throwingEncoder = JsonDataEncoderBuilder.齯;
        // A null value fails here with NullPointerException before the message is built.
        Class<?> cls = o.getClass();
        StringBuilder sb = new StringBuilder();
        sb.append("Couldn't find encoder for type ");
        sb.append(cls.getCanonicalName());
        throw new EncodingException(sb.toString());
    }
}
