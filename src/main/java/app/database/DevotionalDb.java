/*
 * Keeps devotionals for offline reading in one SQLite table keyed by the date string.
 * insertDevotional stores or replaces the devotional for a date, and getDevotional returns a
 * cursor over that date's row.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The devotionals kept for offline reading, one per day (devodate, yyyy-MM-dd). */
public class DevotionalDb extends SQLiteOpenHelper {

    public DevotionalDb(Context context) {
        // Schema version 1. Raising this number makes SQLiteOpenHelper run onUpgrade on the next
        // open.
        super(context, "devotionals.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE devotionals (devodate TEXT PRIMARY KEY, title TEXT, excerpt TEXT, img TEXT,"
                + " full_devo TEXT, further TEXT, confession TEXT, r1 TEXT, r2 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, which deletes every saved devotional, and then rebuilds the
        // empty schema.
        db.execSQL("DROP TABLE IF EXISTS devotionals");
        onCreate(db);
    }

    /** Stores the day's devotional, replacing an earlier one of the same day. */
    public boolean insertDevotional(String title, String excerpt, String img, String fullDevo, String further,
                                    String confession, String r1, String r2, String devodate) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("excerpt", excerpt);
        values.put("img", img);
        values.put("full_devo", fullDevo);
        values.put("further", further);
        values.put("confession", confession);
        values.put("r1", r1);
        values.put("r2", r2);
        values.put("devodate", devodate);
        // devodate is the primary key, so CONFLICT_REPLACE overwrites a row with the same date.
        // insertWithOnConflict returns -1 on failure, which this method reports as false.
        return getWritableDatabase().insertWithOnConflict("devotionals", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public Cursor getDevotional(String date) {
        // This returns zero or one row because devodate is unique. The caller owns the cursor and
        // must close it.
        return getReadableDatabase().query("devotionals", null, "devodate = ?", new String[]{date}, null, null, null);
    }
}
