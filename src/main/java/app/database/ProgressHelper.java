/*
 * Records reading progress in two SQLite tables. startSession stores a start time per session key,
 * and markAsRead stores each date string once.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Reading progress: the reading sessions started and the devotional days read. */
public class ProgressHelper extends SQLiteOpenHelper {

    public ProgressHelper(Context context) {
        super(context, "progress.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sessions (session_key TEXT PRIMARY KEY, started INTEGER)");
        db.execSQL("CREATE TABLE read_days (day TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS sessions");
        db.execSQL("DROP TABLE IF EXISTS read_days");
        onCreate(db);
    }

    public void startSession(String key) {
        ContentValues values = new ContentValues();
        values.put("session_key", key);
        // The start time is in milliseconds since the epoch.
        values.put("started", System.currentTimeMillis());
        // Starting a session with a key that already exists replaces its start time with the
        // current time.
        getWritableDatabase().insertWithOnConflict("sessions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void markAsRead(String date) {
        ContentValues values = new ContentValues();
        values.put("day", date);
        // day is the primary key, so marking the same date again keeps one row. CONFLICT_IGNORE
        // turns that repeat into a silent no-op.
        getWritableDatabase().insertWithOnConflict("read_days", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
