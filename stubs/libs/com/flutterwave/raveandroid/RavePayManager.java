package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for Flutterwave's Rave payments (com.flutterwave.raveandroid, the billing service for Africa,
 * not served here): initialize() starts RavePayActivity for a result, which ANSWERS UNPAID unless a
 * test called setPaidForTests(true).
 */
public class RavePayManager {
    public static final int RAVE_REQUEST_CODE = 4100;
    static boolean paidForTests;
    private final Activity activity;
    private double amount;
    private String email;

    public RavePayManager(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: whether payments succeed. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public RavePayManager setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public RavePayManager setEmail(String email) {
        this.email = email;
        return this;
    }

    public void initialize() {
        activity.startActivityForResult(new Intent(activity, RavePayActivity.class).putExtra("amount", amount)
                .putExtra("email", email), RAVE_REQUEST_CODE);
    }
}
