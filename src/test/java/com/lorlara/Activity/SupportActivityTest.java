/*
 * Checks SupportActivity against the static AppConfig.appInfo. When an AppInfo is set, the screen
 * shows its phone, e-mail and website, and the e-mail button starts an intent that carries a
 * SENDTO mailto intent under EXTRA_INTENT. When none is set, the contact field shows the
 * no_app_info text and the e-mail button is GONE. Each test sets the static before building the
 * activity, and clearAppInfo resets it afterwards.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorlara.R;
import com.lorlara.Util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @After
    public void clearAppInfo() {
        // The static outlives each test, so it is reset here; otherwise the no-info test would
        // depend on the order the tests run in.
        AppConfig.appInfo = null;
    }

    private String text(SupportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppContactsAndWritesToTheAppEmail() {
        AppConfig.appInfo = new AppInfo("App", "logo.png", "1.0", "Author", "+33 1 23 45 67 89", "contact@example.org",
                "https://example.org", "desc", "policy", "pub", "i1", "5", "b1", false, false);
        // setup() drives the activity through create, start and resume, so the views are filled
        // before they are read.
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals("+33 1 23 45 67 89", text(activity, R.id.txt_support_contact));
        assertEquals("contact@example.org", text(activity, R.id.txt_support_email));
        assertEquals("https://example.org", text(activity, R.id.txt_support_website));

        activity.findViewById(R.id.btn_support_email).performClick();

        // The click does not start the mail intent itself. It starts a wrapper, and the mail
        // intent is read from that wrapper's EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@example.org", mail.getDataString());
    }

    @Test
    public void withoutAppInfoShowsAMessageAndNoEmailAction() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();

        assertEquals(activity.getString(R.string.no_app_info), text(activity, R.id.txt_support_contact));
        // GONE rather than INVISIBLE, so the button takes no space at all.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_support_email).getVisibility());
    }
}
