/*
 * Creates a coroutine channel from a capacity and an overflow policy, choosing between the plain
 * Channel and ArrayChannel classes.
 */
package unnamed;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;

public final class ChannelKt {
    // -1 is the conflated capacity, -2 selects the default buffer size
    public static Channel Channel(int i, BufferOverflow overflow, int i2) {
        // When bit 2 of i2 is set, the passed overflow is ignored and SUSPEND is used.
        if ((i2 & 2) != 0) {
            overflow = BufferOverflow.SUSPEND;
        }
        if (i != -2) {
            if (i == -1) {
                // -1 accepts only SUSPEND and becomes a one-slot ArrayChannel that drops the
                // oldest item.
                if (overflow != BufferOverflow.SUSPEND) {
                    throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow".toString());
                }
                overflow = BufferOverflow.DROP_OLDEST;
                i = 1;
            } else if (i == 0) {
                if (overflow == BufferOverflow.SUSPEND) {
                    return new Channel<>(0, null);
                }
                i = 1;
            } else if (i == Integer.MAX_VALUE) {
                return new Channel<>(Integer.MAX_VALUE, null);
            } else if (overflow == BufferOverflow.SUSPEND) {
                return new Channel<>(i, null);
            }
            // Reached for 0 or another capacity with a non-SUSPEND policy, and for -1. For
            // example, 8 with DROP_LATEST gives an ArrayChannel of 8.
            return new ArrayChannel<>(i, overflow, null);
        }
        // -2 with a non-SUSPEND policy gives a one-slot ArrayChannel; with SUSPEND it gives the
        // default buffer size.
        if (overflow != BufferOverflow.SUSPEND) {
            return new ArrayChannel<>(1, overflow, null);
        }
        Channels.INSTANCE.getClass();
        i = Channels.Defaults.DEFAULT_BUFFER;
        return new Channel<>(i, null);
    }
}
