/*
 * Checks that tapping the privacy-policy entry on the settings screen starts
 * PrivacyPolicyActivity, reading the started intent from the host activity's shadow.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlara.Activity.PrivacyPolicyActivity;
import com.lorlara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void thePrivacyEntryOpensThePrivacyPolicy() {
        AppCompatActivity activity = FragmentHost.show(new SettingsFragment());

        // performClick runs the listener synchronously, so the intent is already recorded when it
        // is read, without idling the looper.
        activity.findViewById(R.id.tv_privacy_policy).performClick();

        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
