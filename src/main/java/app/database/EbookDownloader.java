/*
 * Keeps two SQLite tables, one for downloaded ebooks with their local file path and one for the
 * ids of favourite books. LibraryFragment reads the ebooks, and FavouritesFragment reads the
 * favourite ids to fetch the book details.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The downloaded ebooks and the favourite books. */
public class EbookDownloader extends SQLiteOpenHelper {

    public EbookDownloader(Context context) {
        super(context, "ebooks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ebooks (id TEXT PRIMARY KEY, title TEXT, image TEXT, author TEXT, path TEXT)");
        db.execSQL("CREATE TABLE favourites (id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables, which loses the download records and the favourites, and
        // then recreates them.
        db.execSQL("DROP TABLE IF EXISTS ebooks");
        db.execSQL("DROP TABLE IF EXISTS favourites");
        onCreate(db);
    }

    public void addEbook(String id, String title, String image, String author, String path) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("image", image);
        values.put("author", author);
        values.put("path", path);
        // id is the primary key, so recording the same book again replaces its title, image,
        // author and path.
        getWritableDatabase().insertWithOnConflict("ebooks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Columns id, title, image, author, path. */
    public Cursor getEbooks() {
        // Rows are sorted by title. The caller must close the cursor.
        return getReadableDatabase().query("ebooks", null, null, null, null, null, "title");
    }

    public boolean isFavourite(String id) {
        // try-with-resources closes the cursor. Because id is the primary key, the count is 0 or
        // 1.
        try (Cursor c = getReadableDatabase().query("favourites", null, "id = ?", new String[]{id}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    public void addFavourite(String id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // With CONFLICT_IGNORE, adding an id that is already a favourite leaves the table
        // unchanged and throws nothing.
        getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavourite(String id) {
        // Removing an id that is not a favourite deletes no rows.
        getWritableDatabase().delete("favourites", "id = ?", new String[]{id});
    }

    /** The favourite book ids. */
    public Cursor getFavourites() {
        // This returns the single id column, which is why callers read it with getString(0). The
        // caller must close the cursor.
        return getReadableDatabase().query("favourites", null, null, null, null, null, null);
    }
}
