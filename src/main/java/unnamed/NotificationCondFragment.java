/*
 * Fragment that edits a notification condition held by the host ConfigConditionWnd: negation, any
 * app or a picked app list, and whether keywords are required. onCreateView() binds the views, and
 * onActivityCreated() fetches condition and shows it. That must happen before any listener or
 * click handler runs, since they all write to condition. The app picker and keyword editor return
 * through onActivityResult(), which stores their lists and refreshes the button labels.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.ap.trigger.ui.ListCurNotysWnd;
import com.lorsaza.gphone.ap.wnd.EditKeywordListWnd;
import com.lorsaza.gphone.ap.wnd.PickAppsWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

public final class NotificationCondFragment extends BaseCondFrg implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public static final int FLAG_NONE = 0;

    public CheckBox notLogicCheckBox;
    public RadioGroup appsOptions;
    public Button appsListButton;

    /**
     * Holds the same object as the host's condition field, so edits here change the host's
     * condition directly.
     */
    public NotificationCondition condition;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu(), which adds the details menu only on supported devices.
        setHasOptionsMenu(true);
    }

    public CheckBox keywordsCheckBox;
    public Button keywordsListButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.config_notification_cond_frg, container, false);
        notLogicCheckBox = ViewFinder.findView(view, R.id.not_logic);
        appsOptions = ViewFinder.findView(view, R.id.apps_opts);
        appsListButton = ViewFinder.findView(view, R.id.apps_list);
        keywordsCheckBox = ViewFinder.findView(view, R.id.keywords);
        keywordsListButton = ViewFinder.findView(view, R.id.keywords_list);
        appsOptions.setOnCheckedChangeListener(this);
        appsListButton.setOnClickListener(this);
        keywordsCheckBox.setOnCheckedChangeListener(this);
        keywordsListButton.setOnClickListener(this);
        return view;
    }

    /**
     * True while onActivityCreated() fills the radio group, so the radio listener ignores changes
     * made by the code itself.
     */
    public boolean updatingUi;

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        if (updatingUi) {
            return;
        }

        // Any other checked id, including -1 after clearing, leaves anyApp unchanged.
        if (checkedId == R.id.any_apps) {
            condition.anyApp = true;
        } else if (checkedId == R.id.apps) {
            condition.anyApp = false;
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (buttonView == keywordsCheckBox) {
            // A checked box means keywords are required, so the value is stored inverted. The
            // listener has no updatingUi guard, so setChecked() in onActivityCreated() writes back
            // the same value it read.
            condition.anyKeyword = !isChecked;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The item is consumed even on an unsupported device, where it opens nothing.
        if (item.getItemId() == R.id.menu_details) {
            if (NotificationAccess.isSupportedDevice()) {
                getHostActivity().startActivity(new Intent(getHostActivity(), ListCurNotysWnd.class));
            }
            return true;
        }

        return false;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (NotificationAccess.isSupportedDevice()) {
            inflater.inflate(R.menu.config_notification_cond_frg, menu);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        condition = (NotificationCondition) ((ConfigConditionWnd) getHostActivity()).condition;

        // negate is read back only in saveConfig(); no listener watches this box.
        notLogicCheckBox.setChecked(condition.negate);
        updatingUi = true;
        appsOptions.check(condition.anyApp ? R.id.any_apps : R.id.apps);
        keywordsCheckBox.setChecked(!condition.anyKeyword);
        updatingUi = false;
        // Labels are set only now, because they read condition.
        updateAppsText();
        updateKeywordsText();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Keyword results are handled for any resultCode. An empty or missing list clears both the
        // keywords and the compiled alternation pattern.
        if (requestCode == REQCODE_EDIT_KEYWORDS) {
            final ArrayList<String> keywords = data.getStringArrayListExtra(EditKeywordListWnd.EXTRA_KEYWORDS);
            if (null != keywords && keywords.size() != 0) {
                condition.keywords = keywords;
                condition.keywordPattern = DeviceUtils2.buildAlternationPattern(keywords);
            } else {
                condition.keywords = null;
                condition.keywordPattern = null;
            }
            updateKeywordsText();
        } else if (requestCode == REQCODE_PICK_APPS) {
            // Apps are replaced only on RESULT_OK, so cancelling keeps the previous selection.
            // Empty lists are stored as null, so the label falls back to not_specified.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> pkgNames = null;
                ArrayList<String> names = null;

                if (null != data) {
                    pkgNames = data.getStringArrayListExtra(PickAppsWnd.EXTRA_PACKAGE_NAMES);
                    names = data.getStringArrayListExtra(PickAppsWnd.EXTRA_APP_NAMES);
                }

                condition.packageNames = null != pkgNames && pkgNames.size() != 0 ? pkgNames : null;
                condition.appNames = null != names && names.size() != 0 ? names : null;
                updateAppsText();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void updateAppsText() {
        final Context context = BaseApp.getInstance();
        final ArrayList<String> names = condition.appNames;
        // Null or empty names show not_specified; otherwise TextFormatter.joinLimited builds the
        // label.
        appsListButton.setText(null != names && names.size() != 0 ? TextFormatter.joinLimited(condition.appNames) : context.getString(R.string.not_specified));
    }

    public void updateKeywordsText() {
        final Context context = BaseApp.getInstance();
        final ArrayList<String> keywords = condition.keywords;
        // Only null is checked here. That covers the empty case, because onActivityResult() stores
        // empty keyword lists as null.
        keywordsListButton.setText(null == keywords ? context.getString(R.string.not_specified) : TextFormatter.joinLimited(keywords));
    }

    /**
     * These codes tell the two result sources apart in onActivityResult().
     */
    private final static int REQCODE_EDIT_KEYWORDS = 100;
    private final static int REQCODE_PICK_APPS = 101;

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == keywordsListButton.getId()) {
            // Checking the box first sets anyKeyword to false through the checkbox listener.
            keywordsCheckBox.setChecked(true);
            EditKeywordListWnd.launchForResult(this, condition.keywords);
        } else if (id == appsListButton.getId()) {
            // Checking this option sets anyApp to false, since updatingUi is false here. The
            // picker receives the current package names.
            appsOptions.check(R.id.apps);
            PickAppsWnd.launchForResult(this, REQCODE_PICK_APPS, false, false, false, condition.packageNames);
        }
    }

    @Override
    public void saveConfig() {
        condition.negate = notLogicCheckBox.isChecked();
        // changed is inherited from BaseCondFrg and is set on every save, whether or not anything
        // differs.
        changed = true;
    }
}
