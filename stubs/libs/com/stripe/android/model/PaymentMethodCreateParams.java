package com.stripe.android.model;

/** STAND-IN for Stripe's PaymentMethodCreateParams (com.stripe.android, not served here): a card payment. */
public class PaymentMethodCreateParams {
}
