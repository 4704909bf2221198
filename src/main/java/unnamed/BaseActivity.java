/*
 * Base activity that passes 0 to SystemBars.setStatusBarColor right after the parent onCreate.
 */
package unnamed;

import android.os.Bundle;

public abstract class BaseActivity extends AppBaseWnd {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SystemBars.setStatusBarColor(this, 0);
    }
}
