package com.stripe.android;

import com.stripe.android.model.PaymentIntent;

/** STAND-IN for Stripe's PaymentIntentResult (com.stripe.android, not served here). */
public class PaymentIntentResult {
    private final PaymentIntent intent;

    public PaymentIntentResult(PaymentIntent intent) {
        this.intent = intent;
    }

    public PaymentIntent getIntent() {
        return intent;
    }
}
