/*
 * Base activity with optional in-app update support, turned on only when a subclass returns a
 * request code above zero from OnGetRequestCodeForStartInAppUpdateActivity. When it is on, the
 * menu gets a hidden update item. onPrepareOptionsMenu shows that item only while the shared
 * UpdateViewModel allows an update, and selecting it starts the update flow under that request
 * code. Every onResumeFragments call registers an update-info success listener, and the first call
 * also observes install state when requestedType is 1. The flow's result comes back through
 * onActivityResult, which only logs it.
 */
package unnamed;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.lorsaza.gphone.aprofile.R;

import java.lang.ref.WeakReference;

public abstract class AppUpdateActivity 
extends AppCompatActivity
{
	/**
	 * Counts onResumeFragments calls for this instance; the value 1 marks the first resume, which
	 * is the only one that attaches the install-state observer.
	 */
	private int m_nResumeFragmentsCalledCount;
	
	// a request code > 0 enables the in-app update support
	public int OnGetRequestCodeForStartInAppUpdateActivity() {
		return 0;}
	
	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		// Other request codes, and every code while the feature is off, skip the logging and go
		// straight to the superclass.
		int nAppUpdateRequestCode = OnGetRequestCodeForStartInAppUpdateActivity();
		if ((nAppUpdateRequestCode > 0) &&
			(nRequestCode == nAppUpdateRequestCode)) {
			if (nResultCode == RESULT_OK) {
				String sLogText = "app update flow: accepted";
				RunLogHelper.logEvent(this, sLogText);}
			else {
				if (nResultCode == RESULT_CANCELED) {
					String sLogText = "app update flow: denied or cancelled";
					RunLogHelper.logEvent(this, sLogText);}
				else if (nResultCode == 1) {
					String sLogText = "app update flow: update failed";
					RunLogHelper.logEvent(this, sLogText);}
				else {
					String sLogText = "app update flow: unknown result code " + nResultCode;
					RunLogHelper.logEvent(this, sLogText);}}}
		super.onActivityResult(nRequestCode, nResultCode, data);}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean bSuccess = false;
		if (OnGetRequestCodeForStartInAppUpdateActivity() > 0) {
			// the "Update" menu option for users to manually check for updates
			int nMenuIconColor = ThemeAttrs2.getThemeColor(this, R.attr.colorAccent,
				ContextCompat.getColor(this, R.color.bl_material_teal_500));
			boolean bMenuItemAdded = false;
			// The item is added only if the menu does not already hold it, so rebuilding the menu
			// never duplicates it; it starts hidden until onPrepareOptionsMenu decides.
			MenuItem menuItem = menu.findItem(R.id.bl_menu_app_update);
			if (menuItem == null) {
				try {
					String sAppName = getApplicationInfo().loadLabel(InstallTimeUtils.getLabelProvider(this)).toString();
					menuItem = menu.add(0, R.id.bl_menu_app_update, 0, getString(R.string.bl_app_update_title, sAppName));
					menuItem.setIcon(R.drawable.bl_ic_action_app_update);
					MenuItemCompat.setIconTintList(menuItem, ColorStateList.valueOf(nMenuIconColor));
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setVisible(false);
					bMenuItemAdded = true;}
				catch (Exception exc) {
					// A failure in any of the steps above leaves the menu without the item, and
					// the item is not counted as added.
					bMenuItemAdded = false;}}
			bSuccess = (super.onCreateOptionsMenu(menu) || bMenuItemAdded);}
		else
			bSuccess = super.onCreateOptionsMenu(menu);
		return bSuccess;}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int nRequestCode = OnGetRequestCodeForStartInAppUpdateActivity();
		if ((nRequestCode > 0) &&
			(item.getItemId() == R.id.bl_menu_app_update)) {
			AppUpdateHelper.UpdateViewModel updateViewModel = AppUpdateHelper.UpdateViewModel.getInstance(this);
			// When no update is allowed, the selection falls through to the superclass instead of
			// being consumed.
			if (updateViewModel.isUpdateAllowed()) {
				updateViewModel.startUpdateFlow(this, nRequestCode);
				return true;}}
		return super.onOptionsItemSelected(item);}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean bSuccess = false;
		if (OnGetRequestCodeForStartInAppUpdateActivity() > 0) {
			MenuItem menuItem = menu.findItem(R.id.bl_menu_app_update);
			if (menuItem != null) {
				AppUpdateHelper.UpdateViewModel updateViewModel = AppUpdateHelper.UpdateViewModel.getInstance(this);
				menuItem.setVisible(updateViewModel.isUpdateAllowed());
				bSuccess = true;}
			bSuccess = super.onPrepareOptionsMenu(menu) || bSuccess;}
		else
			bSuccess = super.onPrepareOptionsMenu(menu);
		return bSuccess;}

	@Override
	public void onResumeFragments() {
		++m_nResumeFragmentsCalledCount;
		int nRequestCode = OnGetRequestCodeForStartInAppUpdateActivity();
		if (nRequestCode > 0) { // Used only when in-app update is desired/needed
			int nResumeFragmentsCalledCount = m_nResumeFragmentsCalledCount;
			try {
				AppUpdateHelper.UpdateViewModel updateViewModel = AppUpdateHelper.UpdateViewModel.getInstance(this);
				
				// Listeners hold the activity only through a weak reference, so pending update
				// callbacks do not keep this activity reachable.
				WeakReference<AppUpdateActivity> wrActivity = new WeakReference<AppUpdateActivity>(this);
				
				// Attaching the observer only on the first resume keeps later resumes from adding
				// more observers; it is bound to this activity's lifecycle.
				if (nResumeFragmentsCalledCount == 1) {
					if (updateViewModel.requestedType == 1) {
						InstallStateObserver installStateObserver = new InstallStateObserver(wrActivity);
						updateViewModel.installState.observe(this, installStateObserver);}}
				AppUpdateHelper updateHelper = updateViewModel.appUpdateHelper;
				// Skipped while the view model has no helper; otherwise a new success listener is
				// added on each resume.
				if (updateHelper != null) {
					UpdateCheckSuccessListener updateCheckSuccessListener = new UpdateCheckSuccessListener(nRequestCode,
						wrActivity);
					updateHelper.updateManager.getUpdateInfoTask().addOnSuccessListener(updateCheckSuccessListener);}}
			catch (Throwable exc) {
				// Any error here is reported and swallowed, so super.onResumeFragments still runs.
				BaseApp.reportException("in-app update", exc);
			}}
		super.onResumeFragments();
	}}
