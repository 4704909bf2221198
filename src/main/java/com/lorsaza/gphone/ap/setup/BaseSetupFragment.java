package com.lorsaza.gphone.ap.setup;

import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelLazy;

import unnamed.ChannelHelper;
import unnamed.ReflectionHelper;
import unnamed.ValueProvider;

/**
 * A page of the setup wizard in AppSetupWnd. The window's buttons are driven through the
 * Navigator, and a page that comes in with HighlightHelper gets a shared element transition.
 */
public abstract class BaseSetupFragment extends Fragment {

	/** Key of SharedElemTransViewModel's flag; HighlightHelper sets it in the new page's arguments. */
	public static final String SAVED_STATE_KEY = "shared_elem_trans_enabled";

	/** The window hosting the pages. */
	public interface Navigator {
		void setPositiveButton(String text);

		void setNegativeButton(String text, boolean displayed);

		void setActionEnabled(boolean enabled);

		/** The page of the given class is done. */
		void navigateTo(Class<? extends BaseSetupFragment> cls);
	}

	public static final class HighlightHelper {
		/**
		 * Moves sharedView into the view of the new page that has the same transition name.
		 */
		public static void highlight(FragmentTransaction transaction, View sharedView, String transitionName,
				BaseSetupFragment fragment) {
			if (sharedView == null) {
				return;
			}
			transaction.setReorderingAllowed(true);
			transaction.addSharedElement(sharedView, transitionName);
			final Bundle args = new Bundle();
			args.putBoolean(SAVED_STATE_KEY, true);
			fragment.setArguments(args);
		}
	}

	/** The fragment's own SharedElemTransViewModel; its saved state starts from the arguments. */
	public final ViewModelLazy transViewModel;

	public BaseSetupFragment() {
		final ValueProvider owner = ChannelHelper.async(new OwnerProvider(new FragmentHolder(this)));
		this.transViewModel = new ViewModelLazy(ReflectionHelper.createKotlinClass(SharedElemTransViewModel.class),
				new ViewModelStoreGetter(owner), new FactoryProvider(this, owner), new CreationExtrasProvider(owner));
	}

	/** The hosting window, or null while the fragment is not attached to one. */
	public final Navigator getNavigator() {
		final FragmentActivity activity = getActivity();
		return activity instanceof Navigator ? (Navigator) activity : null;
	}

	/** The primary button was tapped; true when the page handled it. */
	public boolean onPrimaryButton() {
		return false;
	}

	/** The secondary button was tapped; true when the page handled it. */
	public boolean onSecondaryButton() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedElemTransViewModel model = (SharedElemTransViewModel) transViewModel.getValue();
		if (Boolean.TRUE.equals(model.sharedElemTransEnabled.resolve(model, SharedElemTransViewModel.PROPERTY_DELEGATES[0]))) {
			setSharedElementEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move));
		}
	}
}
