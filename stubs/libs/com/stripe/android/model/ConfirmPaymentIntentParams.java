package com.stripe.android.model;

/** STAND-IN for Stripe's ConfirmPaymentIntentParams (com.stripe.android, not served here). */
public class ConfirmPaymentIntentParams {
    private final PaymentMethodCreateParams paymentMethodCreateParams;
    private final String clientSecret;

    private ConfirmPaymentIntentParams(PaymentMethodCreateParams params, String clientSecret) {
        this.paymentMethodCreateParams = params;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(PaymentMethodCreateParams params,
                                                                                 String clientSecret) {
        return new ConfirmPaymentIntentParams(params, clientSecret);
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        return paymentMethodCreateParams;
    }
}
