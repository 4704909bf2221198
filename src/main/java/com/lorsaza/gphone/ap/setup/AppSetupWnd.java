/*
 * Runs a step-by-step setup screen whose current step lives in a StepViewModel as LiveData. On
 * creation the activity inflates its layout, makes the system bars transparent, hooks both buttons
 * to SetupNavClickListener and observes the step. Each step change swaps in that step's fragment
 * and sets the main button's text and enabled state and hides the secondary button. Fragments call
 * back through the Navigator methods to relabel or enable the buttons and, from the description or
 * permission fragment, to move on. The view model skips steps whose checks report nothing is
 * required, both when it is created and on each advance.
 */
package com.lorsaza.gphone.ap.setup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelLazy;

import com.airbnb.lottie.LottieCompositionFactory;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.BaseApp;
import unnamed.ChannelHelper;
import unnamed.Lambda;
import unnamed.NativeAdHolder;
import unnamed.ObjectUtils;
import unnamed.ObserverWrapper;
import unnamed.ReflectionHelper;
import unnamed.SetupNavClickListener;
import unnamed.SetupStep;
import unnamed.Supplier;
import unnamed.SystemBars;
import unnamed.Transform;
import unnamed.UnitValue;
import unnamed.ValueProvider;

public final class AppSetupWnd extends AppBaseWnd implements BaseSetupFragment.Navigator
{
    /**
     * Both button fields wrap suppliers that find the buttons by id on this window. In the code
     * here they are read only after setContentView in onCreate.
     */
    public final ValueProvider actionButton;
    public final ValueProvider subActionButton;
    public View topView;
    public final ViewModelLazy viewModel;
    {
        // The three producer classes below give ViewModelLazy this activity's factory, store and
        // creation extras, so StepViewModel is scoped to this activity and survives configuration
        // changes such as rotation.
        final FactoryProducer factoryProducer = new FactoryProducer(this);
        viewModel = new ViewModelLazy(
                ReflectionHelper.createKotlinClass(StepViewModel.class),
                new StoreProducer(this),
                factoryProducer,
                new CreationExtrasProducer(this));
        actionButton = ChannelHelper.async(new ActionButtonLookup(this));
        subActionButton = ChannelHelper.async(new SubActionButtonLookup(this));
    }

    /**
     * Supplies no native ad holder for this screen.
     */
    @Override
    public final NativeAdHolder CreateAdManager()
    {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_setup_wnd);

        SetBackPressToCloseWndDisabled(true);
        // Setting the OK result up front means the caller receives RESULT_OK however the wizard
        // ends, unless a later call replaces it.
        setResult(Activity.RESULT_OK);

        final View decorView = this.requireView(R.id.top);
        // topView also acts as a flag: the Navigator setters below ignore calls until it is set
        // here.
        this.topView = decorView;

        ShowTransparentNavigationBar(decorView, decorView);
        SystemBars.setStatusBarColor(this, Color.TRANSPARENT);

        ((Button) this.actionButton.getValue()).setOnClickListener(new SetupNavClickListener(this, 0));
        ((Button) this.subActionButton.getValue()).setOnClickListener(new SetupNavClickListener(this, 1));

        // Reading the view model creates it on first access, and its first step is already
        // resolved past any step that needs nothing.
        LiveData stepData = ((StepViewModel) this.viewModel.getValue()).stepState;

        // Shows the fragment and button states that belong to the current step
        final class StepListener extends Lambda implements Transform
        {
            StepListener()
            {
                super(1);
            }

