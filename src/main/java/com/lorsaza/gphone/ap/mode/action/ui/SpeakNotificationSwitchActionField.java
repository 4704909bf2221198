/*
 * The same on/off list as its parent, with an extra neutral button in the list dialog that opens
 * the speak-notification preferences window.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.lorsaza.gphone.ap.wnd.SpeakNotyPrefsWnd;
import com.lorsaza.gphone.aprofile.R;

public class SpeakNotificationSwitchActionField extends OnOffListActionField implements DialogInterface.OnClickListener {

    public SpeakNotificationSwitchActionField(Context context, View contentView) {
        super(context, contentView);
    }

    @Override
    protected void customizeDialog(AlertDialog.Builder dlg) {
        // The dialog hook adds the settings button, with this object handling its click.
        dlg.setNeutralButton(R.string.bl_menu_settings, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the neutral button is wired to this listener, so which is not checked.
        SpeakNotyPrefsWnd.start(context);
    }
}
