@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.produceIn

suspend fun ChannelFlowCollectCoroutine(scope: CoroutineScope, c: FlowCollector<Any>, flow: ChannelFlow<Any>) {
    // produceIn starts the flow's producer in scope with a real channel (OPTIONAL_CHANNEL becomes
    // the default buffered capacity, started ATOMIC). Values flow through the channel, so
    // downstream emits happen in the caller's coroutine, not the producer's.
    c.emitAll(flow.produceIn(scope))
}
