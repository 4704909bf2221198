/*
 * Subscriber that closes its channel on the first item it receives, and on cancellation closes the
 * channel with the cause.
 */
package unnamed;

import kotlinx.coroutines.channels.Channel;
import kotlin.coroutines.CoroutineContext;

public final class ChannelSubscriber<E> extends AbstractChannelSubscriber implements SubscriberInterface<E> {
    @Override
    public final void onItem(Object obj) {
        // The first item closes the channel normally; the item's value is not sent.
        this.channel.close(null);
    }

    @Override
    public final boolean isClosed() {
        return super.isClosed();
    }

    @Override
    public final void onCancelled(Throwable cause, boolean handled) {
        // close returns false when the channel is already closed. The cause then goes to the
        // context's exception handler unless it was already handled.
        if (!this.channel.close(cause) && !handled) {
            ExceptionHandlers.handleException(this.context, cause);
        }
    }

    @Override
    public final ChannelSubscriber self() {
        return this;
    }

    public ChannelSubscriber(CoroutineContext coroutineContext, Channel channel) {
        super(coroutineContext, channel);
    }
}
