/*
 * A shared flow of integers that can be bumped in place: increment reads the newest buffered value
 * and passes that value plus the step to matches.
 */
package unnamed;

import kotlinx.coroutines.channels.BufferOverflow;

public final class IntCounter extends SharedFlowImpl<Integer> implements Holder<Integer> {
    public IntCounter(int replay, int extraBufferCapacity, BufferOverflow onBufferOverflow) {
        super(replay, extraBufferCapacity, onBufferOverflow);
    }

    public final void increment(final int step) {
        synchronized (this) {
            // latest value in the buffer
            final int oldVal = ((Number)ChannelHelper.getFirst(buffer, minCollectorIndex +
                    (int)(getHead() + bufferSize - minCollectorIndex) - 1L)).intValue();
            // Reading and updating in one synchronized block means concurrent increment calls
            // cannot both read the same old value.
            matches(oldVal + step);
        }
    }
}
