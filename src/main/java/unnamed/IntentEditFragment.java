/*
 * Edits the SendIntentAction held by the hosting ConfigActionWnd. The constructor filters the
 * IntentConstants tables by the running SDK into parallel name and value lists. onCreateView
 * builds the form from the stored config, turning stored strings and bit masks into list indices.
 * The callbacks onItemAction, onAppPicked and onExtraChanged keep the fields, the working extras
 * list and packageName in step. saveConfig turns indices back into values and writes every field
 * into the config. onCreateView must run before saveConfig, updateSummary or any callback, because
 * it assigns the view fields those methods read.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ScatterSet;
import androidx.collection.ScatterSetKt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.aprofile.R;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Serves as its own listener for list selections, the app picker and the extra-edit dialog, so all
 * user edits come back through the callback methods below.
 */
public final class IntentEditFragment extends BaseCondFrg implements ListItemHolder.ItemActionListener, IntentTargetAppFrg.PickListener, IntentExtraEditDialog.OnExtraChangeListener {
    public static final int DEFAULT_INDEX = 0;
    public SingleChoicePref intentTypeField;
    public GroupViewBase nameField;
    public ChipFieldView extrasSection;
    public SingleChoicePref actionField;
    public MultiChoiceField categoryField;
    public GroupViewBase customActionField;
    public GroupViewBase mimeField;
    public MultiChoiceField flagField;
    public GroupViewBase classNameField;
    public LifecycleGroupView packagePickerField;
    public GroupViewBase dataField;
    /**
     * The getter casts getActivity(), so the first read must happen while the fragment is attached
     * to a ConfigActionWnd. Later reads return the same resolved action.
     */
    public final SynchronizedLazy<SendIntentAction> configHolder;
    /**
     * An empty packageName means no target app; updateSummary then shows the "any apps" text
     * instead of the label and package.
     */
    public String packageName = "";
    public String appLabel = "";
    /**
     * Working copy of the extras, edited by onExtraChanged and written to the config only by
     * saveConfig. Its positions must match the chips in extrasSection one for one.
     */
    public final ArrayList<SendIntentAction.Extra> extras = new ArrayList<>();
    /**
     * actionNames/actionValues, each flag name/value pair and categoryNames/categoryValues are
     * parallel: the same index names and values one entry. Field selections are stored as indices
     * into these lists.
     */
    public final String[] actionNames;
    public final ArrayList<String> actionValues;
    public final String[] flagNamesBit1;
    public final ArrayList<Integer> flagValuesBit1;
    public final String[] flagNamesBit2;
    public final ArrayList<Integer> flagValuesBit2;
    public final String[] categoryNames;
    public final ArrayList<String> categoryValues;

