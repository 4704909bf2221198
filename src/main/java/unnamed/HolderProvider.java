package unnamed;

/**
 * Gives callers access to a Callback2 holder.
 */
public interface HolderProvider {
    Callback2 getHolder();
}
