/*
 * Checks that the privacy policy screen renders the HTML policy of AppConfig.appInfo as plain text
 * under the policy title, and shows empty text when no AppInfo is set. AppConfig.appInfo is
 * static, so it is cleared after each test to keep the empty case independent of test order.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorlara.R;
import com.lorlara.Util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @After
    public void clearAppInfo() {
        AppConfig.appInfo = null;
    }

    @Test
    public void showsTheAppInfoPolicyAsTextUnderItsTitle() {
        AppConfig.appInfo = new AppInfo("App", "logo.png", "1.0", "Author", "+33 1 23", "contact@example.org",
                "https://example.org", "desc", "<p>Vos <b>données</b> restent privées.</p>", "pub",
                "i1", "5", "b1", false, false);
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();

        TextView policy = activity.findViewById(R.id.textview_privacy_policy);
        // The tags are dropped in rendering, and trim removes the whitespace that the paragraph
        // leaves around the text.
        assertEquals("Vos données restent privées.", policy.getText().toString().trim());
        Toolbar toolbar = activity.findViewById(R.id.toolbar_privacy_policy);
        // The toolbar title comes from the string resource, so the check stays valid in any
        // locale.
        assertEquals(activity.getString(R.string.privacy_policy), toolbar.getTitle().toString());
    }

    @Test
    public void opensWithAnEmptyPolicyWhenNoAppInfoWasFetched() {
        // No AppInfo is set here, so this case relies on clearAppInfo having reset the field.
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();

        TextView policy = activity.findViewById(R.id.textview_privacy_policy);
        assertEquals("", policy.getText().toString());
    }
}
