package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the operator's upstream straight into c, without any channel between them.
 */
suspend fun CollectWithContextCoroutine(transformer: ChannelFlowOperator<Any, Any>, c: FlowCollector<Any>) {
    val upstream = transformer.upstream
    upstream.collect(c)
}
