package unnamed;

/**
 * Common base for condition editor fragments; it adds nothing of its own.
 */
@SuppressWarnings("deprecation")
public abstract class BaseCondFrg extends BaseResultFragment {

}
