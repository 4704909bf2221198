/*
 * Configuration window for a last activated profile 1x1 widget, editing the background, icon and
 * text colours and a flag of one widget's WidgetSettings. onCreate reads the widget id and
 * finishes at once if none was passed. Otherwise it loads the settings from the
 * "widget_last_activated_profile" JsonPrefs, binds the preview views and controls, draws the
 * preview, and sets RESULT_OK. Colour buttons open picker dialogs whose tags route the chosen
 * colour in onColorPicked. There and in the switch handler, refreshColorButtons then updatePreview
 * redraw the controls and preview. onPause saves the settings and posts a WidgetUpdateTask to
 * redraw the real widget.
 */
package com.lorsaza.gphone.ap.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.blColorBtn;

import unnamed.AdVisibilityController;
import unnamed.BaseApp;
import unnamed.BaseComponent;
import unnamed.CacheRegistry;
import unnamed.ColorPickerDialogFragment;
import unnamed.ColorUtilsHelper;
import unnamed.MainThreadScheduler;
import unnamed.NativeAdHolder;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.WidgetSettings;
import unnamed.WidgetUpdateTask;
import unnamed.JsonPrefs;

public class LastActivatedProfile1x1WidgetConfWnd
        extends BaseComponent implements ColorPickerDialogFragment.ColorPickedListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    public ImageView bgImage;
    public blColorBtn bgColorBtn;
    public ImageView checkImage;
    /**
     * Settings for appWidgetId; stays null when onCreate finishes early for a missing id.
     */
    public WidgetSettings prefs;
    /**
     * Last activated profile at creation, or null when none has been activated.
     */
    public Profile2 profile;

    public ImageView iconImage;
    public blColorBtn iconColorBtn;
    public TextView titleText;
    public blColorBtn textColorBtn;
    public SwitchCompat showSwitch;
    /**
     * INVALID_APPWIDGET_ID until read from the launch intent; every other step depends on it being
     * valid.
     */
    public int appWidgetId;

    @Override
    public final NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public final void onCheckedChanged(CompoundButton What, boolean IsChecked) {

        if
        (IsWndInvalid()) {
            return;
        }

        int id = What.getId();
        if (id == R.id.text_show) {
            if
            (prefs.showBorder != IsChecked) {
                prefs.showBorder = IsChecked;
                refreshColorButtons();
                updatePreview();
            }
        }
    }

    @Override
    public void onClick(View What) {
        if (IsWndInvalid()) {
            return;
        }
        int id = What.getId();
        if
        (id == R.id.bg_color) {
            // Each picker tag must match one tested in onColorPicked, or the chosen colour is
            // ignored.
            ColorPickerDialogFragment.showColorDialog(this, "bgc_picker", prefs.backgroundColor, true);
        } else if
        (id == R.id.icon_color) {
            ColorPickerDialogFragment.showColorDialog(this, "icc_picker", prefs.iconColor, true);
        } else if
        (id == R.id.text_color) {
            ColorPickerDialogFragment.showColorDialog(this, "txc_picker", prefs.textColor, true);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        Intent intent;
        intent = getIntent();
        if (intent != null) {
            appWidgetId = intent.getIntExtra("appWidgetId", appWidgetId);
        }

        setContentView(R.layout.widget_last_activated_profile1x1_conf_wnd);

        // Without a widget id there is nothing to configure, so the window closes before any
        // settings are loaded.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        SetSupportActionBar(R.id.toolbar_top);

        // Settings for this widget id are kept inside the shared "widget_last_activated_profile"
        // JsonPrefs.
        prefs = new WidgetSettings(
                this,
                CacheRegistry.getOrCreate(this, "jpref", "widget_last_activated_profile"),
                appWidgetId);

        CoreApp instance = (CoreApp) BaseApp.getInstance();
        profile = ProfileManager.getLastActivatedProfile(instance);

        iconImage = (ImageView) getView(R.id.icon);

        checkImage = (ImageView) getView(R.id.chk);

        bgImage = (ImageView) getView(R.id.bg);

        titleText = (TextView) getView(R.id.title);

        bgColorBtn = (blColorBtn) getView(R.id.bg_color);
        bgColorBtn.setup();
        bgColorBtn.setOnClickListener(this);

        iconColorBtn = (blColorBtn) getView(R.id.icon_color);
        iconColorBtn.setup();
        iconColorBtn.setOnClickListener(this);

        textColorBtn = (blColorBtn) getView(R.id.text_color);
        textColorBtn.setup();
        textColorBtn.setOnClickListener(this);

        showSwitch = (SwitchCompat) getView(R.id.text_show);
        showSwitch.setOnCheckedChangeListener(this);

        refreshColorButtons();

        updatePreview();

        Intent intent2 = new Intent();
        intent2.putExtra("appWidgetId", appWidgetId);
        // A configuration activity must return RESULT_OK with the widget id for the host to keep
        // the widget; setting it here also covers leaving with back.
        setResult(RESULT_OK, intent2);
    }

    @Override
    public final void onPause() {
        // The guard matters because prefs is null when onCreate finished early. Settings are saved
        // on every pause, not only when leaving.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            JsonPrefs jsonPrefs = CacheRegistry.getOrCreate(this, "jpref", "widget_last_activated_profile");
            JsonPrefs.Editor editor = jsonPrefs.new Editor();
            prefs.save(editor);
            editor.apply();
            AppWidgetManager instance2 = AppWidgetManager.getInstance(this);
            int appWidgetId = this.appWidgetId;
            Context applicationContext = getApplicationContext();
            // Uses the application context, since the posted task can run after this activity is
            // gone.
            WidgetUpdateTask task =
                    new WidgetUpdateTask(applicationContext, instance2, appWidgetId);
            MainThreadScheduler.MAIN.post(task);
        }
        super.onPause();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        // Shows the ad only on the first fragment resume, not on every return to this window.
        if (GetResumeFragmentsCalledCount() == 1) {
            showAd("/Ad/Widget/LastActivatedProfile1x1Config");
        }
    }

    @Override
    public final void onColorPicked(ColorPickerDialogFragment What, int color) {

        String tag = What.getTag();
        if ("bgc_picker".equals(tag)) {
            prefs.backgroundColor = color;
        } else if
        ("icc_picker".equals(tag)) {
            prefs.iconColor = color;
        } else {
            if
            ("txc_picker".equals(tag)) {
                prefs.textColor = color;
            } else {
                // An unknown tag changes nothing and skips the redraw.
                return;
            }
        }

        refreshColorButtons();
        updatePreview();
    }

    public final void refreshColorButtons() {
        bgColorBtn.setColor(prefs.backgroundColor);
        iconColorBtn.setColor(prefs.iconColor);
        textColorBtn.setColor(prefs.textColor);
        // The text colour only matters while the title is shown, so its button follows showBorder.
        textColorBtn.setEnabled(prefs.showBorder);
        showSwitch.setChecked(prefs.showBorder);
    }

    public final void updatePreview() {
        if
        (profile != null) {
            iconImage.setImageResource(profile.icon);
            titleText.setText(profile.name);
        } else {
            iconImage.setImageResource(R.drawable.ic_action_exclamation);
            titleText.setText(R.string.not_specified);
        }

        titleText.setTextColor(prefs.textColor);

        // Colour alpha and tint are applied separately: for a background of 0x80FF0000 the image
        // alpha is 128, while the colour filter gets the colour from withAlphaFraction(bgColor,
        // 1.0f).
        int bgColor = prefs.backgroundColor;
        bgImage.setImageAlpha(Color.alpha(bgColor));
        bgImage.setColorFilter(ColorUtilsHelper.withAlphaFraction(bgColor, 1.0f));

        int iconColor = prefs.iconColor;
        iconImage.setImageAlpha(Color.alpha(iconColor));
        iconImage.setColorFilter(ColorUtilsHelper.withAlphaFraction(iconColor, 1.0f));

        // The check mark is tinted with the background colour.
        checkImage.setColorFilter(ColorUtilsHelper.withAlphaFraction(bgColor, 1.0f));

        // The title shows only while showBorder is set.
        titleText.setVisibility(
                prefs.showBorder
                        ? View.VISIBLE
                        : View.GONE);
    }

    @Override
    public final String getAdUnitId() {
        return "/Widget/LastActivatedProfile1x1Config";
    }
}