    public IntentEditFragment() {
        // Lazily resolves the action being edited from the hosting window
        final class ConfigGetter implements Supplier {
            @Override
            public final Object getValue() {
                return (SendIntentAction) ((ConfigActionWnd) IntentEditFragment.this.getActivity()).action;
            }
        }
        configHolder = new SynchronizedLazy<>(new ConfigGetter());

        CoreApp app = (CoreApp) BaseApp.getInstance();
        ArrayList actionNameList = IntentConstants.actionNames;
        String none = app.getString(R.string.bl_none);
        // Writes the localized "none" and "custom" labels into positions 0 and 1 of the shared
        // static list, so every instance overwrites the same two entries. The rest of the class
        // treats index 0 as no action and index 1 as a custom action.
        actionNameList.set(DEFAULT_INDEX, none);
        actionNameList.set(1, app.getString(R.string.dnd_restrict_noty_custom));

        // Only keep the entries supported by the running Android version
        int sdk = Build.VERSION.SDK_INT;
        ArrayList<String> availableActionNames = new ArrayList<>();
        int actionIdx = 0;
        for (Object name : actionNameList) {
            // Keeps entry i only when actionMinSdks[i] <= SDK <= actionMaxSdks[i]. The value loop
            // below repeats the same test, so names and values drop the same entries and stay
            // aligned. Positions 0 and 1 keep their special meaning only while those two entries
            // pass this test.
            if (((Number) IntentConstants.actionMinSdks.get(actionIdx)).intValue() <= sdk
                    && ((Number) IntentConstants.actionMaxSdks.get(actionIdx)).intValue() >= sdk) {
                availableActionNames.add((String) name);
            }
            actionIdx++;
        }
        actionNames = availableActionNames.toArray(new String[0]);

        ArrayList<String> availableActionValues = new ArrayList<>();
        actionIdx = 0;
        for (Object value : IntentConstants.actionValues) {
            if (((Number) IntentConstants.actionMinSdks.get(actionIdx)).intValue() <= sdk
                    && ((Number) IntentConstants.actionMaxSdks.get(actionIdx)).intValue() >= sdk) {
                availableActionValues.add((String) value);
            }
            actionIdx++;
        }
        actionValues = availableActionValues;

        // Flags usable with activities (bit 1)
        ArrayList<String> bit1Names = new ArrayList<>();
        int flagIdx = 0;
        for (Object name : IntentConstants.flagNames) {
            if (((Number) IntentConstants.flagMinSdks.get(flagIdx)).intValue() <= sdk
                    && (((Number) IntentConstants.flagComponentTypes.get(flagIdx)).intValue() & 1) != 0) {
                bit1Names.add((String) name);
            }
            flagIdx++;
        }
        flagNamesBit1 = bit1Names.toArray(new String[0]);

        ArrayList<Integer> bit1Values = new ArrayList<>();
        flagIdx = 0;
        // Same filter as the name loop above, so flagValuesBit1[i] is the value for
        // flagNamesBit1[i].
        for (Object value : IntentConstants.flagValues) {
            int flagValue = ((Number) value).intValue();
            if (((Number) IntentConstants.flagMinSdks.get(flagIdx)).intValue() <= sdk
                    && (((Number) IntentConstants.flagComponentTypes.get(flagIdx)).intValue() & 1) != 0) {
                bit1Values.add(Integer.valueOf(flagValue));
            }
            flagIdx++;
        }
        flagValuesBit1 = bit1Values;

        // Flags usable with broadcast receivers (bit 2)
        ArrayList<String> bit2Names = new ArrayList<>();
        flagIdx = 0;
        for (Object name : IntentConstants.flagNames) {
            if (((Number) IntentConstants.flagMinSdks.get(flagIdx)).intValue() <= sdk
                    && (((Number) IntentConstants.flagComponentTypes.get(flagIdx)).intValue() & 2) != 0) {
                bit2Names.add((String) name);
            }
            flagIdx++;
        }
        flagNamesBit2 = bit2Names.toArray(new String[0]);

        ArrayList<Integer> bit2Values = new ArrayList<>();
        flagIdx = 0;
        for (Object value : IntentConstants.flagValues) {
            int flagValue = ((Number) value).intValue();
            if (((Number) IntentConstants.flagMinSdks.get(flagIdx)).intValue() <= sdk
                    && (((Number) IntentConstants.flagComponentTypes.get(flagIdx)).intValue() & 2) != 0) {
                bit2Values.add(Integer.valueOf(flagValue));
            }
            flagIdx++;
        }
        flagValuesBit2 = bit2Values;

        ArrayList<String> availableCategoryNames = new ArrayList<>();
        int categoryIdx = 0;
        for (Object name : IntentConstants.categoryNames) {
            // Categories have only a minimum SDK, so no upper bound is checked.
            if (((Number) IntentConstants.categoryMinSdks.get(categoryIdx)).intValue() <= sdk) {
                availableCategoryNames.add((String) name);
            }
            categoryIdx++;
        }
        categoryNames = availableCategoryNames.toArray(new String[0]);

        ArrayList<String> availableCategoryValues = new ArrayList<>();
        categoryIdx = 0;
        for (Object value : IntentConstants.categoryValues) {
            if (((Number) IntentConstants.categoryMinSdks.get(categoryIdx)).intValue() <= sdk) {
                availableCategoryValues.add((String) value);
            }
            categoryIdx++;
        }
        categoryValues = availableCategoryValues;
    }

