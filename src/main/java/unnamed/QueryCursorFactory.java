/*
 * Cursor factory whose behavior depends on kind. Kind 0 binds a SupportSQLiteQuery's arguments to
 * the compiled SQLiteQuery through a FrameworkSQLiteProgram wrapper and returns a plain
 * SQLiteCursor; any other kind hands all arguments to a CursorQuery. payload must match kind, or
 * the cast throws.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

public final class QueryCursorFactory implements SQLiteDatabase.CursorFactory {
    public final int kind;
    public final Object payload;

    public QueryCursorFactory(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver cursorDriver, String query,
                            SQLiteQuery cursorQuery) {
        switch (kind) {
            case 0: {
                SupportSQLiteQuery captured = (SupportSQLiteQuery) payload;
                // Binding happens before the cursor is built, so the arguments are in place when
                // the cursor runs the query.
                captured.bindTo(new FrameworkSQLiteProgram(cursorQuery));
                return new SQLiteCursor(cursorDriver, query, cursorQuery);
            }
            default: {
                CursorQuery captured = (CursorQuery) payload;
                return captured.query(db, cursorDriver, query, cursorQuery);
            }
        }
    }
}
