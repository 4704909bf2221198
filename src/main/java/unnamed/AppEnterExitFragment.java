/*
 * Edits the app-opened condition held by the hosting ConfigConditionWnd, writing every change
 * straight into that shared object. The radio group sets whether the condition fires on entering
 * or on leaving the chosen apps. The button opens PickAppsWnd with request code 100, and the
 * picker's result replaces the condition's package and app name lists and relabels the button.
 * onCreateView must run before onActivityCreated, because onActivityCreated binds the condition
 * and fills in the views that onCreateView created.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.ap.wnd.PickAppsWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

public class AppEnterExitFragment extends BaseCondFrg implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public static final int DEFAULT_VALUE;
    public RadioGroup enterExitGroup;
    public Button appsButton;
    public AppOpenedCondition condition;

    public AppEnterExitFragment() {
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than R.id.enter stores false, which means exit.
        this.condition.enterOnMatch = checkedId == R.id.enter;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == this.appsButton.getId()) {
            // Request code 100 is what onActivityResult matches, and the current package list is
            // handed to the picker.
            PickAppsWnd.launchForResult(this, 100, false, false, false, this.condition.packageNames);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.config_app_enter_exit_cond_frg, container, false);
        this.enterExitGroup = (RadioGroup) ViewFinder.findView(v, R.id.enter_or_exit);
        this.enterExitGroup.setOnCheckedChangeListener(this);
        this.appsButton = (Button) ViewFinder.findView(v, R.id.apps);
        this.appsButton.setOnClickListener(this);
        return v;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (100 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                ArrayList<String> packages = null;
                ArrayList<String> apps = null;
                if (data != null) {
                    packages = data.getStringArrayListExtra(PickAppsWnd.EXTRA_PACKAGE_NAMES);
                    apps = data.getStringArrayListExtra(PickAppsWnd.EXTRA_APP_NAMES);
                }

                // An empty or missing list is stored as null, so the condition never holds an
                // empty list.
                this.condition.packageNames = AppHelpers.isNullOrEmpty(packages) ? null : packages;
                this.condition.appNames = !AppHelpers.isNullOrEmpty(apps) ? apps : null;
                if (this.appsButton != null && this.condition != null) {
                    Context context = (CoreApp) BaseApp.getInstance();
                    // Shows the joined app names, or the not_specified string when no names are
                    // set.
                    this.appsButton.setText(AppHelpers.isNullOrEmpty(this.condition.appNames) ? context.getString(R.string.not_specified) : TextFormatter.joinLimited(this.condition.appNames));
                }
            }
        } else {
            // Results for other request codes go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConfigConditionWnd condWnd = (ConfigConditionWnd)this.getActivity();
        this.condition = (AppOpenedCondition)condWnd.condition;
        // The condition must be assigned before this call, because check() can fire
        // onCheckedChanged, which writes to the condition; that write stores the value just read.
        this.enterExitGroup.check(this.condition.enterOnMatch ? R.id.enter : R.id.exit);
        if (this.appsButton != null && this.condition != null) {
            Context context = (CoreApp) BaseApp.getInstance();
            this.appsButton.setText(AppHelpers.isNullOrEmpty(this.condition.appNames) ? context.getString(R.string.not_specified) : TextFormatter.joinLimited(this.condition.appNames));
        }

    }

    static {
        DEFAULT_VALUE = 0;
    }
}
