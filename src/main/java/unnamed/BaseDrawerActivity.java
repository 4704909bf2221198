/*
 * Base drawer activity that styles the action bar and drawer header and can place a recommendation
 * panel in the drawer footer. onCreate applies the theme before the superclass creates the window.
 * SetSupportActionBar then colours the header and sets the app title with a contrasting text tint.
 * It also sizes the header on older API levels and, when ads are allowed and the app has been used
 * often enough, commits the panel fragment. The drawer open and close callbacks then show or hide
 * that panel's root view.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Random;

public abstract class BaseDrawerActivity extends AppDrawerWindow {
    /**
     * Stays null until the panel fragment is committed, and its rootView may still be null before
     * the fragment's view exists, hence the double checks in the drawer callbacks.
     */
    public RecommendPanelFragment houseAdFragment;

    @Override
    public void OnLeftDrawerClosed(View drawerView) {
        super.OnLeftDrawerClosed(drawerView);

        if (houseAdFragment != null && houseAdFragment.rootView != null)
            houseAdFragment.rootView.setVisibility(View.GONE);
    }

    @Override
    public void OnLeftDrawerOpened(View drawerView) {
        super.OnLeftDrawerOpened(drawerView);

        if (houseAdFragment != null && houseAdFragment.rootView != null)
            houseAdFragment.rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void SetSupportActionBar(int id) {
        SetSupportActionBar(id, false, 0);

        ActionBar ab = getSupportActionBar();

        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        int statusBarColor = StatusBarColors.getStatusBarColor(this);

        if (null != drawerLayout) {
            drawerLayout.setStatusBarBackgroundColor(statusBarColor);
        }

        int bgColor;

        // With system colours enabled, the header takes the theme's action bar background
        // attribute and falls back to the primary colour; otherwise it uses the accent colour.
        if (PrefWnd.isSysColorsEnabled(this)) {
            bgColor = ThemeAttrs2.resolveAttr(this, R.attr.gabActionBarBackground, ColorUtilsHelper.primaryColor(this));
        } else {
            bgColor = ColorUtilsHelper.accentColor(this);
        }

        Random random = CoreApp.random;
        String title = ((CoreApp) BaseApp.getInstance()).getDisplayName();
        TextView titleView;
        ColorStateList darkTextTint;
        ColorStateList lightTextTint;

        if (null != headerView) {
            headerView.removeAllViews();
            if (null != title) {
                getLayoutInflater().inflate(R.layout.apdw_drawer_header_title, headerView, true);
                titleView = ViewFinder.findView(headerView, R.id.apdw_header_title);
                titleView.setText(title);

                boolean isDarkBg = ColorUtilsHelper.isDarkColor(bgColor);
                darkTextTint = ThemeAttrs2.resolveColorStateList(this, android.R.attr.textColorPrimary);
                lightTextTint = ThemeAttrs2.resolveColorStateList(this, android.R.attr.textColorPrimaryInverse);

                // When the theme's primary text colour is not dark, the primary and inverse lists
                // trade places so that darkTextTint holds the inverse one. If either attribute is
                // missing, plain white and black lists are used instead.
                if (null != darkTextTint && null != lightTextTint) {
                    if (!ColorUtilsHelper.isDarkColor(darkTextTint.getDefaultColor())) {
                        ColorStateList swap = lightTextTint;
                        lightTextTint = darkTextTint;
                        darkTextTint = swap;
                    }
                } else {
                    lightTextTint = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.bl_material_white_1000));
                    darkTextTint = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.bl_material_black_1000));
                }

                // Light text goes on a dark header and dark text on a light one.
                if (isDarkBg) {
                    titleView.setTextColor(lightTextTint);
                } else {
                    titleView.setTextColor(darkTextTint);
                }
            }

            headerView.setBackgroundColor(bgColor);
            // Elevation is added only when the header colour is not fully transparent.
            if (Color.alpha(bgColor) > 0) {
                ViewCompat.setElevation(headerView, DisplayUtils.dpToPx(1));
            }

            // On API 28 and below, the header height is set to the action bar height, plus the
            // status bar height when the status bar is inset. The parameters are changed in place
            // and take effect through requestLayout below.
            if (Build.VERSION.SDK_INT <= 28) {
                ViewGroup.LayoutParams lp = headerView.getLayoutParams();

                lp.height = ActionBarHelper.getActionBarHeight(this);
                if (SystemBars.shouldInsetStatusBar(this)) {
                    lp.height += SystemBars.getStatusBarHeight(this);
                }
            }

            headerView.setVisibility(View.VISIBLE);
            headerView.requestLayout();
        }

        // Nothing further is set up unless the drawer-ad resource flag is true and ads may be
        // shown.
        if (!getResources().getBoolean(R.bool.show_house_ad_on_drawer) || !AdVisibilityController.shouldShowAds(this))
            return;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int useCount = sharedPreferences.getInt("app_use_count", 0);

        // The panel appears only once the stored use count reaches 10; a missing count reads as 0.
        if (useCount >= 10) {
            View frame = fixedFooter;
            frame.setVisibility(View.VISIBLE);
            int id1 = frame.getId();
            RecommendPanelFragment recommendPanelFragment = new RecommendPanelFragment();
            Bundle bundle = new Bundle();

            bundle.putString("src", "DrawerAd");
            bundle.putString("app", "aProfiles");
            bundle.putInt("bgi", 0);
            bundle.putInt("bgc", 0x616161);
            recommendPanelFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // The fragment replaces whatever occupies the footer frame, and the reference is kept
            // for the drawer callbacks.
            transaction.replace(id1, recommendPanelFragment, null);
            AppHelpers.commitSafely(this, transaction);
            houseAdFragment = recommendPanelFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so that views created during creation
        // use it.
        setTheme(FragmentHelper.getThemeRes(this));
        SystemBars.setStatusBarColor(this, 0);
        super.onCreate(savedInstanceState);

        AnalyticsTracker.track(this, "/Top");
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // The app title is reapplied every time fragments resume.
        AppBaseWnd.applyAppTitle(this);
    }

    @Override
    public final void finish() {
        super.finish();
    }


}
