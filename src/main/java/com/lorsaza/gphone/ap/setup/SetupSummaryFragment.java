/*
 * Shows the setup summary screen: a title, two step rows with icons, and a done image, drawn from
 * the setup step kept in a view model owned by the hosting activity and from two live permission
 * checks. onCreateView inflates the layout, then onViewCreated looks up each view through a
 * deferred by-id lookup paired with a property handle. It applies its branches in a fixed order,
 * so a later branch's text or icon replaces an earlier one. createIconTint gives every changed
 * icon the same two-state tint, so disabling a view is enough to fade it.
 */
package com.lorsaza.gphone.ap.setup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelLazy;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import unnamed.Base64Utils;
import unnamed.BaseApp;
import unnamed.ColorUtilsHelper;
import unnamed.DelegateProperty;
import unnamed.LazyFragmentView;
import unnamed.ReflectionHelper;
import unnamed.ReflectiveHandle;
import unnamed.ResourceUtils;
import unnamed.SetupStep;
import unnamed.ThemeAttrs2;

/**
 * This class is a Fragment that represents the setup summary in the application.
 * It is responsible for providing the summary information to the user.
 */
public final class SetupSummaryFragment extends BaseSetupFragment {

	public static final Companion Companion = new Companion();
	public static final String TAG = SetupSummaryFragment.class.getName();
	/**
	 * Index order is load-bearing: onViewCreated uses 0 for the title, 1 for the done image, 2 for
	 * the items panel, 3 and 4 for the show-desc text and icon, and 5 and 6 for the
	 * request-permissions text and icon. Reordering this array pairs a view with the wrong handle.
	 */
	public static final DelegateProperty<Object>[] PROPERTY_DELEGATES = new DelegateProperty[]{
		new ReflectiveHandle(SetupSummaryFragment.class, "m_tvTitle", "getM_tvTitle()Landroid/widget/TextView;"),
		new ReflectiveHandle(SetupSummaryFragment.class, "m_ivDone", "getM_ivDone()Landroid/widget/ImageView;"),
		new ReflectiveHandle(SetupSummaryFragment.class, "m_vgItemsPanel", "getM_vgItemsPanel()Landroid/view/ViewGroup;"),
		new ReflectiveHandle(SetupSummaryFragment.class, "m_tvStepShowDesc", "getM_tvStepShowDesc()Landroid/widget/TextView;"),
		new ReflectiveHandle(SetupSummaryFragment.class, "m_ivStepShowDescIcon", "getM_ivStepShowDescIcon()Landroid/widget/ImageView;"),
		new ReflectiveHandle(SetupSummaryFragment.class, "m_tvStepRequestPermissions", "getM_tvStepRequestPermissions()Landroid/widget/TextView;"),
		new ReflectiveHandle(SetupSummaryFragment.class, "m_ivStepRequestPermissionsIcon", "getM_ivStepRequestPermissionsIcon()Landroid/widget/ImageView;")
	};
	public final ViewModelLazy viewModel;
	public final LazyFragmentView titleView;
	public final LazyFragmentView doneView;
	public final LazyFragmentView itemsPanel;
	public final LazyFragmentView stepShowDescView;
	public final LazyFragmentView stepShowDescIconView;
	public final LazyFragmentView stepRequestPermissionsView;
	public final LazyFragmentView stepRequestPermissionsIconView;

	public SetupSummaryFragment() {

		// View model shared with the hosting activity
		this.viewModel = new ViewModelLazy(ReflectionHelper.createKotlinClass(AppSetupWnd.StepViewModel.class), 
			new ViewModelStoreSupplier(this), 
			new FactorySupplier(this), 
			new CreationExtrasSupplier(this));

		// Only the ids are recorded here. The views are fetched on resolve in onViewCreated, after
		// onCreateView has inflated the layout that contains them.
		this.titleView = Base64Utils.lazyView(R.id.title);
		this.doneView = Base64Utils.lazyView(R.id.done);
		this.itemsPanel = Base64Utils.lazyView(R.id.items_panel);
		this.stepShowDescView = Base64Utils.lazyView(R.id.step_show_desc);
		this.stepShowDescIconView = Base64Utils.lazyView(R.id.step_show_desc_icon);
		this.stepRequestPermissionsView = Base64Utils.lazyView(R.id.step_request_permissions);
		this.stepRequestPermissionsIconView = Base64Utils.lazyView(R.id.step_request_permissions_icon);
	}

