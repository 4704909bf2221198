@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.newCoroutineContext

suspend fun ChannelFlowCollectCoroutine(scope: CoroutineScope, c: FlowCollector<Any>, flow: ChannelFlow<Any>) {
    // A real channel is created here, so OPTIONAL_CHANNEL (no channel needed) becomes the default
    // buffered capacity.
    val capacity = if (flow.capacity == Channel.OPTIONAL_CHANNEL) Channel.BUFFERED else flow.capacity
    val coroutineContext = scope.newCoroutineContext(flow.context)
    val subscriber = ProducerCoroutine(coroutineContext, Channel<Any>(capacity, flow.onBufferOverflow))
    // ATOMIC start runs the producer body even if the scope is cancelled before it begins.
    subscriber.start(CoroutineStart.ATOMIC, subscriber, flow.collectToFun)
    // Values flow through the channel, so downstream emits happen in the caller's coroutine, not
    // the producer's.
    c.emitAll(subscriber)
}
