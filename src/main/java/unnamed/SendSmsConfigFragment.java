/*
 * Edits a send-message action. It builds a section title, a phone-number field, a last-caller
 * switch, a divider and a message block in code inside one RootLayout. onActivityCreated loads the
 * host's SendSmsAction into these fields, and saveConfig writes them back and marks the config
 * changed. Turning the last-caller switch on disables the number field. An options menu item opens
 * PrefWnd.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

public final class SendSmsConfigFragment extends BaseCondFrg implements ListItemHolder.ItemCallback {

    public final static int FLAG_NONE = 0;

    public SendSmsAction action;

    public GroupViewBase toField;
    public NegateCondEditor lastCallerField;
    public TextBlockEditor messageField;

    @Override
    public final void saveConfig() {
        // Argument order is number, message, last-caller flag; the number text is saved even when
        // the switch has disabled the field.
        action.init(toField.getText().toString(), messageField.text, lastCallerField.switchView.isChecked());
        changed = true;
    }

    @Override
    public final void onItemChanged(ListItemHolder holder) {
        Context ctx = getContext();
        if (ctx == null)
            return;
        if (lastCallerField == holder) {
            // Only the last-caller switch drives this; when it is checked the number field is
            // disabled but keeps its text.
            toField.editText.setEnabled(!lastCallerField.switchView.isChecked());
        }
    }

    @Override
    public final void onCreate2(Bundle savedState) {
        super.onCreate2(savedState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.config_send_sms_action_frg, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        FragmentActivity ctx = getHostActivity();
        LifecycleOwner hLco = getViewLifecycleOwner();
        RootLayout vwGrp = new RootLayout(ctx);

        {
            View section = LayoutInflater.from(ctx)
                    .inflate(R.layout.field_section_text_view, vwGrp, false);
            TextView tvListTitle = (TextView) ViewFinder.requireView(section, R.id.text);
            ViewFinder.requireView(section, R.id.summary);
            View topDivider = ViewFinder.requireView(section, R.id.top_divider);
            topDivider.setVisibility(View.VISIBLE);
            vwGrp.addView(section);
            tvListTitle.setText(getString(R.string.fld_to));
            topDivider.setVisibility(View.GONE);
        }

        {
            toField = new GroupViewBase(ctx, hLco, vwGrp);
            toField.setTitle(getString(R.string.fld_phone_number));
            toField.editText.setHint(getString(R.string.phone_number_hint));
            // Limits the number field to 20 characters.
            toField.setMaxLength(20);
            toField.editText.setInputType(InputType.TYPE_CLASS_PHONE);
            toField.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field shows no error; any other text must pass
                    // isWellFormedSmsAddress or the field gets an error message.
                    boolean ok = (s.length() == 0 || PhoneNumberUtils.isWellFormedSmsAddress(s.toString()));
                    toField.editText.setError(ok ? null : getString(R.string.bl_error));
                }
            });
        }

        {

            lastCallerField = new NegateCondEditor(ctx, hLco, vwGrp);
            lastCallerField.setTitle(getString(R.string.last_caller));
            lastCallerField.setListener(this);

        }

        vwGrp.addView(LayoutInflater.from(ctx)
                .inflate(R.layout.field_divider, vwGrp, false));

        messageField = new TextBlockEditor(ctx, hLco, vwGrp);
        messageField.setTitle(getString(R.string.fld_message_title));
        messageField.isSpecial = true;
        // Limits the message field to 150 characters.
        messageField.maxLength = 150;

        return vwGrp;
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The host must be a ConfigActionWnd holding a SendSmsAction. The fields are written next,
        // so onCreateView must already have built them.
        action = (SendSmsAction)((ConfigActionWnd)getContext()).action;

        toField.setText(action.phoneNumber);
        lastCallerField.setCheckedState(action.lastCaller);
        messageField.setTextInternal(action.message);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_pref) {

            Context ctx = getContext();
            Intent it = new Intent(ctx, PrefWnd.class);
            it.putExtra(PrefWnd.PREF_EXTRA_KEY, 3);
            ctx.startActivity(it);
            return true;
        }
        // Returning false leaves other menu items to other handlers.
        return false;
    }
}
