/*
 * Lets the user pick one stored profile from a spinner and hands back a pinned-shortcut result for
 * it. onCreate loads the profile list from the ProfileManager singleton, sets a cancelled result
 * and fills the spinner. When okay is clicked, onClick reads the selected position back from the
 * same list. It then builds an intent for OpenShortcutWnd carrying type 1 and the profile id,
 * paints a launcher-sized icon, and replaces the result. The activity finishes after every okay
 * click.
 */
package com.lorsaza.gphone.ap.shortcut;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.lorsaza.gphone.aprofile.R;

import java.util.List;

import unnamed.AppBaseWnd;
import unnamed.ColorUtilsHelper;
import unnamed.NativeAdHolder;
import unnamed.Profile2;
import unnamed.ProfileManager;

public final class AddProfileShortcutWnd extends AppBaseWnd implements View.OnClickListener {
    public Spinner profileSpinner;
    public List<Profile2> profiles;

    @Override
    public final NativeAdHolder CreateAdManager() {
        return null;
    }

    @Override
    public final String getAdUnitId() {
        return "/AddProfileShortcut";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okay) {
            Profile2 profile = null;
            if (null != profileSpinner) {
                int index = profileSpinner.getSelectedItemPosition();
                // This guards against Spinner.INVALID_POSITION (-1) and any out-of-range position;
                // with no match, profile stays null and the cancelled result from onCreate is
                // kept.
                if (index >= 0 && index < profiles.size()) {
                    profile = profiles.get(index);
                }
            }
            if (null != profile) {
                Intent intent = new Intent(this, OpenShortcutWnd.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // OpenShortcutWnd only acts on type 1 with a matching non-zero profile id, so
                // these two extras tie the shortcut back to its profile.
                intent.putExtra(OpenShortcutWnd.EXTRA_TYPE, 1);
                intent.putExtra(OpenShortcutWnd.EXTRA_PROFILE_ID, profile.id);
                int iconRsrc = profile.icon;
                int iconSize = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getLauncherLargeIconSize();
                Bitmap icon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                // For a 192 px launcher icon: defPadding 8, center 96, radius (192-16)/2-8 = 80,
                // leaving a 16 px margin around the circle.
                int defPadding = iconSize / 24;
                float center = (float) iconSize / 2.0f;
                float radius = (float) (iconSize - defPadding * 2) / 2.0f - defPadding;
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setColor(ColorUtilsHelper.primaryColor(this));
                canvas.drawCircle(center, center, radius, p);
                Drawable responsiveLogo = AppCompatResources.getDrawable(this, iconRsrc);
                if (null != responsiveLogo) {
                    // For 192 px, logoPadding = 8 + (int)(0.5 + 38.4) = 46, so the logo fills the
                    // 100 px square from 46 to 146, inside the circle.
                    int logoPadding = defPadding + (int) (0.5 + (float) iconSize / 5.0f);
                    responsiveLogo.setBounds(logoPadding, logoPadding, iconSize - logoPadding, iconSize - logoPadding);
                    responsiveLogo.draw(canvas);
                }
                // The shortcut id is the profile id as text, so shortcuts for the same profile
                // share one id.
                ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(this, Long.toString(profile.id));
                builder.setIcon(IconCompat.createWithBitmap(icon));
                builder.setShortLabel(profile.name);
                builder.setIntent(intent);
                builder.setAlwaysBadged();
                setResult(RESULT_OK, ShortcutManagerCompat.createShortcutResultIntent(this, builder.build()));
            }
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_profile_shortcut_wnd);
        SetSupportActionBar(R.id.toolbar_top);
        // Pre-setting cancelled means backing out, or clicking okay without a valid selection,
        // reports no shortcut.
        setResult(RESULT_CANCELED);
        getView(R.id.okay).setOnClickListener(this);
        profiles = ProfileManager.SingletonHolder.INSTANCE.getProfiles();
        // With no profiles the activity closes at once, still cancelled; profileSpinner then stays
        // null, which onClick checks.
        if (profiles.size() == 0) {
            finish();
            return;
        }
        ArrayAdapter<Profile2> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, profiles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileSpinner = (Spinner) getView(R.id.profile);
        profileSpinner.setAdapter(adapter);
        profileSpinner.setSelection(0);
    }
}
