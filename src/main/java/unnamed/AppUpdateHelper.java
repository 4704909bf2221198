/*
 * Wraps the Play Core update manager and keeps in-app update state in an activity-scoped view
 * model. UpdateViewModel builds the helper, registers a listener that forwards install states into
 * LiveData, and requests update info as soon as it is built. startUpdateFlow needs both
 * appUpdateInfo and allowedUpdateTypes to be set beforehand, and it resets both after every
 * attempt. showUpdateSnackbar offers a restart whose action calls completeUpdate through the same
 * view model's helper. onCleared unregisters the listener that the constructor registered.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.internal.ViewModelProviders;

import com.lorsaza.gphone.aprofile.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class AppUpdateHelper {
	/**
	 * Shared by the snackbar action (completeUpdate) and by the view model (listener registration,
	 * update info request and starting the flow).
	 */
	public final AppUpdateManager appUpdateManager;

	public AppUpdateHelper() {
		// Built from the application instance rather than an activity; if this throws,
		// UpdateViewModel catches it and leaves updateHelper null.
		appUpdateManager = AppUpdateManagerFactory.create(BaseApp.getInstance());
	}

	/**
	 * Shows a snackbar offering to restart the app once an update has been downloaded.
	 * The snackbar is shown only once per view model.
	 */
	public static void showUpdateSnackbar(@NonNull FragmentActivity activity) {
		UpdateViewModel vm = UpdateViewModel.getInstance(activity);
		if (vm.snackbarShown) {
			return;
		} else {
			// The flag is set before the snackbar is built, so a repeated call returns early even
			// if a later step throws.
			vm.snackbarShown = true;
		}

		@SuppressWarnings("ConstantConditions") Snackbar snackbar =
				Snackbar.make(activity.findViewById(android.R.id.content),
						activity.getString(R.string.bl_app_update_downloaded), Snackbar.LENGTH_INDEFINITE);

		String actionName = activity.getString(R.string.bl_restart);
		// Uppercased with the app's own locale rather than the system default.
		actionName = actionName.toUpperCase(AppLocale.getCurrentLocale());

		// At click time the listener fetches the view model again instead of capturing vm. After
		// completeUpdate it sets installState to null, so observers see no pending install.
		// Failures are reported and not rethrown.
		View.OnClickListener listener = view -> {
			UpdateViewModel vm0 = UpdateViewModel.getInstance(activity);
			AppUpdateHelper uh = vm0.updateHelper;
			if (uh != null) {
				try {
					uh.appUpdateManager.completeUpdate();
					vm0.installState.setValue(null);
				} catch (Throwable throwable) {
					BaseApp.reportException("failed to complete in-app update", throwable);
				}
			}
		};

		// Set up the action button of the snackbar
		ViewGroup snackbarView = (ViewGroup) snackbar.getView();
		// An empty action name hides the button and removes its listener, so no dead action is
		// left visible. Otherwise a click runs the listener and dismisses the snackbar.
		snackbar.setAction(actionName, listener);

		// The binding object is not kept, so any effect comes from its constructor.
		new SnackbarActivityBinding(activity, snackbar);

		Context context = snackbar.getContext();
		// Resolves colorAccent from the snackbar's themed context, with grey_100 passed as the
		// fallback color.
		int snackbarActionColor = ThemeAttrs2.resolveColor(context,
				R.attr.colorAccent, ContextCompat.getColor(context,
						R.color.bl_material_grey_100));
		snackbarActionColor = ColorUtilsHelper.shadeColor(snackbarActionColor, 0.7f);

		((SnackbarContentLayout) snackbarView.getChildAt(0)).getActionView().setTextColor(snackbarActionColor);

		snackbar.show();
	}

	/**
	 * Keeps the in-app update state across configuration changes.
	 */
	public static final class UpdateViewModel extends ViewModel {
		/**
		 * Whether the restart snackbar has already been shown.
		 */
		public boolean snackbarShown;

		/**
		 * Update type requested by {@link #startUpdateFlow(Activity, int)}: 2 is immediate, 1 is flexible.
		 */
		public int requestedType = 0;

		/**
		 * Null when AppUpdateHelper construction failed; every use in this class checks it first.
		 */
		public final AppUpdateHelper updateHelper;

		/**
		 * startUpdateFlow refuses to run while this is null and clears it after each attempt, so
		 * every flow needs fresh info.
		 */
		public AppUpdateInfo appUpdateInfo = null;

		/**
		 * Each install state reported by the manager becomes the new value of installState.
		 */
		public final InstallStateUpdatedListener installStateListener =
				installState1 -> this.installState.setValue(installState1);

		public MutableLiveData<InstallState> installState;

		/**
		 * Update types currently allowed, as bits: 2 is immediate, 1 is flexible.
		 */
		public final ChangeAwareLiveData<Integer> allowedUpdateTypes;

		/**
		 * The constructor runs only when ViewModelProvider creates a new instance, so registration
		 * and the info request happen once per store.
		 */
		public UpdateViewModel() {
			AppUpdateHelper uh;
			try {
				uh = new AppUpdateHelper();
			} catch (Throwable ignore) {
				uh = null;
			}
			updateHelper = uh;

			if (updateHelper != null) {
				updateHelper.appUpdateManager.registerListener(installStateListener);
			}

			installState = new MutableLiveData<>();
			allowedUpdateTypes = new ChangeAwareLiveData<>();

			if (updateHelper != null) {
				try {
					Task<AppUpdateInfo> task = updateHelper.appUpdateManager
							.getAppUpdateInfo();
					// Success and failure are handled by separate listener objects, and this
					// constructor waits for neither.
					task.addOnSuccessListener(new AppUpdateInfoListener(this));
					task.addOnFailureListener(new AppUpdateTaskListener());
				} catch (Throwable ignore) {
				}
			}
		}

		@NonNull
		public static UpdateViewModel getInstance(@NonNull FragmentActivity a) {
			ViewModelStore store = a.getViewModelStore();
			ViewModelProviders.INSTANCE.getClass();
			ViewModelProvider.Factory factory = a.getDefaultViewModelProviderFactory();
			CreationExtras extras = a.getDefaultViewModelCreationExtras();
			// get returns the instance already in this activity's store, or creates one with the
			// no-argument constructor.
			ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
			return (UpdateViewModel) provider.get(UpdateViewModel.class);
		}

		@Override
		public final void onCleared() {
			if (updateHelper != null) {
				updateHelper.appUpdateManager.unregisterListener(installStateListener);
			}
		}

		@NonNull
		public static String describeUpdateTypes(int updateTypes) {
			StringBuilder builder = new StringBuilder();
			if ((updateTypes & 2) == 2)
				builder.append("immediate");
			if ((updateTypes & 1) == 1) {
				if (builder.length() != 0)
					builder.append(" & ");
				builder.append("flexible");
			}
			if (builder.length() == 0)
				builder.append("none");
			return builder.toString();
		}

		/**
		 * Example: allowed 3 and requested 2 gives (3 & 2) == 2, so true; allowed 1 and requested
		 * 2 gives 0, so false. A null allowed value counts as 0.
		 */
		public final boolean isUpdateAllowed() {
			if (requestedType == 0) {
				return false;
			}
			Integer allowedTypesInteger = allowedUpdateTypes.getValue();
			int allowedTypes = allowedTypesInteger == null ? 0 : allowedTypesInteger;
			return (allowedTypes & requestedType) == requestedType;
		}

		public final void startUpdateFlow(@NonNull Activity activity, int requestCode) {
			int requestedUpdateType = requestedType;

			if (updateHelper == null) {
				return;
			}

			if (appUpdateInfo == null) {
				RunLogHelper.logEvent(activity,
						"start update flow error: app update info is null!");
				return;
			}

			ChangeAwareLiveData<Integer> atl = allowedUpdateTypes;

			Integer allowedUpdateTypesInt = atl.getValue();
			if (allowedUpdateTypesInt == null) {
				RunLogHelper.logEvent(activity,
						"start update flow error: no allowed update type!");
				return;
			}

			int allowedUpdateTypes = allowedUpdateTypesInt;

			// && binds tighter than ||, so this rejects a type whose bits are not all allowed, and
			// also any type other than exactly 1 or 2. For example, requested 3 with allowed 3
			// passes the bit test but fails here.
			if ((allowedUpdateTypes & requestedUpdateType) != requestedUpdateType ||
					requestedUpdateType != 1 &&
							requestedUpdateType != 2) {
				RunLogHelper.logEvent(activity,
						"start update flow error: request update type (" +
								describeUpdateTypes(requestedUpdateType) +
								") is not allowed!");
				return;
			}

			AppUpdateInfo info = appUpdateInfo;
			boolean updateFlowStarted;

			// Maps this class's 2 to Play Core's 1 and its 1 to Play Core's 0.
			try {
				// Play Core's update types: 1 is immediate, 0 is flexible
				updateFlowStarted = updateHelper.appUpdateManager.startUpdateFlowForResult(
						info,
						activity,
						AppUpdateOptions.defaultOptions(requestedUpdateType == 2 ? 1 : 0),
						requestCode);
			} catch (Throwable throwable) {
				BaseApp.reportException("failed to start app update flow", throwable);
				updateFlowStarted = false;
			}

			// Runs whether or not the flow started: info is cleared and allowed types drop to 0,
			// so isUpdateAllowed is false until new info arrives.
			appUpdateInfo = null;
			atl.setValueInternal(0, true);

			if (!updateFlowStarted) {
				BaseApp.reportException("start update flow error: failed to start!",
						new Exception("start update flow error: failed to start!"));
			}
		}
	}

	public interface UpdateListener {
	}
}
