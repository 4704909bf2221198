package unnamed;

/**
 * Common base for condition and action editor fragments.
 */
@SuppressWarnings("deprecation")
public abstract class BaseCondFrg extends BaseResultFragment {
    /** Set by saveConfig once the edited values are written back. */
    public boolean changed;

    /**
     * Writes the edited values back into the edited item; editors override it.
     */
    public void saveConfig() {
    }
}
