/*
 * Tests the profile editor against a real UserDb. Setup writes the sign-in to the login
 * preferences and adds the matching user row before building the activity, so the screen opens
 * prefilled. Saving through the menu must update both the database row and the preferences, and a
 * blank name must change neither. A picture picked through the chooser must be copied into a local
 * file whose path the row stores. stored reads one column from that row.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.lorlara.Await;
import com.lorlara.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import app.database.UserDb;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private SharedPreferences prefs;
    private UserDb users;
    private ProfileActivity activity;

    @Before
    public void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        prefs.edit().putString("userName", "Marie Dupont").putString("userEmail", "marie@example.org").commit();
        users = new UserDb(context);
        // The row must exist before the activity is built, since the tests read it back through
        // getUserByEmail.
        users.addUser("marie@example.org", "Marie Dupont", null, "inactive", "");
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private String stored(String column) {
        Cursor c = users.getUserByEmail("marie@example.org");
        // The helper reads the first row and assumes the user exists, as setup ensures.
        c.moveToFirst();
        return c.getString(c.getColumnIndex(column));
    }

    @Test
    public void aChangedNameIsSavedToTheUserAndThePreferences() {
        EditText name = activity.findViewById(R.id.editText_name_edit_profile);
        assertEquals("Marie Dupont", name.getText().toString());
        assertEquals("marie@example.org", ((EditText) activity.findViewById(R.id.editText_email_edit_profile)).getText().toString());
        name.setText("Marie Martin");

        shadowOf(activity).clickMenuItem(R.id.menu_save);

        assertEquals("Marie Martin", stored("name"));
        assertEquals("Marie Martin", prefs.getString("userName", null));
        // A successful save also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNameShowsTheFieldErrorAndKeepsTheOldName() {
        EditText name = activity.findViewById(R.id.editText_name_edit_profile);
        // A single space counts as an empty name, so both stores must keep the old name.
        name.setText(" ");

        shadowOf(activity).clickMenuItem(R.id.menu_save);

        assertEquals("Le nom ne peut pas être vide", name.getError().toString());
        assertEquals("Marie Dupont", stored("name"));
        assertEquals("Marie Dupont", prefs.getString("userName", null));
    }

    @Test
    public void aPickedPictureIsCopiedAndBecomesTheUsersPicture() throws Exception {
        activity.findViewById(R.id.imageView_user_edit_profile).performClick();
        // Tapping the picture starts a chooser for a result, which the test answers itself.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = activity.getResources().openRawResource(R.drawable.adduser).readAllBytes();
        // The content URI is backed by the bytes of a bundled drawable, so the copy can be
        // compared byte for byte.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));

        // The copy runs in the background, so the test waits for both the stored path and the
        // hidden progress bar before reading the file.
        Await.until(() -> stored("local_img_url") != null
                && activity.findViewById(R.id.progressbar_edit_profile).getVisibility() == View.GONE);
        // The file at the stored path must hold exactly the picked bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(stored("local_img_url")).toPath()));
    }
}
