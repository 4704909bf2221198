/*
 * Base activity that sets the status bar color to 0, fully transparent as an ARGB value, right
 * after standard creation.
 */
package unnamed;

import android.os.Bundle;

public abstract class ThemedActivity extends AppBaseWnd {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SystemBars.setStatusBarColor(this, 0);
    }
}
