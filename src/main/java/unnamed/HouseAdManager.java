/*
 * Chooses a cross-promotion entry to show and opens its store page. pickAd fills the static ads
 * list once per process through addAd, which skips the running app's own package. It then scans
 * the list from a random start for an entry that the device's SDK supports and that is not
 * installed, caching each install check in the entry. The chosen entry's AdHandle is created once
 * and reused, so repeated picks of one entry return the same handle. openAdLink works on its own
 * and needs only a Context.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.aprofile.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * pick ad for show
 */
public final class HouseAdManager {
    public final Context context;
    /**
     * Shared by every instance and built on the first pickAd call; its entries keep their cached
     * install state and handles for the whole process.
     */
    public static ArrayList<HouseAd> ads;

    public HouseAdManager(FragmentActivity act) {
        context = act;
    }

    /**
     * Adds nothing when packageName is the caller's own package, so an app never promotes itself;
     * installed and handle start null so pickAd fills them lazily.
     */
    public static void addAd(ArrayList<HouseAd> ads, String pkgName, Context context,
                             String packageName, int minSdk, String name, int iconRes) {
        if (!pkgName.equals(packageName)) {
            HouseAd ad = new HouseAd();
            ad.packageName = packageName;
            ad.minSdk = minSdk;
            ad.name = name;
            ad.iconRes = iconRes;
            context.getString(R.string.bl_install);
            ad.installed = null;
            ad.handle = null;
            ads.add(ad);
        }
    }

    public static void openAdLink(Context context, String app, String cmp,
                                  String type, String packageName) {
        // Both sponsored and big_image open the more-apps page; any other type needs a package
        // name, and with a null one the call does nothing.
        if ("sponsored".equals(type)) {
            UrlOpener.openMoreApps(context);
        } else if ("big_image".equals(type)) {
            UrlOpener.openMoreApps(context);
        } else if (null != packageName) {
            try {
                // Encoding stops characters such as & or = in app or cmp from splitting the
                // referrer value; if encoding fails, the raw strings are used.
                app = URLEncoder.encode(app, "UTF-8");
                cmp = URLEncoder.encode(cmp, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D" +
                    app + "%26utm_medium%3D" + cmp + "%26utm_campaign%3DHouseNativeAd");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the call work from a context that is not an activity; with no app to
            // handle the store link, the exception is swallowed and nothing opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Equality follows the wrapped ad, so handles for ads with the same package are equal; a
     * handle whose ad is null equals only itself.
     */
    public static final class AdHandle {
        public final HouseAd ad;

        public AdHandle(HouseAd ad) {
            this.ad = ad;
        }

        @Override
        public boolean equals(Object another) {
            if (this == another) {
                return true;
            }
            if (null == another) {
                return false;
            }
            if (!(another instanceof AdHandle)) {
                return false;
            }
            AdHandle obj = (AdHandle) another;
            if ((null == ad) || (null == obj.ad)) {
                return false;
            }
            return obj.ad.equals(ad);
        }
    }

    /**
     * Two entries are equal when their packageName matches; installed stays null until pickAd
     * queries the package manager.
     */
    public static final class HouseAd {
        public String name;
        public String packageName;
        public int iconRes;
        public int minSdk;
        public Boolean installed;
        public AdHandle handle;

        @Override
        public boolean equals(Object another) {
            if (this == another) {
                return true;
            }
            if (null == another) {
                return false;
            }
            if (!(another instanceof HouseAd)) {
                return false;
            }
            HouseAd obj = (HouseAd) another;
            return obj.packageName.equals(packageName);
        }
    }

    public AdHandle pickAd() {
        if (null == ads) {
            ArrayList<HouseAd> ads = new ArrayList<>(7);
            String pkgName = context.getPackageName();
            addAd(ads, pkgName, context, "com.lorsaza.gphone.app2sd", 9,
                    "AppMgr III (Move apps to SD)", R.drawable.had_appmgr);
            addAd(ads, pkgName, context, "com.lorsaza.gphone.acc.free", 9,
                    "1Tap Cleaner (Cache/SD cleaner)", R.drawable.had_1tap_cleaner);
            addAd(ads, pkgName, context, "com.lorsaza.gphone.aprofile", 16,
                    "aProfiles - Auto tasks, schedule profiles", R.drawable.had_autoprofile);
            addAd(ads, pkgName, context, "com.lorsaza.gphone.aCompassPlus", 9,
                    "3D Compass+ (AR, map, more)", R.drawable.had_compass);
            addAd(ads, pkgName, context, "com.lorsaza.gphone.bfont", 9,
                    "Big Font (change font size)", R.drawable.had_bigfont);
            addAd(ads, pkgName, context, "com.lorsaza.gphone.uninstaller", 9,
                    "App Usage - Manage/Track Usage", R.drawable.had_appusage);
            addAd(ads, pkgName, context, "com.lorsaza.gphone.aCurrency", 9,
                    "aCurrency (exchange rate)", R.drawable.had_currency);
            HouseAdManager.ads = ads;
        }

        final ArrayList<HouseAd> ads = HouseAdManager.ads;
        final int adCnt = ads.size();
        // The list holds at least six entries, because addAd drops only the app's own package, so
        // beg is always in range. With six entries and Math.random() of 0.5, beg is 3 and the loop
        // visits 3, 4, 5, 0, 1, 2, stopping when it wraps back to 3.
        final int beg = (int) (Math.random() * ((double) adCnt));
        int check = beg;
        final int SDK_VER = Build.VERSION.SDK_INT;
        PackageManager pm = null;
        final String pkgName = context.getPackageName();
        do {
            HouseAd ad = ads.get(check);
            if (SDK_VER >= ad.minSdk && !pkgName.equals(ad.packageName)) {
                if (null == ad.installed) {
                    // The package manager is fetched only when some entry still lacks a cached
                    // install result.
                    if (null == pm) {
                        pm = context.getPackageManager();
                    }
                    try {
                        // getPackageInfo throws when the package is absent, which marks the entry
                        // not installed; the result stays cached for the rest of the process.
                        pm.getPackageInfo(ad.packageName, 0);
                        ad.installed = true;
                    } catch (Exception e) {
                        ad.installed = false;
                    }
                }
                if (!ad.installed) {
                    if (null == ad.handle) {
                        ad.handle = new AdHandle(ad);
                    }
                    return ad.handle;
                }
            }
            if (++check >= adCnt) {
                check = 0;
            }
        } while (check != beg);

        // Reached when every entry is installed or needs a newer SDK; the random start entry is
        // returned anyway, so pickAd never returns null.
        HouseAd ad = ads.get(beg);
        if (null == ad.handle) {
            ad.handle = new AdHandle(ad);
        }
        return ad.handle;
    }
}
