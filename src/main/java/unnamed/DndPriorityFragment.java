/*
 * Builds a Do Not Disturb priority editor as a vertical list of section headers, choice rows and
 * switch rows, and converts it to and from a bit mask of NotificationManager.Policy priority
 * categories plus separate source values. onCreateView reads the mask, the calls, messages and
 * conversations sources and the notification-blocking mode from the saved state or, when there is
 * none, from the arguments, and sets each row from them. onSaveInstanceState and buildMask turn
 * the current rows back into the same keys, so whatever they write is read back by the next
 * onCreateView. The notification-blocking mode is edited in EditDndBlockNotyWnd: onItemClick2
 * launches it with request code 100, and onFragmentResult takes the returned value and refreshes
 * the row summary.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.mode.ui.EditDndBlockNotyWnd;
import com.lorsaza.gphone.aprofile.R;

/**
 * Acts as the listener for its own rows: onItemAction receives value changes from the calls
 * choice, and onItemClick2 receives taps on the restrict-notifications row.
 */
public final class DndPriorityFragment extends BaseCondFrg
        implements ListItemHolder.ItemActionListener,
        ListItemHolder.OnItemClickListener {

    /**
     * Keys shared by the arguments bundle and the saved instance state. Each is built from this
     * class's name with a different suffix. KEY_MASK holds the priority-category bits.
     */
    public static final String KEY_MASK =
            StringUtils.concat(DndPriorityFragment.class.getName(), ".g");
    /**
     * Holds the calls source. The values 0, 1 and 2 select the first three entries of the calls
     * choice. The last entry, none, is not stored here; it is expressed by a cleared calls bit in
     * the mask.
     */
    public static final String KEY_CALLS_SOURCE =
            StringUtils.concat(DndPriorityFragment.class.getName(), ".c");
    /**
     * Holds the messages source, encoded the same way as the calls source.
     */
    public static final String KEY_MESSAGES_SOURCE =
            StringUtils.concat(DndPriorityFragment.class.getName(), ".m");
    /**
     * Holds the flag value that is passed to and returned by EditDndBlockNotyWnd.
     */
    public static final String KEY_BLOCK_NOTY =
            StringUtils.concat(DndPriorityFragment.class.getName(), ".s");
    /**
     * Holds the conversations source. The values 1 and 2 select the first two entries; any other
     * value selects the last.
     */
    public static final String KEY_CONVERSATIONS_SOURCE =
            StringUtils.concat(DndPriorityFragment.class.getName(), ".v");

    public SingleChoicePref callsChoice;
    /**
     * Built only on Android 10 or newer and null otherwise. The null checks in updateRestrictRow
     * and onItemClick2 depend on this.
     */
    public LifecycleGroupView restrictNotyRow;
    /**
     * A value of 0 shows the mute summary. A value for which hasAllFlags holds shows the hide
     * summary. Any other value shows the custom summary.
     */
    public int blockNotyMode;
    public SingleChoicePref messagesChoice;
    /**
     * Built only when targetsAndroid11 holds; otherwise it stays null.
     */
    public SingleChoicePref conversationsChoice;
    public NegateCondEditor remindersSwitch;
    public NegateCondEditor eventsSwitch;
    public NegateCondEditor alarmsSwitch;
    public NegateCondEditor repeatCallersSwitch;
    public NegateCondEditor mediaSoundsSwitch;
    public NegateCondEditor touchSoundsSwitch;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Falls back to the arguments when no instance state is given. With neither, every value
        // below reads as 0, which gives an empty mask.
        final BaseBundle b = null == savedInstanceState ? getArguments() : savedInstanceState;
        // A non-null bundle without these keys also yields 0, because getInt defaults to 0.
        final int mask = null == b ? 0 : b.getInt(KEY_MASK);
        final int callsFrom = null == b ? 0 : b.getInt(KEY_CALLS_SOURCE);
        final int messagesFrom = null == b ? 0 : b.getInt(KEY_MESSAGES_SOURCE);
        blockNotyMode = null == b ? 0 : b.getInt(KEY_BLOCK_NOTY);
        final int conVal = null == b ? 0 : b.getInt(KEY_CONVERSATIONS_SOURCE);

        final FragmentActivity activity = requireActivity();
        final var view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the list fills the parent's width and
        // wraps its content's height.
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        var infl = LayoutInflater.from(activity);
        final LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

        { // section view: Phone call
            var sectionRow = infl.inflate(R.layout.field_section_text_view, view, false);
            var titleTv = (TextView) ViewFinder.findView(sectionRow, R.id.text);
            var summaryTv = (TextView) ViewFinder.findView(sectionRow, R.id.summary);
            var topDivider = ViewFinder.findView(sectionRow, R.id.top_divider);
            topDivider.setVisibility(View.VISIBLE);
            view.addView(sectionRow);
            titleTv.setText(getString(R.string.fld_phone_call_title));
            topDivider.setVisibility(View.GONE);
        }

        // allow calls
        {
            callsChoice = new SingleChoicePref(activity, lifecycleOwner, view);
            callsChoice.setTitle(getString(R.string.allow_calls));
            callsChoice.setEntries(new CharSequence[]{
                    activity.getString(R.string.from_anyone),
                    activity.getString(R.string.from_contacts),
                    activity.getString(R.string.from_starred),
                    activity.getString(R.string.from_none)
            });
            callsChoice.itemActionListener = this;
            final int val;
            // The source is used only when the calls bit is set. For example, with the bit set and
            // callsFrom 2, the index is 2 (starred); with callsFrom 7, the index is 3. With the
            // bit cleared, the index is 3 whatever callsFrom holds.
            if (NotificationManager.Policy.PRIORITY_CATEGORY_CALLS == (mask & NotificationManager.Policy.PRIORITY_CATEGORY_CALLS)) {
                if (0 == callsFrom)
                    val = 0;
                else if (1 == callsFrom)
                    val = 1;
                else if (2 == callsFrom)
                    val = 2;
                else
                    val = 3;
            } else
                val = 3;
            callsChoice.setSelectedIndex(val);
        }

        // allow repeat callers
        {
            repeatCallersSwitch = new NegateCondEditor(activity, lifecycleOwner, view);
            repeatCallersSwitch.setTitle(getString(R.string.allow_repeat_callers));
            // The 15 is a format argument for the summary string.
            repeatCallersSwitch.setSummary(getString(R.string.repeat_callers_summary, 15));
            repeatCallersSwitch.setCheckedState(0 != (mask & NotificationManager.Policy.PRIORITY_CATEGORY_REPEAT_CALLERS));
        }

        { // section view: Notifications
            var sectionRow = infl.inflate(R.layout.field_section_text_view, view, false);
            var titleTv = (TextView) ViewFinder.findView(sectionRow, R.id.text);
            var summaryTv = (TextView) ViewFinder.findView(sectionRow, R.id.summary);
            ViewFinder.findView(sectionRow, R.id.top_divider).setVisibility(View.VISIBLE);
            view.addView(sectionRow);
            titleTv.setText(getString(R.string.bl_notifications));
        }

        // allow messages
        {
            messagesChoice = new SingleChoicePref(activity, lifecycleOwner, view);
            messagesChoice.setTitle(getString(R.string.allow_messages));
            messagesChoice.setEntries(new CharSequence[]{
                    activity.getString(R.string.from_anyone),
                    activity.getString(R.string.from_contacts),
                    activity.getString(R.string.from_starred),
                    activity.getString(R.string.from_none)
            });
            final int val;
            // Uses the same mapping as calls. A cleared messages bit always selects index 3.
            if (NotificationManager.Policy.PRIORITY_CATEGORY_MESSAGES == (mask & NotificationManager.Policy.PRIORITY_CATEGORY_MESSAGES)) {
                if (0 == messagesFrom)
                    val = 0;
                else if (1 == messagesFrom)
                    val = 1;
                else if (2 == messagesFrom)
                    val = 2;
                else
                    val = 3;
            } else
                val = 3;
            messagesChoice.setSelectedIndex(val);
        }

        // allow reminder
        {
            remindersSwitch = new NegateCondEditor(activity, lifecycleOwner, view);
            remindersSwitch.setTitle(getString(R.string.allow_reminders));
            remindersSwitch.setCheckedState(0 != (mask & NotificationManager.Policy.PRIORITY_CATEGORY_REMINDERS));
        }

        // allow events
        {
            eventsSwitch = new NegateCondEditor(activity, lifecycleOwner, view);
            eventsSwitch.setTitle(getString(R.string.allow_events));
            eventsSwitch.setCheckedState(0 != (mask & NotificationManager.Policy.PRIORITY_CATEGORY_EVENTS));
        }

        // Below Android 10 the row is not built, but blockNotyMode is still read here and written
        // back in onSaveInstanceState, so the value is kept.
        if (DeviceInfoUtils.isAndroid10OrNewer()) {
            // block notifications
            {
                restrictNotyRow = new LifecycleGroupView(activity, lifecycleOwner, view);
                restrictNotyRow.setTitle(getString(R.string.dnd_restrict_noty_title));
                restrictNotyRow.setClickListener(this);
                updateRestrictRow();
            }
        }

        if (DeviceInfoUtils.targetsAndroid11(activity)) {
            { // section view: Conversations
                var sectionRow = infl.inflate(R.layout.field_section_text_view, view, false);
                var titleTv = (TextView) ViewFinder.findView(sectionRow, R.id.text);
                var summaryTv = (TextView) ViewFinder.findView(sectionRow, R.id.summary);
                ViewFinder.findView(sectionRow, R.id.top_divider).setVisibility(View.VISIBLE);
                view.addView(sectionRow);
                titleTv.setText(getString(R.string.dnd_conversations_title));
            }

            // allow conversations
            {
                conversationsChoice = new SingleChoicePref(activity, lifecycleOwner, view);
                conversationsChoice.setTitle(getString(R.string.dnd_conversations_desc));
                conversationsChoice.setEntries(new CharSequence[]{
                        activity.getString(R.string.dnd_all_conversations),
                        activity.getString(R.string.dnd_important_conversations),
                        activity.getString(R.string.from_none)
                });
                final int val;
                // With the conversations bit set, conVal 1 selects index 0 and conVal 2 selects
                // index 1. Any other value, including the 0 read from an empty bundle, selects
                // index 2, as does a cleared bit.
                if (NotificationManager.Policy.PRIORITY_CATEGORY_CONVERSATIONS == (mask & NotificationManager.Policy.PRIORITY_CATEGORY_CONVERSATIONS)) {
                    if (1 == conVal)
                        val = 0;
                    else if (2 == conVal)
                        val = 1;
                    else
                        val = 2;
                } else
                    val = 2;
                conversationsChoice.setSelectedIndex(val);
            }
        }

        { // section view: Sounds
            var sectionRow = infl.inflate(R.layout.field_section_text_view, view, false);
            var titleTv = (TextView) ViewFinder.findView(sectionRow, R.id.text);
            var summaryTv = (TextView) ViewFinder.findView(sectionRow, R.id.summary);
            ViewFinder.findView(sectionRow, R.id.top_divider).setVisibility(View.VISIBLE);
            view.addView(sectionRow);
            titleTv.setText(getString(R.string.fld_sound_title));
        }

        // allow alarms
        {
            alarmsSwitch = new NegateCondEditor(activity, lifecycleOwner, view);
            alarmsSwitch.setTitle(getString(R.string.allow_alarms));
            alarmsSwitch.setCheckedState(0 != (mask & NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS));
        }

        // allow media
        {
            mediaSoundsSwitch = new NegateCondEditor(activity, lifecycleOwner, view);
            mediaSoundsSwitch.setTitle(getString(R.string.allow_media_sounds));
            mediaSoundsSwitch.setCheckedState(0 != (mask & NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA));
        }

        // allow touch sounds
        {
            touchSoundsSwitch = new NegateCondEditor(activity, lifecycleOwner, view);
            touchSoundsSwitch.setTitle(getString(R.string.allow_touch_sounds));
            touchSoundsSwitch.setCheckedState(0 != (mask & NotificationManager.Policy.PRIORITY_CATEGORY_SYSTEM));
        }
        // Calls the listener once by hand so that the repeat-callers switch's enabled state
        // matches the restored calls choice. This call must stay after repeatCallersSwitch is
        // created, because onItemAction uses it.
        onItemAction(callsChoice, callsChoice.selectedIndex);
        return view;
    }

    @Override
    public final void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // The request code must match the 100 passed to startActivityForResult in onItemClick2. A
        // cancelled result, or one without data, leaves blockNotyMode unchanged.
        if (100 == requestCode && DeviceInfoUtils.isAndroid10OrNewer() &&
                Activity.RESULT_OK == resultCode && null != data) {
            // If the extra is missing, 0 is taken, which shows the mute summary.
            blockNotyMode = data.getIntExtra(EditDndBlockNotyWnd.resultExtra, 0);
            updateRestrictRow();
        }
    }

    @Override
    public final void onItemAction(ListItemHolder item, int newValue) {
        // repeat callers only matter when calls are not allowed from anyone
        if (item == callsChoice)
            repeatCallersSwitch.setItemEnabled(0 != newValue);
    }

    @Override
    public final void onItemDismiss(ListItemHolder item) {
    }

    public final void updateRestrictRow() {
        // Does nothing until onCreateView has built the row, and nothing below Android 10.
        if (null != restrictNotyRow && DeviceInfoUtils.isAndroid10OrNewer()) {
            final int txtId;
            if (0 == blockNotyMode)
                txtId = R.string.dnd_restrict_noty_mute;
            else if (NotificationHelper.FlagChecker.hasAllFlags(blockNotyMode))
                txtId = R.string.dnd_restrict_noty_hide;
            else
                txtId = R.string.dnd_restrict_noty_custom;
            // Called both after building the row and after a result arrives, so the summary always
            // reflects the current blockNotyMode.
            restrictNotyRow.setSummary(getString(txtId));
        }
    }

    @Override
    public final void onItemClick2(ListItemHolder item) {
        // The null check comes first, so a tap never opens the editor when the row was not built.
        if (null != restrictNotyRow && item == restrictNotyRow &&
                DeviceInfoUtils.isAndroid10OrNewer()) {
            final Intent intent = new Intent(requireContext(), EditDndBlockNotyWnd.class);
            // Sends the current mode so the editor can start from it.
            intent.putExtra(EditDndBlockNotyWnd.resultExtra, blockNotyMode);
            startActivityForResult(intent, 100, null);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // buildMask returns 0 if the view was never built, because callsChoice is then null.
        outState.putInt(KEY_MASK, buildMask());
        final int callsFrom;
        // Index 0 (anyone) and index 3 (none) both save 0. onCreateView tells them apart by the
        // calls bit: index 3 left the bit cleared, so it reopens as 3, while index 0 set it and
        // reopens as 0.
        if (null != callsChoice) {
            if (1 == callsChoice.selectedIndex)
                callsFrom = 1;
            else if (2 == callsChoice.selectedIndex)
                callsFrom = 2;
            else
                callsFrom = 0;
        } else
            callsFrom = 0;
        // When callsChoice is null, 0 is stored here, and KEY_MASK was stored as 0 above as well.
        outState.putInt(KEY_CALLS_SOURCE, callsFrom);

        final int messagesFrom;
        // Uses the same encoding as the calls source; none is again expressed only by the mask
        // bit.
        if (null != messagesChoice) {
            if (1 == messagesChoice.selectedIndex)
                messagesFrom = 1;
            else if (2 == messagesChoice.selectedIndex)
                messagesFrom = 2;
            else
                messagesFrom = 0;
        } else
            messagesFrom = 0;
        outState.putInt(KEY_MESSAGES_SOURCE, messagesFrom);
        // Saved as it is, even when the restrict row does not exist.
        outState.putInt(KEY_BLOCK_NOTY, blockNotyMode);
        final int conVal;
        // Reverses the mapping in onCreateView: index 0 saves 1 and index 1 saves 2. Anything
        // else, including a missing row, saves 3, which reads back as the last entry.
        if (DeviceInfoUtils.targetsAndroid11(requireContext())) {
            if (null != conversationsChoice) {
                if (0 == conversationsChoice.selectedIndex)
                    conVal = 1;
                else if (1 == conversationsChoice.selectedIndex)
                    conVal = 2;
                else
                    conVal = 3;
            } else
                conVal = 3;
        } else
            conVal = 3;
        outState.putInt(KEY_CONVERSATIONS_SOURCE, conVal);
    }

    /**
     * Returns 0 when callsChoice is null, that is, before onCreateView has run. Once callsChoice
     * exists, the other rows are read without null checks, so this depends on onCreateView having
     * created all of them.
     */
    public final int buildMask() {
        if (null == callsChoice)
            return 0;
        int mask = 0;

        // calls
        {
            // Index 3 is none; any other index sets the calls bit. A plain assignment is enough
            // here because mask is still 0 at this point.
            if (3 != callsChoice.selectedIndex)
                mask = NotificationManager.Policy.PRIORITY_CATEGORY_CALLS;
        }

        // repeat callers
        {
            // Each switch adds its category bit only while its switch view is checked.
            if (repeatCallersSwitch.switchView.isChecked())
                mask |= NotificationManager.Policy.PRIORITY_CATEGORY_REPEAT_CALLERS;
        }

        // messages
        {
            // Index 3 is none; any other messages index sets the messages bit.
            if (3 != messagesChoice.selectedIndex)
                mask |= NotificationManager.Policy.PRIORITY_CATEGORY_MESSAGES;
        }

        // reminders
        {
            if (remindersSwitch.switchView.isChecked())
                mask |= NotificationManager.Policy.PRIORITY_CATEGORY_REMINDERS;
        }

        // events
        {
            if (eventsSwitch.switchView.isChecked())
                mask |= NotificationManager.Policy.PRIORITY_CATEGORY_EVENTS;
        }

        // alarms
        {
            if (alarmsSwitch.switchView.isChecked())
                mask |= NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS;
        }

        // media
        {
            if (mediaSoundsSwitch.switchView.isChecked())
                mask |= NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA;
        }

        // touch sounds
        {
            if (touchSoundsSwitch.switchView.isChecked())
                mask |= NotificationManager.Policy.PRIORITY_CATEGORY_SYSTEM;
        }
        // On Android 11 or newer, the conversations bit is always set here. Which conversations
        // get through is recorded separately under KEY_CONVERSATIONS_SOURCE in
        // onSaveInstanceState.
        if (DeviceInfoUtils.isAndroid11OrNewer())
            mask |= NotificationManager.Policy.PRIORITY_CATEGORY_CONVERSATIONS;
        return mask;
    }
}
