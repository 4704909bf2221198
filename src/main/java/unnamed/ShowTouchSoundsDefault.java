package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;

/**
 * Supplies the lazily cached support flag for touch sounds, read from the settings package's
 * config_show_touch_sounds resource.
 */
public final class ShowTouchSoundsDefault extends Lambda implements Supplier {
    public static final ShowTouchSoundsDefault INSTANCE = new ShowTouchSoundsDefault(0);

    @Override
    public Object getValue() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        Boolean result = ResourceUtils.getBooleanResource(app,
                "com.android.settings", "config_show_touch_sounds", false);
        // Touch sounds are treated as supported when the settings app does not say otherwise.
        return result != null ? result.booleanValue(): Boolean.TRUE;
    }

    /**
     * INSTANCE uses arity 0, matching the argument-less invoke.
     */
    public ShowTouchSoundsDefault(int arity) {
        super(arity);
    }
}