    @Override
    public void onAppPicked(String packageName, String appLabel) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        updateSummary();
    }

    /**
     * Maps the type selector's index to a stored target type. Index 1 gives 2 (broadcast
     * receiver); index 0 or any other index, including -1, gives 1 (activity).
     */
    public final int getIntentType() {
        int index = intentTypeField.selectedIndex;
        if (index != 0 && index == 1) {
            return 2;
        }
        return 1;
    }

    @SuppressLint("SetTextI18n")
    public static void setChipLabel(Chip chip, String key, String value) {
        // The key and the value are each passed through TextFormatter.ellipsize with a limit of 16
        // before they are joined with a colon, so long extras keep chips short.
        int len = 16;
        chip.setText(TextFormatter.ellipsize(len, key) + ":"
                + TextFormatter.ellipsize(len, value));
    }

    public final SendIntentAction getConfig() {
        return this.configHolder.getValue();
    }

    @Override
    public final void saveConfig() {
        SendIntentAction cfg = getConfig();

        // Text fields are trimmed before saving, so surrounding whitespace is never stored.
        String name = StringSearchKt.trim(nameField.getText()).toString();
        int selectedIndex = actionField.selectedIndex;
        String action;
        // Index 0 stores an empty action, index 1 stores the trimmed custom text, and any other
        // index is looked up in the filtered actionValues. For example, with index 3 the action is
        // actionValues[3].
        if (DEFAULT_INDEX == selectedIndex) {
            action = "";
        } else if (1 == selectedIndex) {
            action = StringSearchKt.trim(customActionField.getText()).toString();
        } else {
            action = this.actionValues.get(selectedIndex);
        }

        String data = StringSearchKt.trim(dataField.getText()).toString();
        String mimeType = StringSearchKt.trim(mimeField.getText()).toString();

        int targetType = getIntentType();
        String packageName = this.packageName;
        String label = this.appLabel;
        String className = StringSearchKt.trim(classNameField.getText()).toString();

        ArrayList<SendIntentAction.Extra> extras = this.extras;
        // Turns each selected category index back into its value string. Collecting them in a set
        // drops duplicates.
        Set categories = ScatterSetKt.mutableScatterSetOf().asMutableSet();
        for (Integer idx : categoryField.getSelectedIndices()) {
            String category = categoryValues.get(idx);
            categories.add(category);
        }
        List<Integer> dbFlags;
        // The flag list must be the one whose names flagField currently shows, which depends on
        // the same target type. Otherwise the indices would map to the wrong flags.
        if (getIntentType() == 1) {
            dbFlags = flagValuesBit1;
        } else {
            dbFlags = flagValuesBit2;
        }
        int flags = 0;
        int dbFlagsSize = dbFlags.size();
        for (Integer idx : flagField.getSelectedIndices()) {
            // Out-of-range indices are skipped. The remaining flag values are ORed together:
            // selecting indices 0 and 2 with values 0x10 and 0x4 gives 0x14.
            if (idx < 0 || idx >= dbFlagsSize) continue;
            flags |= dbFlags.get(idx);
        }

        cfg.name = name;
        cfg.action = action;
        cfg.data = data;
        cfg.mimeType = mimeType;
        cfg.targetType = targetType;
        cfg.packageName = packageName;
        cfg.label = label;
        cfg.className = className;

        // The extras and categories in the config are cleared and refilled, so they are replaced,
        // not merged.
        cfg.extras.clear();
        cfg.extras.addAll(extras);

        cfg.categories.clear();
        cfg.categories.addAll(categories);

        cfg.flags = flags;

        // Sets the inherited changed flag to mark the config as modified.
        changed = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        RootLayout rootLayout = new RootLayout(activity);
        LayoutInflater li = LayoutInflater.from(activity);

        // Name
        GroupViewBase nameField = new GroupViewBase(activity, lifecycleOwner, rootLayout);
        nameField.setTitle(getString(R.string.fld_name_title));
        nameField.setMaxLength(64);
        // Each field is pre-filled from the config, which is resolved through configHolder on
        // first use.
        nameField.setText(getConfig().name);
        this.nameField = nameField;
        View fieldDivider = li.inflate(R.layout.field_divider, rootLayout, false);
        rootLayout.addView(fieldDivider);

        // Action
        SingleChoicePref actionField = new SingleChoicePref(activity, lifecycleOwner, rootLayout);
        actionField.setTitle(getString(R.string.intent_action));
        actionField.setEntries((CharSequence[]) actionNames);
        String action = getConfig().action;
        int actionSelIndex;
        // An empty action selects "none". An action that is not among the SDK-filtered values, for
        // example "com.foo.X", falls back to index 1 (custom), and the custom field below shows
        // its text.
        if (action.length() == 0) {
            actionSelIndex = DEFAULT_INDEX;
        } else {
            actionSelIndex = this.actionValues.indexOf(action);
            if (actionSelIndex < 0) {
                actionSelIndex = 1;
            }
        }
        actionField.setSelectedIndex(actionSelIndex);
        this.actionField = actionField;

        // Custom Action
        GroupViewBase customActionField = new GroupViewBase(activity, lifecycleOwner, rootLayout);
        customActionField.setTitle(getString(R.string.intent_action));
        customActionField.setMaxLength(256);
        customActionField.editText.setHint("android.intent.action.CALL");
        customActionField.setText(getConfig().action);
        this.customActionField = customActionField;

        // The listener is attached only after customActionField exists, because onItemAction
        // writes to it. The direct call then applies the initial selection: it enables the custom
        // text box only for index 1 and sets its text.
        this.actionField.itemActionListener = this;
        onItemAction(this.actionField, this.actionField.selectedIndex);

        // Data
        View dataHeaderView = li.inflate(R.layout.field_section_text_view, rootLayout, false);
        TextView dataHeaderTv = (TextView) ViewFinder.findView(dataHeaderView, R.id.text);
        TextView dataHeaderSummaryTv = (TextView) ViewFinder.findView(dataHeaderView, R.id.summary);
        View dataTopDivider = ViewFinder.findView(dataHeaderView, R.id.top_divider);
        dataTopDivider.setVisibility(View.VISIBLE);
        rootLayout.addView(dataHeaderView);
        dataHeaderTv.setText(getString(R.string.intent_data));
        dataTopDivider.setVisibility(View.VISIBLE);

        GroupViewBase dataField = new GroupViewBase(activity, lifecycleOwner, rootLayout);
        dataField.setTitle(getString(R.string.intent_data));
        dataField.setMaxLength(256);
        dataField.editText.setHint("tel:9999999999");
        dataField.setText(getConfig().data);
        this.dataField = dataField;

        GroupViewBase mimeField = new GroupViewBase(activity, lifecycleOwner, rootLayout);
        mimeField.setTitle(getString(R.string.intent_mime));
        mimeField.setMaxLength(256);
        mimeField.editText.setHint("vnd.android.cursor.dir/calls");
        mimeField.setText(getConfig().mimeType);
        this.mimeField = mimeField;

        // Extras
        {
            // Copies the stored extras into the working list before chips are built, so chip i
            // describes extras[i].
            this.extras.addAll(getConfig().extras);

            ChipFieldView extrasSection = new ChipFieldView(activity, lifecycleOwner, rootLayout);
            extrasSection.setTitle(getString(R.string.intent_extras));
            for (SendIntentAction.Extra extra : this.extras) {
                Chip chip = new Chip(activity, null);
                setChipLabel(chip, extra.key, extra.value);
                extrasSection.addChip(chip);
            }
            extrasSection.setClickListener(new FragmentClickListener(this, 0));
            // Opens the edit dialog for the clicked chip's index. The dialog's result comes back
            // through onExtraChanged with that same index.
            extrasSection.chipClickListener = new ChipFieldView.OnChipClickListener() {
                @Override
                public final void onChipClick(int index) {
                    SendIntentAction.Extra extra = IntentEditFragment.this.extras.get(index);

                    IntentExtraEditDialog.Companion.show(IntentEditFragment.this, index, extra.key, extra.value, extra.type);
                }
            };
            // Each chip sends its clicks to extrasSection.
            for (Chip chip : (ArrayList<Chip>) extrasSection.chips) {
                chip.setOnClickListener(extrasSection);
            }

            this.extrasSection = extrasSection;
        }

        // Target type
        View typeHeaderView = li.inflate(R.layout.field_section_text_view, rootLayout, false);
        TextView typeHeaderTv = (TextView) ViewFinder.findView(typeHeaderView, R.id.text);
        TextView typeHeaderSummaryTv = (TextView) ViewFinder.findView(typeHeaderView, R.id.summary);
        View typeTopDivider = ViewFinder.findView(typeHeaderView, R.id.top_divider);
        typeTopDivider.setVisibility(View.VISIBLE);
        rootLayout.addView(typeHeaderView);
        typeHeaderTv.setText(getString(R.string.intent_target));
        typeTopDivider.setVisibility(View.VISIBLE);

        SingleChoicePref intentTypeField = new SingleChoicePref(activity, lifecycleOwner, rootLayout);
        intentTypeField.setTitle(getString(R.string.type));
        intentTypeField.setEntries((CharSequence[]) new String[]{
                activity.getString(R.string.intent_activity),
                activity.getString(R.string.intent_broadcast_receiver)});
        int intentTypeSelIdx;
        int intentType = getConfig().targetType;
        // Stored target type 1 selects index 0 and 2 selects index 1. Any other value falls back
        // to index 0, the activity option.
        if (1 == intentType) {
            intentTypeSelIdx = 0;
        } else if (2 == intentType) {
            intentTypeSelIdx = 1;
        } else {
            intentTypeSelIdx = 0;
        }
        intentTypeField.setSelectedIndex(intentTypeSelIdx);
        this.intentTypeField = intentTypeField;

        // The package and label are loaded into the local fields before updateSummary, which reads
        // them. saveConfig later writes them back.
        this.packageName = getConfig().packageName;
        this.appLabel = getConfig().label;
        LifecycleGroupView packagePickerField = new LifecycleGroupView(activity, lifecycleOwner, rootLayout);
        packagePickerField.setTitle(getString(R.string.intent_package));
        packagePickerField.setClickListener(new FragmentClickListener(this, 1));
        this.packagePickerField = packagePickerField;
        // updateSummary needs packagePickerField, so it can run only after that field is assigned
        // on the line above.
        updateSummary();

        GroupViewBase classNameField = new GroupViewBase(activity, lifecycleOwner, rootLayout);
        classNameField.setTitle(getString(R.string.intent_class));
        classNameField.setMaxLength(256);
        classNameField.editText.setHint("com.example.receiver");
        classNameField.setText(getConfig().className);
        this.classNameField = classNameField;

        // Flags
        MultiChoiceField flagField = new MultiChoiceField(activity, lifecycleOwner, rootLayout);
        flagField.setTitle(getString(R.string.intent_flag));
        // getIntentType reads intentTypeField, so this must come after that field is assigned. The
        // flag entries follow the stored target type.
        flagField.entries = getIntentType() == 1
                ? (CharSequence[]) this.flagNamesBit1
                : (CharSequence[]) this.flagNamesBit2;
        flagField.setSelected(null);
        {
            int packedFlags = getConfig().flags;
            List<Integer> dbFlags;
            if (getIntentType() == 1) {
                dbFlags = this.flagValuesBit1;
            } else {
                dbFlags = this.flagValuesBit2;
            }

            Set selectedIndices = ScatterSetKt.mutableScatterSetOf().asMutableSet();
            int j = 0;
            for (int dbFlag : dbFlags) {
                // A listed flag is marked selected when all of its bits are set in the stored
                // mask. For example, mask 0x14 with list values [0x10, 0x8, 0x4] selects indices 0
                // and 2.
                if ((packedFlags & dbFlag) == dbFlag) {
                    selectedIndices.add(j);
                }

                j++;
            }

            flagField.setSelected((ScatterSet.SetWrapper) selectedIndices);
        }
        this.flagField = flagField;

        // The type listener is registered only once flagField exists, because a type change
        // rewrites flagField's entries.
        this.intentTypeField.itemActionListener = this;

        // Categories
        View categoryHeaderView = li.inflate(R.layout.field_section_text_view, rootLayout, false);
        TextView categoryHeaderTv = (TextView) ViewFinder.findView(categoryHeaderView, R.id.text);
        TextView categoryHeaderSummaryTv = (TextView) ViewFinder.findView(categoryHeaderView, R.id.summary);
        View categoryTopDivider = ViewFinder.findView(categoryHeaderView, R.id.top_divider);
        categoryTopDivider.setVisibility(View.VISIBLE);
        rootLayout.addView(categoryHeaderView);
        categoryHeaderTv.setText(getString(R.string.bl_miscellaneous));
        categoryTopDivider.setVisibility(View.VISIBLE);

        MultiChoiceField categoryField = new MultiChoiceField(activity, lifecycleOwner, rootLayout);
        categoryField.setTitle(getString(R.string.intent_category));
        categoryField.entries = (CharSequence[]) this.categoryNames;
        categoryField.setSelected(null);
        {
            Set<String> selCategories = getConfig().categories;
            Set selectedIndices = ScatterSetKt.mutableScatterSetOf().asMutableSet();
            for (String selCategory : selCategories) {
                // A stored category missing from the SDK-filtered list gets no index, so it is not
                // shown. The next saveConfig then drops it, since it rebuilds categories from the
                // selection.
                int pos = this.categoryValues.indexOf(selCategory);
                if (pos >= 0) {
                    selectedIndices.add(pos);
                }
            }

            categoryField.setSelected((ScatterSet.SetWrapper) selectedIndices);
        }
        this.categoryField = categoryField;

        return rootLayout;
    }

    /**
     * Reads the picker field, so it must not run before onCreateView has assigned
     * packagePickerField.
     */
    public final void updateSummary() {
        String summary;
        if (this.packageName.length() == 0) {
            summary = getString(R.string.any_apps);
        } else {
            summary = this.appLabel + "\n" + this.packageName;
        }

        this.packagePickerField.setSummary(summary);
    }

    @Override
    public final void onExtraChanged(int extraIdx, String key, String newValue, int type, boolean remove) {
        ChipFieldView extrasSection;

        if (extraIdx < 0) {
            this.extras.add(new SendIntentAction.Extra(type, key, newValue));
            Chip chip = new Chip(requireContext(), null);
            setChipLabel(chip, key, newValue);
            this.extrasSection.addChip(chip);
        } else if (remove) {
            this.extras.remove(extraIdx);
            extrasSection = this.extrasSection;
            int index = extraIdx;
            if (index >= 0) {
                if (index < extrasSection.chips.size()) {
                    Chip chip = (Chip) extrasSection.chips.remove(index);
                    // The chip is removed from both the chips list and the chipGroup view at the
                    // same index, and its click listener is detached.
                    extrasSection.chipGroup.removeViewAt(index);
                    chip.setOnClickListener(null);
                }
            }
        } else {
            SendIntentAction.Extra extra = this.extras.get(extraIdx);
            // When key, value and type are all unchanged, nothing is done.
            if (!(ObjectUtils.areEqual(extra.key, key) && ObjectUtils.areEqual(extra.value, newValue) && extra.type == type)) {
                this.extras.remove(extraIdx);
                // Removing and then inserting at the same index keeps the extra's position, so its
                // chip label can be updated in place.
                this.extras.add(extraIdx, new SendIntentAction.Extra(type, key, newValue));
                extrasSection = this.extrasSection;
                Chip chip = null;
                if (extraIdx >= 0) {
                    if (extraIdx < extrasSection.chips.size()) {
                        chip = (Chip) extrasSection.chips.get(extraIdx);
                    }
                }
                if (chip != null) {
                    setChipLabel(chip, key, newValue);
                }
            }
        }
    }

    @Override
    public final void onItemDismiss(ListItemHolder item) {
    }

    @Override
    public final void onItemAction(ListItemHolder item, int itemAction) {
        if (item == this.actionField) {
            // The custom action text box is editable only while the "custom" entry (index 1) is
            // selected.
            this.customActionField.editText.setEnabled(itemAction == 1);

            String action;
            if (DEFAULT_INDEX == itemAction) {
                action = "";
            } else if (1 == itemAction) {
                // Choosing "custom" refills the box with the action stored in the config, not with
                // text typed earlier in this session. A preset index shows that preset's value
                // string.
                action = getConfig().action;
            } else if (itemAction >= 0) {
                action = this.actionValues.get(itemAction);
            } else {
                action = "";
            }

            this.customActionField.setText(action);
        } else if (item == this.intentTypeField) {
            // Changing the target type swaps the flag list. The selection is cleared because the
            // old indices point into the other list.
            CharSequence[] entryList = getIntentType() == 1
                    ? (CharSequence[]) this.flagNamesBit1
                    : (CharSequence[]) this.flagNamesBit2;
            this.flagField.entries = entryList;
            this.flagField.setSelected(null);
            this.flagField.setSelected(null);
        }
    }
}
