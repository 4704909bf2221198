/*
 * Builds and edits a notification action's settings: onCreateView chooses one of two field
 * layouts, onActivityCreated copies the host's NotificationRule into those fields, and saveConfig
 * writes the field values back through NotificationRule.init. When DeviceInfoUtils.targetsAndroid8
 * is true, the layout offers a channel type list and a link to that channel's notification
 * settings. Otherwise it offers priority, heads-up, sensitive and, if the device has an LED, light
 * color. isPersistent is set in onCreateView and read later, so onCreateView must run before
 * onActivityCreated and saveConfig. Fields of the unused layout stay null. The icon and color
 * pickers report back through onIconSelected and onColorPicked.
 */
package unnamed;

import android.app.Notification;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Arrays;
import java.util.Locale;

public final class ChannelSettingsFragment extends BaseCondFrg implements 
		ListItemHolder.OnItemClickListener, 
		ListItemHolder.ItemActionListener, PickIconDialog.OnIconSelectedListener, ColorPickerDialogFragment.ColorPickedListener {
	public static final int DEFAULT_MODE = 0;

	public GroupViewBase titleField;
	public NegateCondEditor sensitiveField;
	public NegateCondEditor headsUpField;
	public TextBlockEditor contentField;
	public SingleChoicePref typeField;
	public IconFieldView iconField;
	public SingleChoicePref priorityField;
	public ColorPreferenceRow lightField;
	/**
	 * Rule taken from the host ConfigActionWnd; it is read when the fields are filled and
	 * overwritten as a whole by saveConfig.
	 */
	public NotificationRule settings;
	public NegateCondEditor persistentField;
	public RiconCircleField backgroundField;
	public LifecycleGroupView addlSettingsField;

	/**
	 * Holds the chosen icon resource id, not a color: it is seeded from settings.icon and replaced
	 * in onIconSelected.
	 */
	public int currentColor;
	/**
	 * True when the channel-type layout was built; it picks the branch in onActivityCreated and
	 * saveConfig.
	 */
	public boolean isPersistent;

	@Override
	public void onActivityCreated(Bundle icicle) {
		super.onActivityCreated(icicle);

		FragmentActivity context = getActivity();

		ConfigActionWnd configWnd = (ConfigActionWnd) context;
		// These casts throw ClassCastException unless the host is a ConfigActionWnd whose action
		// is a NotificationRule.
		settings = (NotificationRule) configWnd.action;

		currentColor = settings.icon;
		iconField.iconResId = currentColor;
		iconField.iconView.setImageResource(currentColor);
		if (null != backgroundField) {
			backgroundField.iconView.setImageResource(currentColor);
			// The rule's badgeCount field supplies the background color; it passes through
			// withAlphaFraction with 1.0 and then tints bgView.
			backgroundField.color = ColorUtilsHelper.withAlphaFraction(settings.badgeCount, 1.0F);
			backgroundField.bgView.setColorFilter(backgroundField.color);
		}

		titleField.setText(settings.title);
		contentField.setTextInternal(settings.summary);
		// persistentField is created in both layouts, so it is filled without a branch or null
		// check.
		persistentField.setCheckedState(settings.persistent);
		if (!isPersistent) {
			// Maps the stored priority to a list index: 2 gives index 1, -2 gives index 2, and any
			// other value, e.g. 0 or 1, gives index 0.
			priorityField.setSelectedIndex(settings.priority == 2 ? 1 : (settings.priority == -2 ? 2 : 0)); // 0 - default, 1 - top, 2 - bottom
			if (null != headsUpField) {
				headsUpField.setCheckedState(settings.headsUp);
				// Heads-up is editable only for PRIORITY_MAX (2), which is list index 1;
				// onItemAction keeps this in step when the choice changes.
				headsUpField.setItemEnabled(settings.priority == Notification.PRIORITY_MAX);
			}
			if (null != sensitiveField) {
				sensitiveField.setCheckedState(settings.sensitive);
			}
			if (null != lightField) {
				lightField.color = settings.ledColor;
				lightField.colorButton.setColor(lightField.color);
			}
		} else {
			// The position found in the channel id array is also the position in typeField,
			// because its entries were built from the same array.
			int selectedIndex = Arrays.binarySearch(
					NotificationHelper2.getActionChannelIds(context), settings.channelId);
			// A negative search result means the id was not found, so the first channel is
			// selected instead.
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			typeField.setSelectedIndex(selectedIndex);
		}
	}

	@Override
	public void saveConfig() {
		FragmentActivity context = getActivity();

		if (isPersistent) {
			String[] channelIds = NotificationHelper2.getActionChannelIds(context);
			int channelIndex = typeField.selectedIndex;
			// Only indices 0 to 9 are used, matching the ten entries built in onCreateView; any
			// other value, such as -1, falls back to the first channel.
			String channelId = 0 <= channelIndex && channelIndex < 10 ? channelIds[channelIndex] : channelIds[0];
			// In this layout, priority is passed as 0, heads-up and sensitive as false, and the
			// light color as a fixed constant; without a background field the primary color from
			// ColorUtilsHelper is used.
			settings.init(iconField.iconResId, null != backgroundField ? backgroundField.color :
					ColorUtilsHelper.primaryColor(context), 0,
					persistentField.switchView.isChecked(), false, false,
					titleField.getText().toString(), contentField.text, -16777216, channelId);
		} else {
			int priorityIndex = priorityField.selectedIndex;
			CoreApp app = (CoreApp) BaseApp.getInstance();
			// Index 1 maps to PRIORITY_MAX, 2 to PRIORITY_MIN and anything else to
			// PRIORITY_DEFAULT, the reverse of the onActivityCreated mapping; this branch always
			// uses action channel 0.
			settings.init(iconField.iconResId, null != backgroundField ? backgroundField.color :
					ColorUtilsHelper.primaryColor(context),
					priorityIndex == 1 ? (Notification.PRIORITY_MAX) :
						(priorityIndex == 2 ? (Notification.PRIORITY_MIN) : (Notification.PRIORITY_DEFAULT)),
					persistentField.switchView.isChecked(),
					null != headsUpField && headsUpField.switchView.isChecked(),
					null != sensitiveField && sensitiveField.switchView.isChecked(),
					titleField.getText().toString(), contentField.text,
					null != lightField ? lightField.color : -16777216,
					NotificationHelper2.NotificationChannels.getActionChannel(app, 0));
		}
	}

	@Override
	public void onItemDismiss(ListItemHolder field) {}

	@Override
	public void onItemAction(ListItemHolder field, int which) {
		// Index 1 (top, saved as PRIORITY_MAX) is the only choice that enables heads-up. In the
		// channel layout headsUpField is null, so typeField changes do nothing here.
		if (null != headsUpField) {
			headsUpField.setItemEnabled(1 == which);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle icicle) {
		FragmentActivity context = requireActivity();
		LifecycleOwner owner = getViewLifecycleOwner();
		RootLayout itemsHolder = new RootLayout(context);

		// Fields receive itemsHolder in their constructors; only the divider and the header view
		// are added explicitly.
		titleField = new GroupViewBase(context, owner, itemsHolder);
		titleField.setTitle(getString(R.string.fld_title_title));

		contentField = new TextBlockEditor(context, owner, itemsHolder);
		contentField.setTitle(getString(R.string.fld_content_title));
		contentField.isSpecial = true;

		iconField = new IconFieldView(context, owner, itemsHolder);
		iconField.setTitle(getString(R.string.fld_icon_title));
		iconField.setClickListener(this);
		iconField.showTopDivider();

		backgroundField = new RiconCircleField(context, owner, itemsHolder);
		backgroundField.setTitle(getString(R.string.fld_background_title));
		backgroundField.setClickListener(this);

		itemsHolder.addView(LayoutInflater.from(context).inflate(R.layout.field_divider, itemsHolder, false));

		// The assignment inside the condition records the layout choice that onActivityCreated and
		// saveConfig later branch on.
		if ((isPersistent = DeviceInfoUtils.targetsAndroid8(context))) {
			persistentField = new NegateCondEditor(context, owner, itemsHolder);
			persistentField.setTitle(getString(R.string.fld_persistent_title));

			// This header groups the priority, heads-up and light titles above the channel type
			// list.
			View headerView = LayoutInflater.from(context).inflate(R.layout.field_section_text_view,
					itemsHolder, false);

			TextView titleTv = (TextView) ViewFinder.findView(headerView, R.id.text);
			TextView summaryTv = (TextView) ViewFinder.findView(headerView, R.id.summary);
			ViewFinder.findView(headerView, R.id.top_divider).setVisibility(View.VISIBLE);
			itemsHolder.addView(headerView);
			AppLocale.getCurrentLocale();
			titleTv.setText(getString(R.string.fld_priority_title) + "/" +
					getString(R.string.fld_heads_up_title) + "/" +
					getString(R.string.fld_light_title));

			typeField = new SingleChoicePref(context, owner, itemsHolder);
			typeField.setTitle(getString(R.string.type));

			// Ten titles are built, so getActionChannelIds must return at least ten ids or this
			// loop throws ArrayIndexOutOfBoundsException.
			String[] channelIds = NotificationHelper2.getActionChannelIds(context);
			String[] choices = new String[10];
			for (int i = 0; i < 10; ++i) {
				choices[i] = NotificationHelper2.getChannelTitle(context, channelIds[i]);
			}
			typeField.setEntries(choices);
			typeField.itemActionListener = this;

			addlSettingsField = new LifecycleGroupView(context, owner, itemsHolder);
			addlSettingsField.setTitle(getString(R.string.bl_addl_settings));
			addlSettingsField.setClickListener(this);
		} else {
			// The light row is created only when an LED is reported; otherwise lightField stays
			// null, and every later use checks for that.
			if (LedNotificationChecker.isLedAvailable(context)) {
				lightField = new ColorPreferenceRow(context, owner, itemsHolder);
				lightField.setTitle(getString(R.string.fld_light_title));
				lightField.setSummary(getString(R.string.fld_noty_light_desc));
				lightField.setClickListener(this);
			}

			priorityField = new SingleChoicePref(context, owner, itemsHolder);
			priorityField.setTitle(getString(R.string.fld_priority_title));
			// Entry order fixes the index mapping used in onActivityCreated, saveConfig and
			// onItemAction: default, top, bottom.
			final String[] mPriorityChoices = new String[3];
			Locale locale = AppLocale.getCurrentLocale();
			mPriorityChoices[0] = context.getString(R.string.noty_default);
			mPriorityChoices[1] = context.getString(R.string.noty_top) + " - " +
					context.getString(R.string.noty_top_desc).toLowerCase(locale);
			mPriorityChoices[2] = context.getString(R.string.noty_bottom) + " - " +
					context.getString(R.string.noty_bottom_desc).toLowerCase(locale);
			priorityField.setEntries(mPriorityChoices);
			priorityField.itemActionListener = this;

			headsUpField = new NegateCondEditor(context, owner, itemsHolder);
			headsUpField.setTitle(getString(R.string.fld_heads_up_title));

			sensitiveField = new NegateCondEditor(context, owner, itemsHolder);
			sensitiveField.setTitle(getString(R.string.fld_sensitive_title));

			persistentField = new NegateCondEditor(context, owner, itemsHolder);
			persistentField.setTitle(getString(R.string.fld_persistent_title));
		}

		return itemsHolder;
	}

	@Override
	public void onItemClick2(ListItemHolder field) {
		FragmentActivity context = getActivity();
		// Returns early once the fragment is no longer attached to an activity.
		if (null == context) {
			return;
		}

		if (null == field) {
			return;
		}

		if (field == iconField) {
			PickIconDialog.show(currentColor, this);
		} else if (field == backgroundField) {
			ColorPickerDialogFragment.showColorDialog(this, "dlg_bg_color_picker", backgroundField.color,
					false);
		} else if (field == lightField) {
			ColorPickerDialogFragment.showColorDialog(this, "dlg_led_color_picker", lightField.color,
					false);
		} else if (field == addlSettingsField) {
			// Uses the same bounded lookup as saveConfig, so it opens settings for the channel
			// currently selected in typeField, even before it is saved.
			int channelIndex = typeField.selectedIndex;
			String[] channelIds = NotificationHelper2.getActionChannelIds(context);
			String channelId = 0 <= channelIndex && channelIndex < 10 ? channelIds[channelIndex] : channelIds[0];
			NotificationHelper.startNotificationSettings(context, context, channelId, -1);
		}
	}

	@Override
	public void onIconSelected(int resId) {
		// A resId of 0 is ignored, which leaves the previous icon in place.
		if (0 == resId) {
			return;
		}
		currentColor = resId;
		iconField.iconResId = resId;
		iconField.iconView.setImageResource(resId);
		if (null != backgroundField) {
			backgroundField.iconView.setImageResource(resId);
		}
	}

	@Override
	public void onColorPicked(ColorPickerDialogFragment dialog, int color) {
		String tag = dialog.getTag();
		if ("dlg_bg_color_picker".equals(tag)) {
			if (null != backgroundField) {
				// For the background picker, -1 is replaced with the primary color; the LED picker
				// keeps the value exactly as given.
				if (-1 == color) {
					color = ColorUtilsHelper.primaryColor(getActivity());
				}
				backgroundField.color = color;
				backgroundField.bgView.setColorFilter(color);
			}
		} else if ("dlg_led_color_picker".equals(tag)) {
			if (null != lightField) {
				lightField.color = color;
				lightField.colorButton.setColor(color);
			}
		}
	}
}
