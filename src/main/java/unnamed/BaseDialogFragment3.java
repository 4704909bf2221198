package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

/**
 * Base of the app's dialog fragments. Keeps the dialog, its buttons, the arguments and the target
 * fragment in fields, calls restoreState from onCreate and setupViews on the first start, and
 * shows dialogs only while the host window can take them.
 */
public abstract class BaseDialogFragment3 extends AppCompatDialogFragment {
	public Dialog dialog;
	/** Positive, negative and neutral button of an AlertDialog; null for other dialogs. */
	public Button mainButton, rightButton, leftButton;
	/** The target fragment, or the parent fragment for a dialog shown with none (a child dialog). */
	public Fragment targetFragment;
	public Bundle arguments;
	public int themeResId;
	/** True when onCreate got a saved state. */
	public boolean restored;
	public boolean confirmed;
	public boolean dismissed;
	public boolean cancelled;
	public boolean viewsReady;
	/** The tag the dialog was shown under; listeners tell results apart by it. */
	public String requestKey;

	/**
	 * Shows a dialog fragment from an activity or a fragment. Returns false when the host has no
	 * usable window or showing throws.
	 */
	public static class DialogShower {
		public static boolean show(Object host, DialogFragment dialog, FragmentManager fm, String tag) {
			final FragmentActivity activity;
			if (host instanceof FragmentActivity) {
				activity = (FragmentActivity) host;
			} else if (host instanceof Fragment) {
				activity = ((Fragment) host).getActivity();
			} else {
				return false;
			}
			if (blBaseGgFrgWnd.IsWndInvalid(activity) || fm.isStateSaved()) {
				return false;
			}
			try {
				dialog.show(fm, tag);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Creates a dialog of the given class with the given arguments and shows it under tag from
	 * the host activity's fragment manager. A dialog already attached under tag counts as shown.
	 */
	public static boolean showFragment(FragmentActivity host, Class<? extends DialogFragment> cls,
			String tag, Bundle args) {
		final FragmentManager fm = host.getSupportFragmentManager();
		if (fm.findFragmentByTag(tag) != null) {
			return true;
		}
		final DialogFragment dialog;
		try {
			dialog = cls.newInstance();
		} catch (Exception e) {
			return false;
		}
		dialog.setArguments(args);
		return DialogShower.show(host, dialog, fm, tag);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		arguments = args;
	}

	@Override
	public void setStyle(int style, int theme) {
		super.setStyle(style, theme);
		themeResId = getTheme();
	}

	public final Bundle getArgs() {
		return requireArguments();
	}

	public final FragmentActivity getHostActivity() {
		return getActivity();
	}

	public final Context getHostContext() {
		return getContext();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setTargetFragment(Fragment fragment, int requestCode) {
		super.setTargetFragment(fragment, requestCode);
		targetFragment = fragment;
	}

	/** Sets the fragment that gets the result, with its request code. */
	@SuppressWarnings("deprecation")
	public final void attachTarget(int requestCode, Fragment fragment) {
		setTargetFragment(fragment, requestCode);
	}

	public final void setTarget(int requestCode, Fragment fragment) {
		attachTarget(requestCode, fragment);
	}

	/** The target fragment, or the parent fragment when there is none and parent is true. */
	@SuppressWarnings("deprecation")
	public final Fragment findTargetFragment(boolean parent) {
		final Fragment target = getTargetFragment();
		if (target != null || !parent) {
			return target;
		}
		return getParentFragment();
	}

	public final Fragment findTargetFragment() {
		return findTargetFragment(false);
	}

	public final Fragment getOwnerFragment(boolean parent) {
		return findTargetFragment(parent);
	}

	/** Results are keyed by the concrete class name. */
	public final void sendResult(Bundle result) {
		getParentFragmentManager().setFragmentResult(getClass().getName(), result);
	}

	/** Dismisses only while the host window can still change its fragments. */
	public final void dismissSafely() {
		final FragmentActivity activity = getActivity();
		if (activity == null || !blBaseGgFrgWnd.IsWndInvalid(activity) && !isStateSaved()) {
			try {
				dismiss();
			} catch (Exception e) {
			}
		}
	}

	/** Reads saved state and arguments; called from onCreate. */
	public void restoreState(Bundle savedInstanceState) {
	}

	/** Called once, when the dialog shows for the first time and its views exist. */
	public void setupViews() {
	}

	/** Called when the dialog closes without being cancelled. */
	public void onConfirm() {
	}

	public void markDismissed() {
	}

	public void markResumed() {
	}

	public void markCancelled() {
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restored = savedInstanceState != null;
		arguments = getArguments();
		targetFragment = findTargetFragment(true);
		themeResId = getTheme();
		requestKey = getTag();
		restoreState(savedInstanceState);
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		final LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
		dialog = getDialog();
		return inflater;
	}

	@Override
	public void onStart() {
		super.onStart();
		dialog = getDialog();
		if (dialog instanceof AlertDialog) {
			final AlertDialog alert = (AlertDialog) dialog;
			mainButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			rightButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			leftButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
		}
		if (!viewsReady) {
			viewsReady = true;
			setupViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		markResumed();
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
		cancelled = true;
		markCancelled();
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
		dismissed = true;
		markDismissed();
		if (!cancelled && !confirmed) {
			onConfirm();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dialog = null;
		mainButton = rightButton = leftButton = null;
		viewsReady = false;
	}
}
