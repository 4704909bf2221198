/*
 * A fragment that edits the profile states inside a ProfileStateCond taken from the hosting
 * ConfigConditionWnd. onViewCreated copies the condition's states into the states list and its
 * negation flag into a check box, then sets up a drag-sort list rendered by StateAdapter. Tapping
 * a row opens a StateDialog, whose onStateChanged callback replaces an entry and sets dirty.
 * saveConfig writes the negation flag on every call but copies states back into the condition only
 * when dirty. Views are found lazily by LazyFragmentView.resolve with handles from
 * delegatedProperties: index 0 is the check box and index 1 is the list.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.trigger.condition.ProfileStateCond;
import com.lorsaza.gphone.ap.trigger.condition.ProfileStateCond.ProfileState;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

public final class ProfileStateEditor extends BaseCondFrg implements AdapterView.OnItemClickListener, StateDialog.Listener {
    /**
     * Callers pick these handles by index, so the order of the array must match the index each
     * call uses.
     */
    public static final DelegateProperty<Object>[] delegatedProperties;
    public static final Companion Companion;

    /**
     * Working copy of the condition's states. StateAdapter reads it directly and saveConfig copies
     * it back.
     */
    public final ArrayList<ProfileState> states;
    public FloatViewManager floatViewManager;
    /**
     * Set when onStateChanged replaces an entry. saveConfig copies states into the condition only
     * while it is true, then clears it.
     */
    public boolean dirty;
    public SwipeDismissTouchListener dragTouchHelper;
    /**
     * Wraps ConditionSupplier. The condition is looked up through requireActivity when getValue is
     * called, so the fragment must be attached by then.
     */
    public final SynchronizedLazy condLazy;

    public final LazyFragmentView notLogicCheckBox;

    public final LazyFragmentView listView;
    public final SynchronizedLazy adapterLazy;

    static {
        ReflectiveHandle notLogicProp = new ReflectiveHandle(ProfileStateEditor.class, "m_cbNotLogic", "getM_cbNotLogic()Landroid/widget/CheckBox;");

        delegatedProperties = new DelegateProperty[] { 
            notLogicProp,
            new ReflectiveHandle(ProfileStateEditor.class, "m_lv", "getM_lv()Lcom/mobeta/android/dslv/DragSortListView;")
        };

        Companion = new Companion();
    }

    public ProfileStateEditor() {

        final class ConditionSupplier extends Lambda implements Supplier {

            ConditionSupplier() {
                super(0);
            }

            @Override
            public final Object getValue() {
                // The cast requires requireActivity() to return a ConfigConditionWnd whose condition is a
                // ProfileStateCond.
                return (ProfileStateCond) ((ConfigConditionWnd) ProfileStateEditor.this.requireActivity()).condition;
            }
        }

        ConditionSupplier conditionSupplier = new ConditionSupplier();
        this.condLazy = new SynchronizedLazy<>(conditionSupplier);
        this.states = new ArrayList<>();

        // Only the view ids are captured here. The views themselves are fetched by resolve once
        // the layout exists.
        notLogicCheckBox = Base64Utils.lazyView(com.lorsaza.gphone.aprofile.R.id.not_logic);
        listView = Base64Utils.lazyView(com.lorsaza.gphone.aprofile.R.id.list);

        final class AdapterSupplier extends Lambda implements Supplier {

            AdapterSupplier() {
                super(0);
            }

            @Override
            public final Object getValue() {
                Companion companion = ProfileStateEditor.Companion;
                ProfileStateEditor instance = ProfileStateEditor.this;

                DelegateProperty<Object> prop = ProfileStateEditor.delegatedProperties[1];
                return (ProfileStateEditor.StateAdapter) ((DragSortListView) instance.listView.resolve(instance, prop)).getInputAdapter();
            }
        }

        AdapterSupplier adapterSupplier = new AdapterSupplier();
        this.adapterLazy = new SynchronizedLazy<>(adapterSupplier);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showStateDialog(position);
    }

    @Override
    public final void onStateChanged(int index, ProfileState state) {
        // result is true when index is out of range. In that case the list and dirty are left
        // unchanged, but the adapter is still refreshed.
        boolean result = index < 0 || index >= this.states.size();

        long profileId = state.m_lId;
        boolean activated = state.m_bActivated;

        // A new ProfileState is built from the incoming id and flag, so the stored entry is not
        // the same object the caller passed in.
        ProfileState newState = new ProfileState(profileId, activated);
        if (!result) {
            this.dirty = true;
            this.states.set(index, newState);
        }

        getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void saveConfig() {
        ProfileStateCond condition = (ProfileStateCond) this.condLazy.getValue();

        DelegateProperty<Object> prop = ProfileStateEditor.delegatedProperties[0];
        // The negation flag is saved on every call, whether or not the list changed.
        condition.negated = ((CheckBox) this.notLogicCheckBox.resolve(this, prop)).isChecked();

        if (this.dirty) {
            this.dirty = false;
            ArrayList<ProfileState> newStates = this.states;

            List<ProfileState> oldStates = condition.profileStates;
            // The condition's own list object is kept and refilled in place, not replaced.
            oldStates.clear();
            oldStates.addAll(newStates);
        }

        // Set on every save, even when only the check box was written.
        this.changed = true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedState) {
        // Clearing first means a repeated view creation reloads from the condition instead of
        // appending duplicates. Unsaved edits in states are discarded.
        this.states.clear();
        SynchronizedLazy condLazyLocal = this.condLazy;

        this.states.addAll((Collection) ((ProfileStateCond) condLazyLocal.getValue()).profileStates);
        Context context = this.requireContext();

        DelegateProperty<Object> notLogicProp = ProfileStateEditor.delegatedProperties[0];
        ((CheckBox) this.notLogicCheckBox.resolve(this, notLogicProp)).setChecked(((ProfileStateCond) condLazyLocal.getValue()).negated);

        DelegateProperty<Object> listProp = ProfileStateEditor.delegatedProperties[1];
        DragSortListView dragList = (DragSortListView) this.listView.resolve(this, listProp);

        dragList.setFloatAlpha(0.8F);
        dragList.setDivider(null);
        dragList.setEmptyView(ViewFinder.findView(getView(), com.lorsaza.gphone.aprofile.R.id.empty));


        blBaseGgFrgWnd.AddFooterViewForFab(context, dragList);

        StateAdapter adapter = new StateAdapter(context);
        dragList.setAdapter(adapter);

        // getAdapter() reads the adapter back from the list, so this line must come after
        // setAdapter.
        FloatViewManager floatViewManager = new FloatViewManager(this.requireContext(), dragList, this.getAdapter());
        this.floatViewManager = floatViewManager;
        dragList.setFloatViewManager(floatViewManager);

        dragList.setDropListener(new DragMoveListener2(0, this));

        SwipeDismissTouchListener touchHelper = new SwipeDismissTouchListener(dragList, new ItemRemovalListener(this));
        this.dragTouchHelper = touchHelper;

        dragList.setOnScrollListener(new SwipeDismissScrollListener(touchHelper));
        dragList.setOnTouchListener(new TouchDispatcher(0, this));
        dragList.setOnItemClickListener(this);


        this.requireViewById(com.lorsaza.gphone.aprofile.R.id.add)
                .setOnClickListener(new ClickHandler(4, this));
    }

    public final void showStateDialog(int index) {
        // Positions outside states are ignored; for example, with 3 states, position 3 returns
        // here.
        if (index < 0 || index >= this.states.size()) {
            return;
        }
        ProfileStateCond.ProfileState state = (ProfileState)this.states.get(index);


        FragmentManager fragMgr = this.getParentFragmentManager();
        // The tag "hku" is used both to find and to show the dialog, so a second quick tap does
        // not stack another dialog.
        boolean dialogShowing = fragMgr.findFragmentByTag("hku") != null;

        if (!dialogShowing) {
            StateDialog dd = new StateDialog();
            dd.setShowsDialog(true);
            dd.setTarget(-1, this);

            Pair as = new Pair<>("s", state);
            Pair is = new Pair<>("p", index);

            Bundle args = BundleKt.bundleOf(as, is);
            dd.setArguments(args);

            BaseDialogFragment.showIfActive(this, dd, fragMgr, "hku");
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        return inflater.inflate(com.lorsaza.gphone.aprofile.R.layout.config_comm_list_cond_frg, container, false);
    }

    public final StateAdapter getAdapter() {
        DelegateProperty<Object> prop = ProfileStateEditor.delegatedProperties[1];
        // Looks the adapter up on the list on every call. It is only meaningful after
        // onViewCreated has installed StateAdapter.
        return (StateAdapter) ((DragSortListView) this.listView.resolve(this, prop)).getInputAdapter();
    }

    public static final class Companion {
    }

    /**
     * Renders the fragment's states list directly. Changes to that list appear after
     * notifyDataSetChanged.
     */
    public final class StateAdapter extends BaseAdapter {
        public final LayoutInflater inflater;


        public StateAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return ProfileStateEditor.this.states.size();
        }

        @Override
        public final Object getItem(int position) {
            boolean inBounds = position >= 0 && position < this.getCount();
            return !inBounds ? null : (ProfileState)ProfileStateEditor.this.states.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position is used as the id, so ids follow rows, not states, when items move.
            return (long)position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = this.inflater;
            boolean viewProvided = true;
            // A recycled row is reused as is; only a null convertView causes a new row to be
            // inflated.
            if (convertView == null) {
                viewProvided = false;
            }

            if (!viewProvided) {
                convertView = inflater.inflate(com.lorsaza.gphone.aprofile.R.layout.simple_drag_list_item_2, parent, false);
            }

            ProfileState state = null;
            boolean inBounds = position >= 0 && position < this.getCount();
            if (inBounds) {
                state = (ProfileState) ProfileStateEditor.this.states.get(position);
            }

            if (state != null && convertView != null) {
                Context context = inflater.getContext();
                TextView titleView = (TextView) ViewFinder.requireView(convertView, com.lorsaza.gphone.aprofile.R.id.title);
                // findProfile may return null, or a profile without a name. The title then falls
                // back to the not_specified string.
                Profile2 profile = state.findProfile();

                String name = null;
                if (profile != null) {
                    name = profile.name;
                }

                if (name == null) {
                    name = context.getString(com.lorsaza.gphone.aprofile.R.string.not_specified);
                }

                titleView.setText(name);
                TextView desc = (TextView) ViewFinder.requireView(convertView, com.lorsaza.gphone.aprofile.R.id.desc);
                String activatedText;


                if (state.m_bActivated) {
                    activatedText = context.getString(com.lorsaza.gphone.aprofile.R.string.activated);
                } else {
                    activatedText = context.getString(com.lorsaza.gphone.aprofile.R.string.not_activated);
                }

                Locale locale = AppLocale.getCurrentLocale();

                // Lower-cased with the locale from AppLocale.getCurrentLocale(), whose case rules
                // can differ from the default locale's.
                String lowerCase = activatedText.toLowerCase(locale);
                desc.setText(lowerCase);

            }

            return convertView;
        }
    }
}
