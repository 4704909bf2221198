package unnamed;

/**
 * Description of a Crouton with no fields set.
 */
public final class CroutonDebugInfo {

    @Override
    public String toString() {
        // Fixed text, so every field always reads null.
        return "Crouton{text=null, style=null, customView=null, activity=null, viewGroup=null, croutonView=null, inAnimation=null, outAnimation=null, lifecycleCallback=null}";
    }
}