            @Override
            public final Object apply(Object value)
            {
                // The step is read from the view model rather than from the emitted value; both
                // come from the same LiveData, so they match when the observer runs.
                final AppSetupWnd wnd = AppSetupWnd.this;
                final SetupStep step = ((StepViewModel) wnd.viewModel.getValue()).stepState.getValue();
                final int ordinal = step.ordinal();
                final ValueProvider subAction = wnd.subActionButton;
                final ValueProvider action = wnd.actionButton;
                int textId = R.string.bl_setup_next;
                // Ordinal 1 shows the description fragment with the main button disabled, and
                // setActionEnabled can turn it back on. Ordinal 3 shows the permission fragment
                // with an Allow button. Ordinals 0, 2 and 4 fall through to the summary, and any
                // other ordinal leaves the screen as it is.
                switch (ordinal)
                {
                    case 1:
                    {
                        final View sharedView = wnd.getView(R.id.step_show_desc);
                        final FragmentManager fm = wnd.getSupportFragmentManager();
                        final String tag = SetupFragment.TAG;
                        final Fragment fragment = fm.findFragmentByTag(tag);
                        // The tag check stops a fragment already on screen from being replaced and
                        // losing its state, such as one restored after recreation or one left by a
                        // repeated emission of the same step.
                        if (!(fragment instanceof SetupFragment))
                        {
                            final SetupFragment newFragment = new SetupFragment();
                            final FragmentTransaction transaction = fm.beginTransaction();
                            BaseSetupFragment.HighlightHelper.highlight(transaction, sharedView,
                                    wnd.getString(R.string.trans_setup_show_desc), newFragment);
                            transaction.replace(R.id.content_panel, newFragment, tag);
                            AppHelpers.commitSafely(wnd, transaction);
                        }
                        ((Button) action.getValue()).setText(R.string.bl_setup_next);
                        ((Button) action.getValue()).setEnabled(false);
                        ((Button) subAction.getValue()).setVisibility(View.GONE);
                        return UnitValue.INSTANCE;
                    }
                    case 3:
                    {
                        final View sharedView = wnd.getView(R.id.step_request_permissions);
                        final FragmentManager fm = wnd.getSupportFragmentManager();
                        final String tag = PermissionFragment.TAG;
                        final Fragment fragment = fm.findFragmentByTag(tag);
                        if (!(fragment instanceof PermissionFragment))
                        {
                            final PermissionFragment newFragment = new PermissionFragment();
                            final FragmentTransaction transaction = fm.beginTransaction();
                            BaseSetupFragment.HighlightHelper.highlight(transaction, sharedView,
                                    wnd.getString(R.string.trans_setup_request_permissions), newFragment);
                            transaction.replace(R.id.content_panel, newFragment, tag);
                            AppHelpers.commitSafely(wnd, transaction);
                        }
                        ((Button) action.getValue()).setText(R.string.bl_allow);
                        ((Button) action.getValue()).setEnabled(true);
                        ((Button) subAction.getValue()).setVisibility(View.GONE);
                        return UnitValue.INSTANCE;
                    }
                    case 0:
                    case 2:
                    case 4:
                        break;
                    default:
                        return UnitValue.INSTANCE;
                }

                // Ordinals 0, 2 and 4 share the summary fragment and differ only in the main
                // button's label.
                final FragmentManager fm = wnd.getSupportFragmentManager();
                final String tag = SetupSummaryFragment.TAG;
                final Fragment fragment = fm.findFragmentByTag(tag);
                if (!(fragment instanceof SetupSummaryFragment))
                {
                    final SetupSummaryFragment newFragment = new SetupSummaryFragment();
                    final FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.content_panel, newFragment, tag);
                    AppHelpers.commitSafely(wnd, transaction);
                }

                // Ordinal 0 shows Start and 4 shows Continue, while 2 keeps the Next label that
                // textId starts with.
                if (ordinal == 0)
                {
                    textId = R.string.bl_setup_start;
                }
                else if (ordinal == 4)
                {
                    textId = R.string.bl_continue;
                }

