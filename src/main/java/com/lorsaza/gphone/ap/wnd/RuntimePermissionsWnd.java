/*
 * Shows an empty frame and passes the permission names from the launching intent to a
 * PermissionCheckFragment added without a container. When the fragment calls
 * onPermissionFlowFinished, the window returns those names and a storage flag to its caller, then
 * finishes. The result is set to cancelled, with the same extras, before the fragment starts. So
 * any finish before the flow completes reports RESULT_CANCELED. RESULT_OK is set only when the
 * fragment passes true.
 */
package com.lorsaza.gphone.ap.wnd;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import unnamed.AppHelpers;
import unnamed.NativeAdHolder;
import unnamed.PermissionCheckFragment;
import unnamed.PermissionUtils;
import unnamed.StringUtils;
import unnamed.ThemedActivity;

public final class RuntimePermissionsWnd extends ThemedActivity implements PermissionCheckFragment.PermissionFlowCallback {
	/**
	 * The key is this class's name with a suffix added. It names the requested array in the
	 * launching intent and the same array in the returned intent.
	 */
	public static final String EXTRA_PERMISSIONS = StringUtils.appendSuffix(RuntimePermissionsWnd.class.getName(), ".ps");

	/**
	 * int
	 */
	public static final String EXTRA_GRANTED = StringUtils.appendSuffix(RuntimePermissionsWnd.class.getName(), ".pc");

	public String[] permissions;
	/**
	 * Holds 1 when both external-storage permissions appear among the requested names, and 0
	 * otherwise. It is computed from the request list, not from grant results.
	 */
	public int allGranted;

	public static boolean hasStoragePermissions(Context ctxt) {
		return PermissionUtils.allGranted(ctxt, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Nullable
	@Override
	public final NativeAdHolder CreateAdManager()
	{
		return null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FrameLayout ll = new FrameLayout(this);
		setContentView(ll);
		SetBackPressToCloseWndDisabled(true);
		// Set before the empty-input check, so finishing on a null or empty array still reports
		// RESULT_CANCELED, with no extras.
		setResult(RESULT_CANCELED);

		final Intent intent = getIntent();
		permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
		if (null == permissions || 0 == permissions.length) {
			finish();
			return;
		}

		// 1 when both storage permissions are among the requested ones
		boolean allRequiredRequested = true;
		// Example: requesting only READ_EXTERNAL_STORAGE leaves WRITE_EXTERNAL_STORAGE not found,
		// so the outer loop breaks and allGranted becomes 0.
		for (final String perm : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
			boolean found = false;
			for (final String p : permissions) {
				if (perm.equals(p)) {
					found = true;
					break;
				}
			}
			if (!found) {
				allRequiredRequested = false;
				break;
			}
		}
		allGranted = allRequiredRequested ? 1 : 0;
		// cancel result always
		{
			final Intent ret = new Intent();
			ret.putExtra(EXTRA_PERMISSIONS, permissions);
			ret.putExtra(EXTRA_GRANTED, allGranted);
			setResult(RESULT_CANCELED, ret);
		}

		final FragmentManager fm = getSupportFragmentManager();
		// The fragment manager restores the tagged fragment when the activity is recreated. The
		// lookup keeps a second check fragment from being added.
		if (null == fm.findFragmentByTag("CheckRequiredPermissionsFrg")) {
			final Fragment fragment = new PermissionCheckFragment();
			final Bundle args = new Bundle();
			args.putStringArray(PermissionCheckFragment.ARG_PERMISSIONS, permissions);
			fragment.setArguments(args);
			final FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(fragment, "CheckRequiredPermissionsFrg");
			AppHelpers.commitSafely(this, transaction);
		}
	}

	@Override
	public final String getAdUnitId() {
		return "/RuntimePermissions";
	}

	@Override
	public final void onPermissionsChanged()
	{

	}

	@Override
	public final void onPermissionFlowFinished(boolean allReqGranted)
	{
		final Intent intent = new Intent();
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		intent.putExtra(EXTRA_GRANTED, allGranted);
		// The extras match the preset cancel result; only the result code depends on what the
		// fragment reports.
		setResult(allReqGranted ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}
}
