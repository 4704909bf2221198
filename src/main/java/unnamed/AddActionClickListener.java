/*
 * Click handler on the profile editor that opens the add-actions screen for the profile being
 * edited. It passes that profile's id as an extra and waits for a result under request code 100.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorsaza.gphone.ap.mode.ui.AddActionsWnd;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;

public final class AddActionClickListener implements View.OnClickListener {

    public final EditProfileWnd wnd;

    public AddActionClickListener(EditProfileWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public final void onClick(View v) {
        final EditProfileWnd ctx = wnd;
        final Profile2 ph = ctx.profile;
        // A click does nothing while the editor has no profile loaded.
        if (ph != null) {
            Intent intent = new Intent(ctx, AddActionsWnd.class);
            intent.putExtra(AddActionsWnd.pidExtra, ph.id);
            ctx.startActivityForResult(intent, 100);
        }
    }
}
