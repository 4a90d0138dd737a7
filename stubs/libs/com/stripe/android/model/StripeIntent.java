package com.stripe.android.model;

/** STAND-IN for Stripe's StripeIntent (com.stripe.android, not served here): the intent's status. */
public interface StripeIntent {
    enum Status {
        RequiresPaymentMethod, Succeeded, Canceled, Processing
    }
}
