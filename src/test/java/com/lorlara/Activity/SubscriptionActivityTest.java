/*
 * Tests the subscription screen against the backend stub and the billing helper. openAs stores a
 * user with a given status in both the login preferences and UserDb, builds the activity and waits
 * for the backend's status answer. The tests then check that status and plan flow from the backend
 * or the billing result into both stores and the subscribe button.
 * SubscriptionBilling.setPaidForTests is static and is reset after each test.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.lorlara.Await;
import com.lorlara.R;
import com.lorlara.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.database.UserDb;
import billing.standin.SubscriptionBilling;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private SharedPreferences prefs;
    private UserDb users;

    @Before
    public void startBackend() throws Exception {
        BackendStub.ensureRunning();
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        users = new UserDb(context);
    }

    @After
    public void unpaid() {
        SubscriptionBilling.setPaidForTests(false);
    }

    /** Opens the screen for a user stored with this status and waits for the backend's answer. */
    private SubscriptionActivity openAs(String email, String status) throws Exception {
        prefs.edit().putString("userEmail", email).putString("subscription_status", status).commit();
        // The user row gets the same status as the preferences, so any change the screen makes can
        // be checked in both stores.
        users.addUser(email, "Lecteur", null, status, "");
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // The progress bar going GONE marks that the backend's answer has been applied.
        Await.until(() -> activity.findViewById(R.id.progressbar_subscription).getVisibility() == View.GONE);
        return activity;
    }

    private String stored(String email, String column) {
        Cursor c = users.getUserByEmail(email);
        c.moveToFirst();
        return c.getString(c.getColumnIndex(column));
    }

    @Test
    public void theStatusIsRefreshedFromTheBackend() throws Exception {
        // Anne starts active locally, but the stub answers inactive with a monthly plan, and both
        // stores are overwritten with that answer.
        SubscriptionActivity activity = openAs("anne@example.org", "active");

        assertEquals("inactive", prefs.getString("subscription_status", null));
        assertEquals("inactive", stored("anne@example.org", "subscription_status"));
        assertEquals("monthly", stored("anne@example.org", "subscription_plan"));
        assertEquals(activity.getString(R.string.subscription_inactive),
                ((TextView) activity.findViewById(R.id.txt_subscription_status)).getText().toString());
    }

    @Test
    public void anUnpaidSubscriptionLeavesTheUserInactive() throws Exception {
        SubscriptionActivity activity = openAs("marie@example.org", "inactive");

        activity.findViewById(R.id.btn_subscribe).performClick();

        // The toast marks the end of the unpaid billing attempt. Nothing is upgraded and the
        // subscribe button stays visible.
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("inactive", prefs.getString("subscription_status", null));
        assertEquals("inactive", stored("marie@example.org", "subscription_status"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_subscribe).getVisibility());
    }

    @Test
    public void aPaidSubscriptionStoresTheUserAsActive() throws Exception {
        SubscriptionActivity activity = openAs("marie@example.org", "inactive");
        // The paid flag is set only after the screen has opened, so it affects only the purchase
        // started by the button.
        SubscriptionBilling.setPaidForTests(true);

        activity.findViewById(R.id.btn_subscribe).performClick();

        // The test polls the preferences because the upgrade is written asynchronously. After
        // that, the row must hold active with the monthly plan, and the button must be hidden.
        Await.until(() -> "active".equals(prefs.getString("subscription_status", null)));
        assertEquals("active", stored("marie@example.org", "subscription_status"));
        assertEquals("monthly", stored("marie@example.org", "subscription_plan"));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_subscribe).getVisibility());
    }
}
