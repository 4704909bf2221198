package unnamed;

/**
 * Thrown by Base64Utils.decode(byte[], int, int) when its input is not valid Base64.
 */
public final class Base64DecodeException extends IllegalArgumentException {
    public Base64DecodeException(Throwable cause) {
        super(cause);
    }
}
