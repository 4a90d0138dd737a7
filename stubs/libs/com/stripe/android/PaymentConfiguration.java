package com.stripe.android;

import android.content.Context;

/** STAND-IN for Stripe's PaymentConfiguration (com.stripe.android, not served here): the publishable key. */
public class PaymentConfiguration {
    private static PaymentConfiguration instance;
    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    /**
     * Returns null before init here, where Stripe's getInstance throws IllegalStateException.
     */
    public static PaymentConfiguration getInstance(Context context) {
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
