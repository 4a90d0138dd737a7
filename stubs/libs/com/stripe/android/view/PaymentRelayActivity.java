package com.stripe.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.stripe.android.Stripe;

/**
 * STAND-IN for Stripe's payment confirmation screen (com.stripe.android, a billing service not served
 * here): it ANSWERS UNPAID (the card declined) unless a test called Stripe.setPaidForTests(true).
 */
public class PaymentRelayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent().putExtra("client_secret", getIntent().getStringExtra("client_secret"));
        if (Stripe.isPaidForTests()) {
            result.putExtra("status", "Succeeded");
        } else {
            result.putExtra("status", "RequiresPaymentMethod").putExtra("error", "Your card was declined.");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
