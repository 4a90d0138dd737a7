package com.stripe.android.model;

/** STAND-IN for Stripe's Card (com.stripe.android, not served here): CardInputWidget gives one once its fields hold a valid card. */
public class Card {
}
