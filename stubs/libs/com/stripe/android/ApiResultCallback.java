package com.stripe.android;

/** STAND-IN for Stripe's result callback (com.stripe.android, not served here). */
public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
