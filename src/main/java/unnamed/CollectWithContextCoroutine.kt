@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlowOperator

suspend fun CollectWithContextCoroutine(transformer: ChannelFlowOperator<Any, Any>, c: FlowCollector<Any>) {
    val upstream = transformer
    // Collects the operator's upstream straight into c, without a channel.
    upstream.flowCollect(c)
}
