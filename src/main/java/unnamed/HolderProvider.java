package unnamed;

/**
 * Gives callers access to the Transform it holds.
 */
public interface HolderProvider {
    Transform getHolder();
}