	@Override
	public final void onViewCreated(View rootView, Bundle savedInstanceState) {
		Context context = requireContext();
		TextView titleView = (TextView) this.titleView.resolve(this, PROPERTY_DELEGATES[0]);
		// The title starts hidden. Only the GET_STARTED branch and the final-step
		// branch below show it again.
		titleView.setVisibility(View.GONE);
		// A check that reports nothing required counts that step as already satisfied, so its icon
		// gets the checked mark whatever step is stored in the view model.
		if (!com.lorsaza.gphone.ap.setup.SetupFragment.PermissionChecks.isRequired(context)) {
			ImageView stepShowDescIconView = (ImageView) this.stepShowDescIconView.resolve(this, PROPERTY_DELEGATES[4]);
			ImageViewCompat.setImageTintList(stepShowDescIconView, createIconTint());
			stepShowDescIconView.setImageResource(R.drawable.ic_action_check_button_checked);
		}
		if (!com.lorsaza.gphone.ap.setup.PermissionFragment.PermissionHelper.isRequired(context)) {
			ImageView stepRequestPermissionsIconView = (ImageView) this.stepRequestPermissionsIconView.resolve(this, PROPERTY_DELEGATES[6]);
			ImageViewCompat.setImageTintList(stepRequestPermissionsIconView, createIconTint());
			stepRequestPermissionsIconView.setImageResource(R.drawable.ic_action_check_button_checked);
		}
		// The step is read once, when the view is created, and all the branches below use this one
		// value. The compareTo tests depend on the declaration order of SetupStep's constants.
		SetupStep setupStep = ((AppSetupWnd.StepViewModel) this.viewModel.getValue()).stepState.getValue();
		// On the first step the title shows the welcome text with the app's display name, and the
		// first row gets an arrow in place of any checked mark set above.
		if (setupStep == SetupStep.GET_STARTED) {
			TextView titleView2 = (TextView) this.titleView.resolve(this, PROPERTY_DELEGATES[0]);
			titleView2.setText(getString(R.string.bl_welcome_use_app, ((CoreApp) BaseApp.getInstance()).getDisplayName()));
			titleView2.setVisibility(View.VISIBLE);
			ImageView stepShowDescIconView = (ImageView) this.stepShowDescIconView.resolve(this, PROPERTY_DELEGATES[4]);
			ImageViewCompat.setImageTintList(stepShowDescIconView, createIconTint());
			stepShowDescIconView.setImageResource(R.drawable.ic_action_forward_arrow);
		}
		// Past steps are disabled rather than recolored. The tint list maps the disabled state to
		// the faded secondary color, so setEnabled(false) alone greys the icon.
		if (setupStep.compareTo(SetupStep.SHOW_DESC_DONE) >= 0) {
			((ImageView) this.stepShowDescIconView.resolve(this, PROPERTY_DELEGATES[4])).setEnabled(false);
			((TextView) this.stepShowDescView.resolve(this, PROPERTY_DELEGATES[3])).setEnabled(false);
			// Exactly at this step, the next row, permissions, is the current one, so its icon
			// gets the forward arrow.
			if (setupStep == SetupStep.SHOW_DESC_DONE) {
				ImageView stepRequestPermissionsIconView = (ImageView) this.stepRequestPermissionsIconView.resolve(this, PROPERTY_DELEGATES[6]);
				ImageViewCompat.setImageTintList(stepRequestPermissionsIconView, createIconTint());
				stepRequestPermissionsIconView.setImageResource(R.drawable.ic_action_forward_arrow);
			}
		}
		// At REQUEST_PERMISSION_DONE and after, the title switches to the done text and the items
		// panel is hidden. The done image is shown.
		if (setupStep.compareTo(SetupStep.REQUEST_PERMISSION_DONE) >= 0) {
			TextView titleView4 = (TextView) this.titleView.resolve(this, PROPERTY_DELEGATES[0]);
			titleView4.setText(getString(R.string.bl_setup_done));
			titleView4.setVisibility(View.VISIBLE);
			((ImageView) this.stepRequestPermissionsIconView.resolve(this, PROPERTY_DELEGATES[6])).setEnabled(false);
			((TextView) this.stepRequestPermissionsView.resolve(this, PROPERTY_DELEGATES[5])).setEnabled(false);
			((ViewGroup) this.itemsPanel.resolve(this, PROPERTY_DELEGATES[2])).setVisibility(View.GONE);
			((ImageView) this.doneView.resolve(this, PROPERTY_DELEGATES[1])).setVisibility(View.VISIBLE);
		}
	}

	// Tint: faded secondary text color when disabled, accent color otherwise
	public final ColorStateList createIconTint() {
		Context context = getContext();
		int builtinActivatedColor = ColorUtilsHelper.accentColor(context);
		Resources res = ResourceUtils.cachedSystemResources;
		ColorStateList resolveColorStateList = ThemeAttrs2.resolveColorStateList(context, android.R.attr.textColorSecondary);
		int defaultColor = resolveColorStateList.getDefaultColor();
		// State sets are matched in order: a disabled view matches the first set and gets the
		// secondary text color with the disabled alpha applied, while an enabled view falls
		// through to the empty set, which matches anything, and gets the accent color. The empty
		// set must stay last or it would catch every state.
		return new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]}, 
			new int[]{androidx.core.graphics.ColorUtils.setAlphaComponent(defaultColor, ResourceUtils.getDisabledAlpha(context)), builtinActivatedColor});
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.app_setup_summary_frg, container, false);
	}

	public static final class Companion {
	}
}
