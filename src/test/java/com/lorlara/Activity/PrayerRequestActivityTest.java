/*
 * Tests the prayer request screen against the backend stub with four cases. A filled request is
 * recorded with name and email, an empty one is stopped on the device, one without an email is
 * refused by the backend, and reserved characters survive the trip. Setup stores the signed-in
 * name and email, which the screen copies into its own name and email fields. open builds a fresh
 * activity after any test-specific preference changes.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.lorlara.Await;
import com.lorlara.R;
import com.lorlara.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrayerRequestActivityTest {

    @Before
    public void signIn() throws Exception {
        BackendStub.ensureRunning();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", "Marie Dupont").putString("userEmail", "marie@example.org").commit();
    }

    private PrayerRequestActivity open() {
        return Robolectric.buildActivity(PrayerRequestActivity.class).setup().get();
    }

    @Test
    public void aSubmittedRequestReachesTheBackendAndShowsTheSuccessText() throws Exception {
        PrayerRequestActivity activity = open();
        // The name field is prefilled from the login preferences written in setup.
        assertEquals("Marie Dupont", ((EditText) activity.findViewById(R.id.editText_name_edit_profile)).getText().toString());
        EditText request = activity.findViewById(R.id.edt_testimony);
        request.setText("Pour la guérison de ma mère");
        // The count is taken before the click, so the check holds whatever earlier tests left in
        // the stub.
        int before = BackendStub.kept("prayer_requests").size();

        activity.findViewById(R.id.btn_testimony).performClick();

        // The success text becoming visible marks the end of the send, and the request field is
        // cleared by then.
        Await.until(() -> activity.findViewById(R.id.success_msg).getVisibility() == View.VISIBLE);
        assertEquals("", request.getText().toString());
        List<JSONObject> kept = BackendStub.kept("prayer_requests");
        assertEquals(before + 1, kept.size());
        JSONObject last = kept.get(kept.size() - 1);
        // The stub keeps the request text under prequest, alongside email and names.
        assertEquals("Pour la guérison de ma mère", last.getString("prequest"));
        assertEquals("marie@example.org", last.getString("email"));
        assertEquals("Marie Dupont", last.getString("names"));
    }

    @Test
    public void anEmptyRequestShowsTheFieldErrorAndSendsNothing() throws Exception {
        PrayerRequestActivity activity = open();
        int before = BackendStub.kept("prayer_requests").size();

        activity.findViewById(R.id.btn_testimony).performClick();
        // The test waits for a fixed settle because nothing signals that no request went out.
        Await.settle(500);

        EditText request = activity.findViewById(R.id.edt_testimony);
        assertEquals("La demande de prière ne peut pas être vide", request.getError().toString());
        assertEquals(before, BackendStub.kept("prayer_requests").size());
    }

    @Test
    public void aRefusedRequestShowsTheBackendMessageAndNoSuccess() throws Exception {
        // Clearing the prefilled email field sends the request without it. The backend then
        // answers with a message that the screen shows as a toast.
        PrayerRequestActivity activity = open();
        ((EditText) activity.findViewById(R.id.editText_email_edit_profile)).setText("");
        ((EditText) activity.findViewById(R.id.edt_testimony)).setText("Sans adresse");

        activity.findViewById(R.id.btn_testimony).performClick();

        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Veuillez indiquer votre e-mail et votre message", ShadowToast.getTextOfLatestToast());
        // A refused request must not reveal the success text, which stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.success_msg).getVisibility());
    }

    @Test
    public void reservedCharactersInTheRequestEmailAndNameReachTheBackendIntact() throws Exception {
        // Preferences are changed before open, so the fields the screen prefills carry these
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", "Marie & Jean").putString("userEmail", "marie+priere@example.org").commit();
        PrayerRequestActivity activity = open();
        ((EditText) activity.findViewById(R.id.edt_testimony)).setText("Pour Paul & Anne #2 : 100% guéris, 1+1=2");

        activity.findViewById(R.id.btn_testimony).performClick();

        Await.until(() -> activity.findViewById(R.id.success_msg).getVisibility() == View.VISIBLE);
        List<JSONObject> kept = BackendStub.kept("prayer_requests");
        JSONObject last = kept.get(kept.size() - 1);
        // The characters &, #, %, + and = would be misread in an unencoded body, so all three
        // fields are compared character for character.
        assertEquals("Pour Paul & Anne #2 : 100% guéris, 1+1=2", last.getString("prequest"));
        assertEquals("marie+priere@example.org", last.getString("email"));
        assertEquals("Marie & Jean", last.getString("names"));
    }
}
