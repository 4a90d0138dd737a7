package com.stripe.android.model;

/** STAND-IN for Stripe's Card (com.stripe.android, not served here): the card the widget holds. */
public class Card {
    public final String number, cvc;
    public final int expMonth, expYear;

    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }
}
