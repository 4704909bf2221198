/*
 * Wraps a ChannelFlow as a suspend function that collects its values into a subscriber.
 */
package unnamed

class CollectToCoroutine<T>(private val flow: ChannelFlow<T>) : suspend (SubscriberInterface<T>) -> Unit {

    override suspend operator fun invoke(subscriber: SubscriberInterface<T>) = flow.collectTo(subscriber)

}
