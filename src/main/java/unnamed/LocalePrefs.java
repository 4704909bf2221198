package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorsaza.gphone.ap.main.MainWnd;

public final class LocalePrefs extends ChoiceDialogPref {
    public static final String[] LOCALES;

    static {
        // pt_BR and zh_CN are listed in language_REGION form alongside their bare language codes.
        String[] arr = new String[]{
                "", "cs", "de",
                "en", "es", "fr",
                "it", "iw", "ja",
                "pl", "pt", "pt_BR",
                "ru", "sk", "sv",
                "th", "vi", "zh",
                "zh_CN"};

        LOCALES = arr;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public final void setLocaleOverride(Context c, String locale) {
        // setLocaleOverride and getLocaleLabel must use the same file name and key, or the saved
        // choice is never read back.
        SharedPreferences.Editor edit = c.getSharedPreferences("MyLocalePicker", 0)
                .edit();
        edit.putString("locale", locale);
        // The edit is finished by PrefsEditorUtil.applyEdits, which is why the lint warning is
        // suppressed.
        PrefsEditorUtil.applyEdits(edit);
    }

    @Override
    public final void resetLocale(Context context) {
        Intent i = new Intent(context, MainWnd.class);
        // CLEAR_TOP finishes any activities above an existing MainWnd, so the restart drops screens
        // created before the locale change.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    @Override
    public final String getLocaleLabel(Context c) {
        return c.getSharedPreferences("MyLocalePicker", 0).getString("locale", "");

    }
}
