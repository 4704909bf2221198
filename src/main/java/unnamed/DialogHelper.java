package unnamed;

/**
 * The base dialog fragment under the name some callers use; everything is in BaseDialogFragment3.
 */
public abstract class DialogHelper extends BaseDialogFragment3 {
}
