package unnamed;

/**
 * Exposes the DEFAULT codec, format and policy as constants. Instances hold no state.
 */
public final class DefaultSettings {
	public static final Codec defaultCodec = Codec.DEFAULT;
	public static final Format defaultFormat = Format.DEFAULT;
	public static final Policy defaultPolicy = Policy.DEFAULT;
	
	public DefaultSettings() {
	}
}
