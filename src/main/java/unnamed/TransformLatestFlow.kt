@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.launch

class TransformLatestFlow<T, R>(
    val transform: suspend (FlowCollector<R>, T) -> Unit,
    val upstream: Flow<T>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<R>(context, capacity, onBufferOverflow) {

    /**
     * Same transform and upstream; only context, capacity and overflow policy change.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow) =
        TransformLatestFlow(transform, upstream, context, capacity, onBufferOverflow)

    // Values reach the producer's channel through a collector that sends each one.
    override suspend fun collectTo(scope: ProducerScope<R>) = flowCollect { scope.send(it) }

    suspend fun flowCollect(collector: FlowCollector<R>) = coroutineScope {
        // Keep track of the current job, so that we can cancel it when a new value is produced by the upstream.
        val jobRef = ValueHolder<Job?>()

        // Use an implementation of the FlowCollector interface to collect all the values from upstream.
        // Calling 'collect' will suspend and wait until the upstream flow has completed.
        upstream.collect(object : FlowCollector<T> {

            override suspend fun emit(value: T) {
                // A new upstream value cancels the running transform and waits for it to end, so
                // at most one transform runs at a time.
                jobRef.value?.apply {
                    cancel(cause = LightweightCancellationException("Child of the scoped flow was cancelled"))
                    join()
                }
                // UNDISPATCHED runs the transform inside this emit call until its first
                // suspension, so values start in order.
                jobRef.value = launch(start = CoroutineStart.UNDISPATCHED) {
                    transform(collector, value)
                }
            }

        })
    }

}
