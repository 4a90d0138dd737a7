/*
 * Drives the testimony screen under Robolectric against the backend stub. A filled field is sent
 * and recorded with the signed-in name and email, and an empty one is stopped before any request.
 * Setup writes the sign-in to the "login" preferences before building the activity, so the screen
 * sees that user. Each test counts the stub's "testimonies" records before acting and asserts on
 * the change.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lorlara.Await;
import com.lorlara.R;
import com.lorlara.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewTestimonyActivityTest {

    private NewTestimonyActivity activity;
    private EditText testimony;

    @Before
    public void signIn() throws Exception {
        BackendStub.ensureRunning();
        // commit() writes synchronously, unlike apply(), so the activity built on the next line
        // already sees these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", "Marie Dupont").putString("userEmail", "marie@example.org").commit();
        activity = Robolectric.buildActivity(NewTestimonyActivity.class).setup().get();
        testimony = activity.findViewById(R.id.edt_testimony);
    }

    @Test
    public void aSubmittedTestimonyReachesTheBackendAndShowsTheSuccessText() throws Exception {
        testimony.setText("Guérie & reconnaissante");
        // The count is taken before the click, so the check holds whatever earlier tests left in
        // the stub.
        int before = BackendStub.kept("testimonies").size();

        activity.findViewById(R.id.btn_testimony).performClick();

        // The send is asynchronous, and the success text turning visible marks its end. After that
        // the field is expected to be cleared.
        Await.until(() -> activity.findViewById(R.id.success_msg).getVisibility() == View.VISIBLE);
        assertEquals("", testimony.getText().toString());
        List<JSONObject> kept = BackendStub.kept("testimonies");
        assertEquals(before + 1, kept.size());
        JSONObject last = kept.get(kept.size() - 1);
        assertEquals("Guérie & reconnaissante", last.getString("testimony"));
        assertEquals("marie@example.org", last.getString("email"));
        assertEquals("Marie Dupont", last.getString("names"));
    }

    @Test
    public void anEmptyTestimonyShowsTheFieldErrorAndSendsNothing() throws Exception {
        int before = BackendStub.kept("testimonies").size();

        activity.findViewById(R.id.btn_testimony).performClick();
        // Nothing visible signals that no request went out, so the test waits for a fixed settle
        // before checking that the count is unchanged.
        Await.settle(500);

        // The field error is the only feedback for an empty testimony.
        assertEquals("Le témoignage ne peut pas être vide", testimony.getError().toString());
        assertEquals(before, BackendStub.kept("testimonies").size());
    }
}
