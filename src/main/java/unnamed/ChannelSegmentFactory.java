/*
 * Shared two-argument function that builds a ChannelSegment from a numeric id and the previous
 * segment, passing that segment, a field read from it and 0; prev must not be null.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ChannelSegmentFactory extends LambdaBase implements Function2
{
	public static final ChannelSegmentFactory INSTANCE = new ChannelSegmentFactory();
	
	public ChannelSegmentFactory()
	{
		super(2, ChannelSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);
	}
	
	@Override
	public final Object invoke(Object id, Object prev)
	{
		return new ChannelSegment(((Number) id).longValue(), (ChannelSegment) prev, ((ChannelSegment) prev).髐, 0);
	}
}
