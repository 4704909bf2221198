package com.lorsaza.gphone.ap.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.blColorBtn;

import java.util.Arrays;

import unnamed.AdVisibilityController;
import unnamed.BaseComponent;
import unnamed.CacheRegistry;
import unnamed.ColorPickerDialogFragment;
import unnamed.ColorUtilsHelper;
import unnamed.JsonPrefs;
import unnamed.NativeAdHolder;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.TaskRunner;
import unnamed.WidgetSettings;
import unnamed.WidgetSettingsPrefs;
import unnamed.QuickSwitchWidgetSpinnerListener;

/**
 * Configuration screen for the quick profile switch widget: its tap action, colours and title,
 * with a live preview. Settings are kept per widget id in the "widget_quick_profile_switch" prefs.
 */
public final class QuickProfileSwitch1x1WidgetConfWnd extends BaseComponent
        implements ColorPickerDialogFragment.ColorPickedListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    public WidgetSettingsPrefs settings;
    public int appWidgetId;
    public Profile2 profile;
    public ImageView bgImage;
    public ImageView iconImage;
    public ImageView checkImage;
    public TextView titleText;
    public blColorBtn bgColorBtn;
    public blColorBtn iconColorBtn;
    public blColorBtn textColorBtn;
    public SwitchCompat showSwitch;

    @Override
    public final NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public final String getAdUnitId() {
        return "/Widget/QuickProfileSwitch1x1Config";
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Intent intent = getIntent();
        appWidgetId = intent != null
                ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                : AppWidgetManager.INVALID_APPWIDGET_ID;
        setContentView(R.layout.widget_quick_profile_switch1x1_conf_wnd);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        SetSupportActionBar(R.id.toolbar_top);
        settings = new WidgetSettingsPrefs(this,
                CacheRegistry.getOrCreate(this, "jpref", "widget_quick_profile_switch"), appWidgetId);
        profile = ProfileManager.getLastActivatedProfile(this);

        iconImage = (ImageView) getView(R.id.icon);
        checkImage = (ImageView) getView(R.id.chk);
        bgImage = (ImageView) getView(R.id.bg);
        titleText = (TextView) getView(R.id.title);
        bgColorBtn = (blColorBtn) getView(R.id.bg_color);
        iconColorBtn = (blColorBtn) getView(R.id.icon_color);
        textColorBtn = (blColorBtn) getView(R.id.text_color);
        for (blColorBtn btn : new blColorBtn[] {bgColorBtn, iconColorBtn, textColorBtn}) {
            btn.setup();
            btn.setOnClickListener(this);
        }
        showSwitch = (SwitchCompat) getView(R.id.text_show);
        showSwitch.setOnCheckedChangeListener(this);

        // Labels and values are parallel arrays, as in the tile's configuration.
        final String[] labels = getResources().getStringArray(R.array.pref_tap_actions);
        final String[] values = getResources().getStringArray(R.array.pref_tap_action_values);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                Arrays.asList(labels));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = (Spinner) getView(R.id.tap_action);
        spinner.setAdapter(adapter);
        spinner.setSelection(Arrays.asList(values).indexOf(settings.tapAction));
        spinner.setOnItemSelectedListener(new QuickSwitchWidgetSpinnerListener(this, values));

        refreshColorButtons();
        updatePreview();
        // The widget host accepts the widget only with RESULT_OK and its id.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
    }

    @Override
    public final void onPause() {
        // Saved on each pause; the widget is then redrawn with the application context.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            final JsonPrefs prefs = CacheRegistry.getOrCreate(this, "jpref", "widget_quick_profile_switch");
            final JsonPrefs.Editor editor = prefs.new Editor();
            settings.save(editor);
            editor.putObject(settings.tapAction, WidgetSettings.prefKey(appWidgetId, "tat"));
            editor.apply();
            TaskRunner.post(new UpdateWidgetsTask(new int[] {appWidgetId}, getApplicationContext(),
                    AppWidgetManager.getInstance(this)));
        }
        super.onPause();
    }

    @Override
    public final void onCheckedChanged(CompoundButton What, boolean IsChecked) {
        if (!IsWndInvalid() && What.getId() == R.id.text_show && settings.showBorder != IsChecked) {
            settings.showBorder = IsChecked;
            refreshColorButtons();
            updatePreview();
        }
    }

    @Override
    public final void onClick(View What) {
        if (IsWndInvalid()) {
            return;
        }
        final int id = What.getId();
        if (id == R.id.bg_color) {
            ColorPickerDialogFragment.showColorDialog(this, "bgc_picker", settings.backgroundColor, true);
        } else if (id == R.id.icon_color) {
            ColorPickerDialogFragment.showColorDialog(this, "icc_picker", settings.iconColor, true);
        } else if (id == R.id.text_color) {
            ColorPickerDialogFragment.showColorDialog(this, "txc_picker", settings.textColor, true);
        }
    }

    @Override
    public final void onColorPicked(ColorPickerDialogFragment What, int color) {
        final String tag = What.getTag();
        if ("bgc_picker".equals(tag)) {
            settings.backgroundColor = color;
        } else if ("icc_picker".equals(tag)) {
            settings.iconColor = color;
        } else if ("txc_picker".equals(tag)) {
            settings.textColor = color;
        } else {
            return;
        }
        refreshColorButtons();
        updatePreview();
    }

    public final void refreshColorButtons() {
        bgColorBtn.setColor(settings.backgroundColor);
        iconColorBtn.setColor(settings.iconColor);
        textColorBtn.setColor(settings.textColor);
        textColorBtn.setEnabled(settings.showBorder);
        showSwitch.setChecked(settings.showBorder);
    }

    /** Draws the preview as the widget does: alpha by setImageAlpha, the rest as filter. */
    public final void updatePreview() {
        if (profile != null) {
            iconImage.setImageResource(profile.icon);
            titleText.setText(profile.name);
        } else {
            iconImage.setImageResource(R.drawable.ic_action_exclamation);
            titleText.setText(R.string.not_specified);
        }
        titleText.setTextColor(settings.textColor);
        bgImage.setImageAlpha(Color.alpha(settings.backgroundColor));
        bgImage.setColorFilter(ColorUtilsHelper.withAlphaFraction(settings.backgroundColor, 1.0f));
        iconImage.setImageAlpha(Color.alpha(settings.iconColor));
        iconImage.setColorFilter(ColorUtilsHelper.withAlphaFraction(settings.iconColor, 1.0f));
        checkImage.setColorFilter(ColorUtilsHelper.withAlphaFraction(settings.backgroundColor, 1.0f));
        titleText.setVisibility(settings.showBorder ? View.VISIBLE : View.GONE);
    }
}
