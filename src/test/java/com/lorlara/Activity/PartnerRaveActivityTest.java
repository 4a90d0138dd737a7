/*
 * Checks that a Rave payment which the billing screen reports as unpaid ends in a "Payment failed"
 * dialog and leaves the stub's donations unchanged. The test reuses the static helpers of
 * PartnerStripeActivityTest, which take this activity as a PartnerStripeActivity. Setup stores a
 * signed-in user with an African country locale and grants fine location.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.flutterwave.raveandroid.RavePayActivity;
import com.lorlara.Await;
import com.lorlara.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartnerRaveActivityTest {

    @Before
    public void signIn() throws Exception {
        BackendStub.ensureRunning();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", "Awa Traoré").putString("userEmail", "awa@example.org")
                .putString("user_locale_code", "CI").putString("user_locale_continent", "Africa").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void anUnpaidRavePaymentShowsPaymentFailedAndRecordsNothing() throws Exception {
        PartnerRaveActivity activity = Robolectric.buildActivity(PartnerRaveActivity.class).setup().get();
        int before = BackendStub.kept("donations").size();

        PartnerStripeActivityTest.pay(activity, "10", true);
        // Here the screen started for a result must be RavePayActivity, and its answer without any
        // payment yields the failure dialog.
        AlertDialog dialog = PartnerStripeActivityTest.answerOfBilling(activity, RavePayActivity.class);

        assertEquals("Payment failed", PartnerStripeActivityTest.title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the failure dialog must not record a donation. The count is checked after a
        // settle because no event marks that nothing was sent.
        Await.settle(500);
        assertEquals(before, BackendStub.kept("donations").size());
    }
}
