/*
 * Passes its context, flag and populator straight to AdLoadController and adds no behaviour of its
 * own.
 */
package unnamed;

import android.content.Context;

public class ContextualDialog extends AdLoadController {
    public ContextualDialog(Context context, boolean z, ViewPopulator viewPopulator) {
        super(context, z, viewPopulator);
    }
}
