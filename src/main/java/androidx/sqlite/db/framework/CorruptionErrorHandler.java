/*
 * Responds to a framework corruption report by making sure the shared DBRefHolder holds a
 * FrameworkSQLiteDatabase for the reported SQLiteDatabase, then passing strings to the static
 * Callback.蘠. A closed database gets only its own path passed. An open one has its pair list 觺
 * read and is then closed. A finally block then passes the second element of every pair, or the
 * main path when no list could be read.
 */
package androidx.sqlite.db.framework;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.IOException;
import java.util.List;

import unnamed.ObjectUtils;

public final class CorruptionErrorHandler implements DatabaseErrorHandler {

    public final SupportSQLiteOpenHelper.Callback callback;
    public final FrameworkSQLiteOpenHelper.DBRefHolder dbRef;

    public CorruptionErrorHandler(
            SupportSQLiteOpenHelper.Callback callback,
            FrameworkSQLiteOpenHelper.DBRefHolder holder) {
        this.callback = callback;
        this.dbRef = holder;
    }

    @Override
    public final void onCorruption(SQLiteDatabase dbObj) {
        FrameworkSQLiteOpenHelper.DBRefHolder holder = this.dbRef;
        FrameworkSQLiteDatabase dB = holder.蘠;
        // The cached wrapper is rebuilt when it is missing or its 欑 does not match dbObj, so every
        // later step acts on the database reported here.
        if (dB == null || !ObjectUtils.equals(dB.欑, dbObj)) {
            dB = new FrameworkSQLiteDatabase(dbObj);
            holder.蘠 = dB;
        }
        SQLiteDatabase sqLiteDatabase = dB.欑;
        boolean open = sqLiteDatabase.isOpen();
        SupportSQLiteOpenHelper.Callback callback = this.callback;
        // A closed database has no list to read and nothing to close, so only its path is passed
        // before returning.
        if (!open) {
            String path = sqLiteDatabase.getPath();
            if (path != null) {
                // getClass() throws NullPointerException when callback is null, before the static
                // call runs.
                callback.getClass();
                SupportSQLiteOpenHelper.Callback.蘠(path);
            }
            return;
        }
        List<Pair<String, String>> list = null;
        try {
            try {
                // If reading 觺 throws SQLiteException, list stays null and the finally block falls
                // back to the main path.
                list = dB.觺;
            } catch (SQLiteException unused) {
            }
            try {
                // close() may throw IOException without declaring it
                if (false) {
                    throw (IOException) null;
                }
                dB.close();
            } catch (IOException unused) {
            }
        } finally {
            // This block runs even when close() throws an unchecked exception, so the strings are
            // still passed on.
            if (list != null) {
                for (Pair<String, String> pair : list) {
                    String str = pair.second;
                    callback.getClass();
                    SupportSQLiteOpenHelper.Callback.蘠(str);
                }
            } else {
                String path2 = sqLiteDatabase.getPath();
                if (path2 != null) {
                    callback.getClass();
                    SupportSQLiteOpenHelper.Callback.蘠(path2);
                }
            }
        }
    }
}
