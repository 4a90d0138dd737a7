package com.stripe.android.model;

/** STAND-IN for Stripe's ConfirmPaymentIntentParams (com.stripe.android, not served here): the intent to confirm. */
public class ConfirmPaymentIntentParams {
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Drops the card params and keeps only the secret, whereas Stripe's params carry both.
     */
    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(PaymentMethodCreateParams params,
                                                                                 String clientSecret) {
        return new ConfirmPaymentIntentParams(clientSecret);
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
