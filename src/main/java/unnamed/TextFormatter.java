/*
 * String helpers for display text: shortening with an ellipsis, joining up to three list items,
 * formatting byte sizes with unit labels, lowering a leading capital, and null-aware equality.
 * formatSize loads its unit labels from resources on first use and caches its DecimalFormat
 * objects in static fields. A nested LRU cache maps strings to a 64-bit polynomial hash.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.text.BidiFormatter;

import com.lorsaza.gphone.aprofile.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class TextFormatter {
    public static String byteShort;
    public static String kilobyteShort;
    public static String megabyteShort;
    public static String gigabyteShort;
    public static String terabyteShort;
    public static DecimalFormat oneDecimalFormat;
    public static String petabyteShort;
    public static DecimalFormat twoDecimalFormat;
    public static DecimalFormat wholeFormat;

    public static final class StringHashCache extends TrimmableLruCache {
        /**
         * One shared cache, constructed with 512.
         */
        public static final StringHashCache cache = new StringHashCache(512);

        public StringHashCache(int i) {
            super(i);
        }

        public static long hash(String str) {
            // Starts from a fixed seed and folds in each char as j = 31*j + c, wrapping on
            // overflow. An empty string returns 0 instead of the seed.
            long j = 1125899906842597L;
            int length = str.length();
            if (length <= 0) {
                return 0L;
            }
            for (int i = 0; i < length; i++) {
                j = (31 * j) + ((long) str.charAt(i));
            }
            return j;
        }

        @Override
        public final Object create(Object k) {
            // Builds an entry's value by hashing its key, which must be a String.
            return hash((String) k);
        }
    }

    public static String ellipsize(int i, String str) {
        if (str == null) {
            return "";
        }
        // A limit of 1 or less becomes 2, so at least one real character precedes the ellipsis. A
        // limit of 5 on "abcdefg" yields "abcd…", five characters in total.
        if (i <= 1) {
            i = 2;
        }
        if (str.length() <= i) {
            return str;
        }
        return str.substring(0, i - 1) + "…";
    }

    public static String joinLimited(List list) {
        // Lists with more than three entries are cut to their first three plus an ellipsis item,
        // so [a, b, c, d] gives "a, b, c, …". Shorter lists are joined whole.
        if (list.size() > 3) {
            ArrayList arrayList = new ArrayList(4);
            Iterator it = list.iterator();
            for (int i = 0; i < 3; i++) {
                arrayList.add((String) it.next());
            }
            arrayList.add("…");
            list = arrayList;
        }
        return TextUtils.join(", ", list);
    }

    public static String formatSize(long j, int i) {
        DecimalFormat decimalFormat;
        // A null byteShort marks the labels as not yet loaded from resources.
        if (byteShort == null) {
            Context instance = BaseApp.getInstance();
            byteShort = instance.getString(R.string.bl_byte_short);
            kilobyteShort = instance.getString(R.string.bl_kilobyte_short);
            megabyteShort = instance.getString(R.string.bl_megabyte_short);
            gigabyteShort = instance.getString(R.string.bl_gigabyte_short);
            terabyteShort = instance.getString(R.string.bl_terabyte_short);
            petabyteShort = instance.getString(R.string.bl_petabyte_short);
            instance.getString(R.string.bl_kilobyte_min);
            instance.getString(R.string.bl_megabyte_min);
            instance.getString(R.string.bl_gigabyte_min);
            instance.getString(R.string.bl_terabyte_min);
            instance.getString(R.string.bl_petabyte_min);
        }
        float f = (float) j;
        float f2 = (float) 1024;
        // On API 26 (O) and up, each unit step divides by 1000. Below that it divides by 1024.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            f2 = (float) 1000;
        }
        String str2;
        // While the value is at least one base, it is divided again and the next unit is taken, up
        // to petabytes. With base 1000, 1,500,000 bytes becomes 1500 and then 1.5 with the
        // megabyte label.
        if (f >= f2) {
            str2 = kilobyteShort;
            f /= f2;
            if (f >= f2) {
                str2 = megabyteShort;
                f /= f2;
                if (f >= f2) {
                    str2 = gigabyteShort;
                    f /= f2;
                    if (f >= f2) {
                        str2 = terabyteShort;
                        f /= f2;
                        if (f >= f2) {
                            str2 = petabyteShort;
                            f /= f2;
                        }
                    }
                }
            }
        } else {
            str2 = byteShort;
        }
        // A digits argument of 2 gives up to two fraction digits and 0 gives none. Any other value
        // gives one. "#" drops trailing zeros, so 1.50 prints as 1.5.
        if (i == 2) {
            if (twoDecimalFormat == null) {
                twoDecimalFormat = new DecimalFormat("0.##");
            }
            decimalFormat = twoDecimalFormat;
        } else if (i == 0) {
            if (wholeFormat == null) {
                wholeFormat = new DecimalFormat("0");
            }
            decimalFormat = wholeFormat;
        } else {
            if (oneDecimalFormat == null) {
                oneDecimalFormat = new DecimalFormat("0.#");
            }
            decimalFormat = oneDecimalFormat;
        }
        try {
            decimalFormat.setGroupingSize(3);
        } catch (Exception unused) {
        }
        String format = decimalFormat.format((double) f);
        if (str2 != null) {
            format = StringUtils.joinWith(format, " ", str2);
        }
        Locale currentLocale = AppLocale.getCurrentLocale();
        // Direction 1 is View.LAYOUT_DIRECTION_RTL. In that case the number and its unit are
        // wrapped to keep their order inside right-to-left text.
        if (TextUtils.getLayoutDirectionFromLocale(currentLocale) == 1) {
            // wrap the text for right-to-left layouts
            BidiFormatter formatter = BidiFormatter.getInstance(true);
            if (format != null) {
                format = formatter.unicodeWrap(format);
            }
        }
        return format;
    }

    public static String decapitalize(String str, Locale locale) {
        // Only a non-empty string whose first char is not lowercase is changed, so "Hello" becomes
        // "hello". Locales whose code starts with "de" return the string unchanged.
        if (!str.isEmpty() && !Character.isLowerCase(str.charAt(0))) {
            if (AppLocale.getLocaleCode(locale).startsWith("de")) {
                return str;
            }
            str = new StringBuilder().append(str.substring(0, 1).toLowerCase(locale))
                    .append(str.length() > 1 ? str.substring(1) : "").toString();
        }
        return str;
    }

    public static boolean equalsNullable(String str, String str2) {
        // Two nulls count as equal, and exactly one null counts as unequal. Otherwise
        // String.equals decides.
        if (str == null && str2 != null || str != null && str2 == null) {
            return false;
        }
        if (str == null && str2 == null) {
            return true;
        }
        return str.equals(str2);
    }
}
