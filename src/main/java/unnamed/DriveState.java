package unnamed;

/**
 * Whether the Drive backup service reached Google Drive for a signed-in account on its last run.
 */
public final class DriveState {
    private static final DriveState instance = new DriveState();
    public boolean connected;

    public static DriveState getInstance() {
        return instance;
    }
}
