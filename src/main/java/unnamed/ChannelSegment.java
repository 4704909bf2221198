/*
 * Records channel elements and their states in fixed-size segments, and handles cancellation of a
 * waiting sender or receiver in one slot. Each slot owns two cells of one atomic array: the
 * element, and the state that the methods read and compare-and-set. On cancellation, the slot's
 * state moves to an interrupted marker and its element is cleared. A receiver slot then also waits
 * for the channel's buffer expansion to finish. A sender's element is passed to the channel's
 * undelivered-element handler, and errors from that handler go to the coroutine exception handler.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;
import kotlinx.coroutines.channels.Channel;
import kotlin.coroutines.CoroutineContext;

public final class ChannelSegment<E> extends ListenerParam<ChannelSegment<E>> {
    public final Channel<E> channel;
    public final AtomicReferenceArray cells;

    public ChannelSegment(long id, ChannelSegment<E> prev, Channel<E> channel, int pointers) {
        super(id, prev, pointers);
        this.channel = channel;
        // each slot keeps its element at 2 * i and its state at 2 * i + 1
        this.cells = new AtomicReferenceArray<>(ChannelSegments.SEGMENT_SIZE * 2);
    }

    /**
     * Writes the given marker into slot i's state cell, leaving the element cell as it is.
     */
    public final void setWaiter(final int i, final ClosedMarker closedMarker) {
        this.cells.set((i * 2) + 1, closedMarker);
    }

    /**
     * For a receiver slot, converts the slot to its index across the whole channel and waits for
     * buffer expansion at that index before the slot is counted as cleaned. For example, with
     * segment size 32, segment id 2 and slot 5 give 2*32+5 = 69. Sender slots go straight to
     * onSlotCleaned.
     */
    public final void onCancelledRequest(final int i, final boolean receiver) {
        if (receiver) {
            long segmentSize = ChannelSegments.SEGMENT_SIZE;
            long globalIndex = id * segmentSize + i;
            this.channel.waitExpandBufferCompletion(globalIndex);
        }
        onSlotCleaned();
    }

    public final Object getState(final int i) {
        return this.cells.get((i * 2) + 1);
    }

    public final void setElement(final int i, final Object obj) {
        this.cells.set(i * 2, obj);
    }

    /**
     * Swaps slot i's state only if it is still the same object as expected, since compareAndSet
     * compares references. Returns false as soon as a re-read finds a different state. It loops
     * only while the stored state still equals expected.
     */
    public final boolean casState(final Object expected, final int i, final Object update) {
        AtomicReferenceArray array = this.cells;
        int index = (i * 2) + 1;

        while (!array.compareAndSet(index, expected, update)) {
            Object current = array.get(index);
            if (current != expected) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int getSegmentSize() {
        return ChannelSegments.SEGMENT_SIZE;
    }

    @Override
    public final void onCancellation(final int i, final CoroutineContext coroutineContext) {
        final int segmentSize = ChannelSegments.SEGMENT_SIZE;
        // indices past the segment size denote cancelled senders
        final boolean isSender = i >= segmentSize;
        final int index = isSender ? i - segmentSize : i;

        // Reads the element before the state loop, because the branches below clear the element
        // cell but still need the value to report it as undelivered.
        final Object element = this.cells.get(index * 2);

        while (true) {
            final Object state = this.getState(index);
            // A live waiter is present. The first caller to win the CAS to the interrupted marker
            // cleans the slot. If the CAS loses, the state changed underneath, so the loop reads
            // it again.
            if (state instanceof ItemChangeListener || state instanceof WaiterEvent) {
                if (this.casState(state, index, isSender ? ChannelSegments.INTERRUPTED_SEND : ChannelSegments.INTERRUPTED_RCV)) {
                    this.setElement(index, null);
                    // The side flag is inverted because onCancelledRequest expects true for a
                    // receiver, and only receivers wait for buffer expansion.
                    this.onCancelledRequest(index, !isSender);
                    if (isSender) {
                        final Transform<E, UnitValue> onUndelivered = this.channel.onUndeliveredElement;
                        if (onUndelivered != null) {
                            final ElementDeliveryException ex = AppUtils.handleUndeliveredElement(onUndelivered, (E) element, null);
                            if (ex != null) {
                                ThrowableUtils.handleCoroutineException(coroutineContext, ex);
                            }
                        }
                    }
                    return;
                }
                continue;
            }

            // Already interrupted: clears the element and reports a sender's element, but does not
            // call onCancelledRequest again.
            if (state == ChannelSegments.INTERRUPTED_SEND || state == ChannelSegments.INTERRUPTED_RCV) {
                this.setElement(index, null);
                if (isSender) {
                    final Transform<E, UnitValue> onUndelivered = this.channel.onUndeliveredElement;
                    if (onUndelivered != null) {
                        final ElementDeliveryException ex = AppUtils.handleUndeliveredElement(onUndelivered, (E) element, null);
                        if (ex != null) {
                            ThrowableUtils.handleCoroutineException(coroutineContext, ex);
                        }
                    }
                }
                return;
            }

            // Another party is resuming this slot, so the loop spins until that resumption settles
            // into a final state.
            if (state == ChannelSegments.RESUMING_BY_EB || state == ChannelSegments.RESUMING_BY_RCV) {
                continue;
            }

            // The cell already finished, was buffered, was poisoned, or the channel closed; nothing to cancel.
            if (state == ChannelSegments.POISONED || state == ChannelSegments.DONE_RCV || state == ChannelSegments.BUFFERED) {
                return;
            }

            if (state == ChannelSegments.CHANNEL_CLOSED) {
                return;
            }

            // Any state not matched above is treated as a broken slot.
            throw new IllegalStateException(("unexpected state: " + state).toString());
        }
    }
}
