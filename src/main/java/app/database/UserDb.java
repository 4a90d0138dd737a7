/*
 * Stores the signed-in user locally in a single SQLite table keyed by e-mail. addUser writes the
 * row, the update methods change single columns for a given e-mail, getUserByEmail reads the row
 * back, and logout empties the table.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The signed-in user: e-mail, name, picture and subscription. */
public class UserDb extends SQLiteOpenHelper {

    /**
     * Every statement in this class uses this constant as the table name, so changing it means
     * changing only this line.
     */
    private static final String TABLE = "users";

    public UserDb(Context context) {
        super(context, "user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (email TEXT PRIMARY KEY, name TEXT, local_img_url TEXT,"
                + " subscription_status TEXT, subscription_plan TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores the user, replacing an earlier row of the same e-mail. */
    public void addUser(String email, String name, String localImgUrl, String status, String plan) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("name", name);
        values.put("local_img_url", localImgUrl);
        values.put("subscription_status", status);
        values.put("subscription_plan", plan);
        // CONFLICT_REPLACE on the e-mail key means signing in again overwrites the name, picture
        // and subscription stored for that e-mail.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor getUserByEmail(String email) {
        // A null e-mail is bound as an empty string so the selection argument is never null. The
        // result is then a cursor over any row whose e-mail is empty, usually none. The caller
        // must close the cursor.
        return getReadableDatabase().query(TABLE, null, "email = ?", new String[]{email == null ? "" : email},
                null, null, null);
    }

    public boolean updateSubscription(String status, String email, String plan) {
        ContentValues values = new ContentValues();
        values.put("subscription_status", status);
        values.put("subscription_plan", plan);
        // update returns the number of rows changed. This gives true when a row for the e-mail
        // exists and false when none does.
        return getWritableDatabase().update(TABLE, values, "email = ?", new String[]{email}) > 0;
    }

    public void updateName(String email, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // If no row has this e-mail, nothing changes and nothing is reported.
        getWritableDatabase().update(TABLE, values, "email = ?", new String[]{email});
    }

    public void updateImage(String email, String localImgUrl) {
        ContentValues values = new ContentValues();
        values.put("local_img_url", localImgUrl);
        // Like updateName, this changes only the matching row and does nothing when the e-mail is
        // unknown.
        getWritableDatabase().update(TABLE, values, "email = ?", new String[]{email});
    }

    public void logout() {
        // A null where-clause deletes every row, which removes the stored user whatever its
        // e-mail.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
