package com.stripe.android.model;

/** STAND-IN for Stripe's PaymentIntent (com.stripe.android, not served here); the app shows its fields as JSON and reads "id". */
public class PaymentIntent {
    private final String id;
    private final StripeIntent.Status status;
    private final Error lastPaymentError;

    public PaymentIntent(String id, StripeIntent.Status status, Error lastPaymentError) {
        this.id = id;
        this.status = status;
        this.lastPaymentError = lastPaymentError;
    }

    public StripeIntent.Status getStatus() {
        return status;
    }

    public Error getLastPaymentError() {
        return lastPaymentError;
    }

    public static class Error {
        private final String message;

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
