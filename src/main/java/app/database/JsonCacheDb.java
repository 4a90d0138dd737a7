/*
 * Caches JSON documents in one SQLite table, one row per key, together with the date string they
 * were stored under. insertJson adds a document or replaces an earlier one for the same key.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** JSON documents kept for offline use, by key, with the day they were stored. */
public class JsonCacheDb extends SQLiteOpenHelper {

    public JsonCacheDb(Context context) {
        super(context, "jsoncache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE json_cache (cache_key TEXT PRIMARY KEY, json TEXT, cache_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS json_cache");
        onCreate(db);
    }

    public boolean insertJson(String key, String json, String date) {
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("json", json);
        values.put("cache_date", date);
        // cache_key is the primary key, so storing a key again overwrites its JSON and date. A
        // return of -1 from the insert means failure and gives false.
        return getWritableDatabase().insertWithOnConflict("json_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
