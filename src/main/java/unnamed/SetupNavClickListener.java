/*
 * Click handler for a setup window's two navigation buttons: action 0 drives the primary button
 * and any other value drives the secondary one. Both paths find the BaseSetupFragment shown in the
 * content panel and let it handle the click first. If it does not handle the click, they try to
 * advance the step view model. When the model cannot advance, the window finishes with result -1
 * (RESULT_OK).
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.ap.setup.AppSetupWnd;
import com.lorsaza.gphone.ap.setup.BaseSetupFragment;
import com.lorsaza.gphone.aprofile.R;

public final class SetupNavClickListener implements View.OnClickListener {
    public final int action;
    public final AppSetupWnd wnd;

    public SetupNavClickListener(AppSetupWnd wnd, int action) {
        this.action = action;
        this.wnd = wnd;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                AppSetupWnd setupWnd = wnd;
                int i = AppSetupWnd.DEFAULT_INDEX;
                Fragment currentFragment = setupWnd.getSupportFragmentManager().findFragmentById(R.id.content_panel);
                BaseSetupFragment currentPanel = null;
                if (currentFragment instanceof BaseSetupFragment) {
                    currentPanel = (BaseSetupFragment) currentFragment;
                }
                // If the content panel does not hold a setup fragment, the click does nothing.
                if (currentPanel != null) {
                    boolean handled = currentPanel.onPrimaryButton();
                    // A false return from advance() ends setup. The button is disabled first, so
                    // further taps before finish() completes do nothing.
                    if (!handled && !((AppSetupWnd.StepViewModel) setupWnd.viewModel.getValue()).advance()) {
                        v.setEnabled(false);
                        setupWnd.setResult(-1);
                        setupWnd.finish();
                        return;
                    }
                    return;
                }
                return;
            default:
                AppSetupWnd setupWnd2 = wnd;
                int i2 = AppSetupWnd.DEFAULT_INDEX;
                Fragment currentFragment2 = setupWnd2.getSupportFragmentManager().findFragmentById(R.id.content_panel);
                BaseSetupFragment currentPanel2 = null;
                if (currentFragment2 instanceof BaseSetupFragment) {
                    currentPanel2 = (BaseSetupFragment) currentFragment2;
                }
                if (currentPanel2 != null) {
                    // Same flow as the primary case, but the panel's secondary-button handler gets
                    // the first chance to consume the click.
                    boolean handled2 = currentPanel2.onSecondaryButton();
                    if (!handled2 && !((AppSetupWnd.StepViewModel) setupWnd2.viewModel.getValue()).advance()) {
                        v.setEnabled(false);
                        setupWnd2.setResult(-1);
                        setupWnd2.finish();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
