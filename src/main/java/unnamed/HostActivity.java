/*
 * Builds its content from the fragment resolved from its arguments and passes any saved state
 * along to setupContent.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;

public class HostActivity extends AbstractBaseHolder {
    @Override
    @SuppressLint("MissingSuperCall")
    public final void onCreateContent(Bundle savedInstanceState) {
        setupContent(FragmentHelper.resolveFragment(getArgs()), savedInstanceState);
    }
}
