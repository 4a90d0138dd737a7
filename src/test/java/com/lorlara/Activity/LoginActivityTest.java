/*
 * Checks the login screen against the stub backend. A valid sign-in stores the user in the login
 * preferences and in UserDb and opens MainActivity. Empty fields get field errors and start
 * nothing. A rejected password shows the backend's message and keeps the screen open. A fresh
 * activity is built before each test.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;

import com.lorlara.Await;
import com.lorlara.R;
import com.lorlara.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.database.UserDb;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void open() throws Exception {
        BackendStub.ensureRunning();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and taps the login button, since validation and the backend call start
     * from that click.
     */
    private void signIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.editText_email_login)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_password_login)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
    }

    /**
     * The preferences file that the activity writes the session to.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Test
    public void signingInKeepsTheUserAndOpensMain() throws Exception {
        signIn("kofi@example.org", "amen");
        // The activity finishes after the backend accepts the user, so finishing signals that the
        // sign-in is done.
        Await.until(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(prefs().getBoolean("loggedIn", false));
        assertEquals("Kofi Mensah", prefs().getString("userName", null));
        assertEquals("kofi@example.org", prefs().getString("userEmail", null));
        // These values come from the stub's reply, including the continent that BookDetailActivity
        // reads to choose between Stripe and Rave.
        assertEquals("inactive", prefs().getString("subscription_status", null));
        assertEquals("CI", prefs().getString("user_locale_code", null));
        assertEquals("Africa", prefs().getString("user_locale_continent", null));
        // The user is also saved in the local UserDb and is found by e-mail.
        try (Cursor c = new UserDb(activity).getUserByEmail("kofi@example.org")) {
            assertTrue(c.moveToFirst());
            assertEquals("Kofi Mensah", c.getString(c.getColumnIndex("name")));
        }
    }

    @Test
    public void emptyFieldsShowTheirErrors() throws Exception {
        signIn("", "");
        // With both fields empty, only the e-mail error is checked; the second attempt fills the
        // e-mail so that the password error is reached.
        assertEquals(activity.getString(R.string.enter_email), ((EditText) activity.findViewById(R.id.editText_email_login)).getError().toString());
        signIn("kofi@example.org", "");
        assertEquals(activity.getString(R.string.enter_password), ((EditText) activity.findViewById(R.id.editText_password_login)).getError().toString());
        // Gives any asynchronous work time to start an activity before asserting that none was
        // started.
        Await.settle(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownUserGetsTheBackendMessage() throws Exception {
        signIn("kofi@example.org", "faux");
        // The backend's message arrives as a toast after the reply, while the session flag stays
        // false and the activity stays open.
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("E-mail ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("loggedIn", false));
        assertFalse(activity.isFinishing());
    }
}
