package unnamed;

/** Static value read by GlobalWorker's static init before it creates its handler thread. */
public final class InitTrigger {
    public static int value;
}
