package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance per process. The flag starts false; nothing in this build makes it true.
 */
public final class LicenseState {
    public static final LicenseState instance = new LicenseState();
    public final AtomicBoolean licensed = new AtomicBoolean(false);
}