                ((Button) action.getValue()).setText(textId);
                ((Button) action.getValue()).setEnabled(true);
                ((Button) subAction.getValue()).setVisibility(View.GONE);
                return UnitValue.INSTANCE;
            }
        }

        StepListener listener = new StepListener();
        // LiveData delivers the current step as soon as this activity is at least started, so the
        // first screen is built without an explicit call.
        stepData.observe(this, new ObserverWrapper(listener));
    }

    @Override
    public final void onDestroy()
    {
        // Drops the animations loaded while the wizard ran, in memory and in the network cache
        LottieCompositionFactory.clearCache(this);

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The Home/Up item is consumed without calling super, so the toolbar arrow does not leave
        // the wizard.
        if (item.getItemId() == android.R.id.home)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void setPositiveButton(String newText)
    {
        // Calls that arrive before onCreate has set topView change nothing.
        if (topView != null)
        {
            Button button = (Button) actionButton.getValue();
            button.setText(newText);
        }
    }

    @Override
    public final void navigateTo(Class<? extends BaseSetupFragment> cls)
    {
        // Only the description and permission fragments move the wizard forward; any other class
        // is ignored. The result of advance is dropped, so a call at REQUEST_PERMISSION_DONE
        // changes nothing.
        if (ObjectUtils.areEqual(cls, SetupFragment.class)
                || ObjectUtils.areEqual(cls, PermissionFragment.class))
            ((StepViewModel) viewModel.getValue()).advance();
    }

    @Override
    public final void setNegativeButton(String newText, boolean displayed)
    {
        if (topView != null)
        {
            Button button = (Button) subActionButton.getValue();
            button.setText(newText);
            button.setVisibility(displayed ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setActionEnabled(boolean enabled)
    {
        if (topView != null)
        {
            Button button = (Button) actionButton.getValue();
            button.setEnabled(enabled);
        }
    }

    @NonNull
    @Override
    public final String getAdUnitId()
    {
        return "/" + "AppSetup";
    }

    public static final int DEFAULT_INDEX = 0;

    public static final class StepViewModel extends ViewModel
    {
        /**
         * Starting from GET_STARTED resolved forward means that when SetupFragment's checks are
         * not required, the wizard opens past the first steps.
         */
        public final MutableLiveData<SetupStep> stepState = new MutableLiveData<>(resolveStep(SetupStep.GET_STARTED));

        public final boolean advance()
        {
            final MutableLiveData<SetupStep> data = this.stepState;
            final SetupStep current = data.getValue();
            boolean advanced;
            // REQUEST_PERMISSION_DONE is the stopping point: advance returns false and leaves the
            // value alone. Any other step moves to the next constant in declaration order, then
            // resolveStep may jump further. For example, from ordinal 1 it goes to ordinal 2,
            // which becomes REQUEST_PERMISSION_DONE when PermissionHelper reports nothing is
            // required.
            if (current == SetupStep.REQUEST_PERMISSION_DONE)
            {
                advanced = false;
            }
            else
            {
                // setValue must run on the main thread, and it notifies StepListener, which
                // rebuilds the screen for the new step.
                data.setValue(resolveStep(SetupStep.values()[current.ordinal() + 1]));
                advanced = true;
            }

            return advanced;
        }

        // Moves forward until the step no longer changes
        public static SetupStep resolveStep(SetupStep step)
        {
            // The app object is fetched once and passed to the isRequired checks on every round.
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            while (true)
            {
                final int ordinal = step.ordinal();
                SetupStep next;
                // Ordinals 0 and 1 depend on SetupFragment's checks and 2 and 3 on
                // PermissionFragment's. When a check says nothing is required, the step jumps to
                // the matching DONE constant; otherwise it stays put, as does any other ordinal.
                if (ordinal == 0 || ordinal == 1)
                {
                    if (!SetupFragment.PermissionChecks.isRequired(app))
                    {
                        next = SetupStep.SHOW_DESC_DONE;
                    }
                    else
                    {
                        next = step;
                    }
                }
                else if (ordinal == 2 || ordinal == 3)
                {
                    if (!PermissionFragment.PermissionHelper.isRequired(app))
                    {
                        next = SetupStep.REQUEST_PERMISSION_DONE;
                    }
                    else
                    {
                        next = step;
                    }
                }
                else
                {
                    next = step;
                }

                // For example, from ordinal 0 with the description checks not required, the first
                // round yields SHOW_DESC_DONE and the next round applies that constant's own
                // ordinal rule. The step is returned once a round leaves it unchanged.
                if (next == step)
                {
                    return step;
                }
                step = next;
            }
        }
    }

    /**
     * Hands ViewModelLazy the activity's default factory; StoreProducer and CreationExtrasProducer
     * below do the same for the store and the creation extras.
     */
    public static final class FactoryProducer extends Lambda implements Supplier
    {
        public final ComponentActivity activity;

        public FactoryProducer(ComponentActivity activity)
        {
            super(0);
            this.activity = activity;
        }

        @Override
        public final Object getValue()
        {
            return this.activity.getDefaultViewModelProviderFactory();
        }
    }

    public static final class StoreProducer extends Lambda implements Supplier
    {
        public final ComponentActivity activity;

        public StoreProducer(ComponentActivity activity)
        {
            super(0);
            this.activity = activity;
        }

        @Override
        public final Object getValue()
        {
            return this.activity.getViewModelStore();
        }
    }

    public static final class CreationExtrasProducer extends Lambda implements Supplier
    {
        public final ComponentActivity activity;

        public CreationExtrasProducer(ComponentActivity activity)
        {
            super(0);
            this.activity = activity;
        }

        @Override
        public final Object getValue()
        {
            return this.activity.getDefaultViewModelCreationExtras();
        }
    }

    /**
     * Supplies the main button with id action for actionButton; SubActionButtonLookup does the
     * same for sub_action.
     */
    public static final class ActionButtonLookup extends Lambda implements Supplier
    {
        public final blBaseGgFrgWnd wnd;

        public ActionButtonLookup(blBaseGgFrgWnd wnd)
        {
            super(0);
            this.wnd = wnd;
        }

        @Override
        public final Object getValue()
        {
            return this.wnd.requireView(R.id.action);
        }
    }

    public static final class SubActionButtonLookup extends Lambda implements Supplier
    {
        public final blBaseGgFrgWnd wnd;

        public SubActionButtonLookup(blBaseGgFrgWnd wnd)
        {
            super(0);
            this.wnd = wnd;
        }

        @Override
        public final Object getValue()
        {
            return this.wnd.requireView(R.id.sub_action);
        }
    }
}
