/*
 * Dialog fragment for choosing the app an intent targets: any app, or one specific package.
 * onCreate reads the initial package and label from its arguments and dismisses itself when there
 * are none; onViewCreated checks the "any" option when the package is empty and labels the pick
 * button. A result from the app picker under request code 100 updates the selection and button,
 * then is passed to the target fragment if it implements PickListener. Views are resolved lazily
 * through LazyFragmentView with the DELEGATES handles set up in the static initializer.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.ap.wnd.PickAppsWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.constraint.blRadioGroup;

import java.util.ArrayList;

import kotlin.Unit;

public final class IntentTargetAppFrg extends BaseDialogFragment2 {
	/**
	 * Index 0 is the radio group handle and index 1 the pick button handle; every resolve call
	 * relies on that order.
	 */
	public static final DelegateProperty<Object>[] DELEGATES;
	public static final Companion COMPANION;
	public static final String CLASS_NAME;
	/**
	 * Callers must put the initial package and label under these keys for onCreate to find them.
	 */
	public static final String EXTRA_PKG;
	public static final String EXTRA_APP;

	public static final class Companion {
	}

	public interface PickListener {
		void onAppPicked(String pn, String an);
	}

	public String selectedPkg = "";
	public String selectedLabel = "";

	public final LazyFragmentView mRgOption =
			new LazyFragmentView<>(new FragmentArgument(R.id.options));

	public final LazyFragmentView mBtnPickApp =
			new LazyFragmentView<>(new FragmentArgument(R.id.pick_app));

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.select_intent_target_app_dlg_frg, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only request code 100 is handled here and never reaches super; any other code falls
			// through to the superclass.
			case 100: {
				if (resultCode != Activity.RESULT_OK || null == data) {
					return;
				}

				ArrayList<String> pns = data.getStringArrayListExtra(PickAppsWnd.EXTRA_PACKAGE_NAMES);
				ArrayList<String> ans = data.getStringArrayListExtra(PickAppsWnd.EXTRA_APP_NAMES);
				if (pns == null || pns.isEmpty() || ans == null || ans.isEmpty()) {
					return;
				}

				// Only the first entry of each list is used, e.g. with three apps picked, the
				// first package and first name are kept.
				selectedPkg = pns.get(0);
				selectedLabel = ans.get(0);
				final Button btnPickApp = (Button) mBtnPickApp.resolve(this, DELEGATES[1]);
				// An empty label falls back to the pick_app string, the same rule onViewCreated
				// uses.
				btnPickApp.setText(selectedLabel.length() > 0 ? selectedLabel : getString(R.string.pick_app));

				final Fragment frg = findTargetFragment();
				final PickListener listener;
				// The pick is reported only when findTargetFragment() implements PickListener; otherwise it stays
				// in this fragment.
				if (frg instanceof PickListener) {
					listener = (PickListener) frg;
				} else {
					listener = null;
				}

				if (null != listener) {
					listener.onAppPicked(selectedPkg, selectedLabel);
				}
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		Unit unitResult = null;
		if (null != args) {
			// Missing keys default to "", which makes onViewCreated check the "any" option.
			selectedPkg = args.getString(EXTRA_PKG, "");
			selectedLabel = args.getString(EXTRA_APP, "");
			unitResult = Unit.INSTANCE;
		}
		// With no arguments, unitResult stays null and dismiss() is called.
		if (null == unitResult) {
			dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final blRadioGroup rgOption = (blRadioGroup) mRgOption.resolve(this, DELEGATES[0]);
		rgOption.check(selectedPkg.length() == 0 ? R.id.any : R.id.custom);
		rgOption.listener = new RadioGroupListener(2, this);

		final Button btnPickApp = (Button) mBtnPickApp.resolve(this, DELEGATES[1]);
		btnPickApp.setOnClickListener(new ClickHandler(3, this));
		btnPickApp.setText(selectedLabel.length() > 0 ? selectedLabel : getString(R.string.pick_app));
	}

	static {
		// The static initializer runs once on class load, so DELEGATES and the extra keys exist
		// before any instance resolves a view.
		final ReflectiveHandle rgOptionProperty = new ReflectiveHandle(
				IntentTargetAppFrg.class, "m_rgOption",
				"getM_rgOption()Lcom/lorsaza/gphone/base/widget/constraint/blRadioGroup;");
		DELEGATES = new DelegateProperty[] {rgOptionProperty, new ReflectiveHandle(
				IntentTargetAppFrg.class, "m_btnPickApp",
				"getM_btnPickApp()Landroid/widget/Button;")};
		COMPANION = new Companion();
		CLASS_NAME = IntentTargetAppFrg.class.getName();
		EXTRA_PKG = CLASS_NAME + ".p";
		EXTRA_APP = CLASS_NAME + ".a";
	}
}
