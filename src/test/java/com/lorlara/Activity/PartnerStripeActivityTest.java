/*
 * Exercises the Stripe payment screen end to end for donations and book purchases under
 * Robolectric. Each test fills the form through pay and then answers the payment in one of two
 * ways: answerOfBilling runs the billing screen the activity started for a result, and
 * answerOfStripe makes up Stripe's answer instead. Each test then reads the result dialog's title
 * and the records the backend stub kept. Stripe.setPaidForTests decides whether the billing answer
 * counts as paid, and it is reset after every test.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorlara.Await;
import com.lorlara.R;
import com.lorlara.stub.BackendStub;
import com.squareup.picasso.PicassoProvider;
import com.stripe.android.Stripe;
import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.PaymentRelayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartnerStripeActivityTest {

    @Before
    public void signIn() throws Exception {
        BackendStub.ensureRunning();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", "Marie Dupont").putString("userEmail", "marie@example.org")
                .putString("user_locale_code", "FR").putString("subscription_status", "0").commit();
        // Location is granted for every test here, and aDeniedLocationPromptLeavesTheScreenOpen
        // revokes it to reach the prompt path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void unpaid() {
        // The paid flag is static, so leaving it true would make a later test's payment succeed.
        Stripe.setPaidForTests(false);
    }

    /** Enters the amount (unless null) and a card when asked, then presses the pay button. */
    static void pay(PartnerStripeActivity activity, String amount, boolean card) {
        // A null amount leaves the field untouched, which book purchases need because their amount
        // field is disabled.
        if (amount != null) {
            ((EditText) activity.findViewById(R.id.et_donate_amount)).setText(amount);
        }
        if (card) {
            // The widget's first three children are filled in order as card number, expiry and
            // CVC.
            CardInputWidget widget = activity.findViewById(R.id.cardInputWidget);
            ((EditText) widget.getChildAt(0)).setText("4242424242424242");
            ((EditText) widget.getChildAt(1)).setText("12/40");
            ((EditText) widget.getChildAt(2)).setText("123");
        }
        activity.findViewById(R.id.bt_donate_button).performClick();
    }

    /** Runs the billing screen the activity started for a result, hands its answer back, returns the result dialog. */
    static AlertDialog answerOfBilling(Activity activity, Class<? extends Activity> billing) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Waits until the activity has started something for a result, then consumes that request
        // so later calls see only newer ones.
        Await.until(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // Fails early if the activity launched a screen other than the billing one the caller
        // expects.
        assertEquals(billing.getName(), request.getComponent().getClassName());
        // Only create() runs, and the screen's result is read right after it. This relies on the
        // billing screen setting its result during onCreate.
        Activity screen = Robolectric.buildActivity(billing, request).create().get();
        shadow.receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The result dialog is whichever dialog was shown last, cast to AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Hands the activity Stripe's answer with this status (and no error) for the payment it started. */
    static AlertDialog answerOfStripe(Activity activity, String status) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Await.until(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // No screen is launched. The client secret is copied from the request's extra, and only
        // the status varies between calls.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("client_secret", request.getStringExtra("client_secret")).putExtra("status", status));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        // The title sits in a custom view inside the dialog, so it is found by id.
        return ((TextView) dialog.findViewById(R.id.txt_response_title)).getText().toString();
    }

    @Test
    public void anUnpaidDonationShowsPaymentFailedAndRecordsNothing() throws Exception {
        PartnerStripeActivity activity = Robolectric.buildActivity(PartnerStripeActivity.class).setup().get();
        int before = BackendStub.kept("donations").size();

        pay(activity, "10", true);
        AlertDialog dialog = answerOfBilling(activity, PaymentRelayActivity.class);

        assertEquals("Payment failed", title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.settle(500);
        assertEquals(before, BackendStub.kept("donations").size());
        // A failed donation keeps the screen open for another try, while a paid one finishes it,
        // as the next test shows.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPaidDonationIsRecordedOnTheBackend() throws Exception {
        PartnerStripeActivity activity = Robolectric.buildActivity(PartnerStripeActivity.class).setup().get();
        Stripe.setPaidForTests(true);

        pay(activity, "10", true);
        AlertDialog dialog = answerOfBilling(activity, PaymentRelayActivity.class);

        assertEquals("Paiement réussi", title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishing marks the end of the post-payment recording, so the last donation
        // is read only after it.
        Await.until(activity::isFinishing);
        List<JSONObject> kept = BackendStub.kept("donations");
        JSONObject last = kept.get(kept.size() - 1);
        assertEquals("10", last.getString("amount"));
        assertEquals("Marie Dupont", last.getString("names"));
        assertEquals("marie@example.org", last.getString("email"));
        assertEquals("stripe", last.getString("pay_method"));
        // The transaction id is checked only for the pi_ prefix that Stripe gives payment intent
        // ids.
        assertTrue(last.getString("txn_id").startsWith("pi_"));
    }

    @Test
    public void aPaidBookPurchaseIsRecordedAndTheBookShowsAsBought() throws Exception {
        // The email is switched before the screen is built, and the name stays Marie Dupont from
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userEmail", "paul@example.org").commit();
        // The book_id and book_price extras put the screen into purchase mode. The next asserts
        // check that the button reads Acheter and that the amount field is disabled.
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), PartnerStripeActivity.class)
                .putExtra("book_id", "3").putExtra("book_price", "4.99");
        PartnerStripeActivity activity = Robolectric.buildActivity(PartnerStripeActivity.class, buy).setup().get();
        assertEquals("Acheter", ((TextView) activity.findViewById(R.id.bt_donate_button)).getText().toString());
        assertFalse(activity.findViewById(R.id.et_donate_amount).isEnabled());
        Stripe.setPaidForTests(true);

        pay(activity, null, true);
        answerOfBilling(activity, PaymentRelayActivity.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(activity::isFinishing);

        // Picasso gets its context from this provider, so the provider is registered before the
        // book detail screen is opened.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Reopening book 3 shows whether the purchase is reflected: the price button reads Acheté
        // and both the download and read areas are visible.
        BookDetailActivity book = BookDetailActivityTest.open("3", 1);
        assertEquals("Acheté", BookDetailActivityTest.text(book, R.id.price_button));
        assertEquals(View.VISIBLE, BookDetailActivityTest.shown(book, R.id.lay_download));
        assertEquals(View.VISIBLE, BookDetailActivityTest.shown(book, R.id.lay_read));
    }

    @Test
    public void anEmptyAmountShowsTheFieldError() {
        PartnerStripeActivity activity = Robolectric.buildActivity(PartnerStripeActivity.class).setup().get();

        pay(activity, "", true);

        assertEquals("Veuillez saisir le montant", ((EditText) activity.findViewById(R.id.et_donate_amount)).getError().toString());
        // An empty amount is rejected before anything is launched, so no request for a result is
        // pending.
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void noCardShowsTheToast() {
        PartnerStripeActivity activity = Robolectric.buildActivity(PartnerStripeActivity.class).setup().get();

        // With an amount but no card, validation reports the missing card number in a toast
        // instead.
        pay(activity, "10", false);

        assertEquals("Veuillez saisir le numéro de carte", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPaymentIntentShowsTheSnackbar() throws Exception {
        PartnerStripeActivity activity = Robolectric.buildActivity(PartnerStripeActivity.class).setup().get();

        // The test relies on an amount of 0.10 making the payment intent request fail, which the
        // screen reports in a snackbar with the connection message.
        pay(activity, "0.10", true);

        // The snackbar appears asynchronously, so its text view is polled by id.
        Await.until(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Une erreur s'est produite, veuillez vérifier votre connexion Internet et réessayer",
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void reservedCharactersInNameAndEmailReachTheBackendIntact() throws Exception {
        // The characters &, + and = carry meaning in URL-encoded form bodies. The name and email
        // use them to check that they arrive unchanged in both the donation and the purchase
        // record.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", "Marie & Jean+Paul=amis").putString("userEmail", "marie+dons@example.org").commit();
        PartnerStripeActivity activity = Robolectric.buildActivity(PartnerStripeActivity.class).setup().get();
        Stripe.setPaidForTests(true);

        pay(activity, "10", true);
        answerOfBilling(activity, PaymentRelayActivity.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(activity::isFinishing);
        List<JSONObject> kept = BackendStub.kept("donations");
        assertEquals("Marie & Jean+Paul=amis", kept.get(kept.size() - 1).getString("names"));
        assertEquals("marie+dons@example.org", kept.get(kept.size() - 1).getString("email"));

        // A second screen in purchase mode pays under the same email, and its record lands in
        // purchases rather than donations.
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), PartnerStripeActivity.class)
                .putExtra("book_id", "3").putExtra("book_price", "4.99");
        PartnerStripeActivity book = Robolectric.buildActivity(PartnerStripeActivity.class, buy).setup().get();
        pay(book, null, true);
        answerOfBilling(book, PaymentRelayActivity.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(book::isFinishing);
        List<JSONObject> bought = BackendStub.kept("purchases");
        assertEquals("marie+dons@example.org", bought.get(bought.size() - 1).getString("email"));
    }

    @Test
    public void aPaymentNotCompletedEndsTheBusyDialogWithAResult() throws Exception {
        PartnerStripeActivity activity = Robolectric.buildActivity(PartnerStripeActivity.class).setup().get();
        // Each pair is a Stripe status and the dialog title expected for it. RequiresPaymentMethod
        // gives Payment failed, while Canceled and Processing both give Erreur.
        String[][] answers = {{"RequiresPaymentMethod", "Payment failed"}, {"Canceled", "Erreur"}, {"Processing", "Erreur"}};

        // The same activity serves every round. Clicking the positive button closes each dialog
        // before the next pay call, and Stripe stays unpaid throughout.
        for (String[] answer : answers) {
            pay(activity, "10", true);
            AlertDialog dialog = answerOfStripe(activity, answer[0]);

            // The dialog must still be showing, so each status ends the busy state with a visible
            // result.
            assertTrue(dialog.isShowing());
            assertEquals(answer[1], title(dialog));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void aDeniedLocationPromptLeavesTheScreenOpen() {
        // Because the permission is denied before setup, the activity asks for it, and the next
        // assert reads that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PartnerStripeActivity activity = Robolectric.buildActivity(PartnerStripeActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 0 and a denied grant are delivered straight to the callback, and the screen
        // must stay open afterwards.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertFalse(activity.isFinishing());
    }
}
