package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

/**
 * STAND-IN for the Stripe client (com.stripe.android, a billing service not served here). Confirming a
 * payment starts PaymentRelayActivity for a result, which ANSWERS UNPAID (the card declined); only a
 * test's own setPaidForTests(true) makes it answer paid. The result comes back through the activity's
 * onActivityResult to onPaymentResult.
 */
public class Stripe {
    public static final int PAYMENT_REQUEST_CODE = 50000;
    private static boolean paidForTests;

    public Stripe(Context context, String publishableKey) {
    }

    /** For tests only: whether confirmed payments succeed. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public static boolean isPaidForTests() {
        return paidForTests;
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        activity.startActivityForResult(new Intent(activity, PaymentRelayActivity.class)
                .putExtra("client_secret", params.getClientSecret()), PAYMENT_REQUEST_CODE);
    }

    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) {
            return false;
        }
        String secret = data.getStringExtra("client_secret");
        StripeIntent.Status status = StripeIntent.Status.valueOf(data.getStringExtra("status"));
        String error = data.getStringExtra("error");
        callback.onSuccess(new PaymentIntentResult(new PaymentIntent(secret.substring(0, secret.indexOf("_secret_")),
                status, error == null ? null : new PaymentIntent.Error(error))));
        return true;
    }
}
