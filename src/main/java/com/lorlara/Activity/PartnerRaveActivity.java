package com.lorlara.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.flutterwave.raveandroid.RavePayActivity;
import com.flutterwave.raveandroid.RavePayManager;

/** The payment screen for Africa: PartnerStripeActivity's screen and records, paid through Rave. */
public class PartnerRaveActivity extends PartnerStripeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payMethod = "rave";
    }

    @Override
    void createPaymentIntent(String amount) {
        new RavePayManager(this).setAmount(Double.parseDouble(amount))
                .setEmail(getSharedPreferences("login", Context.MODE_PRIVATE).getString("userEmail", null)).initialize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == RavePayManager.RAVE_REQUEST_CODE && data != null) {
            boolean paid = resultCode == RavePayActivity.RESULT_SUCCESS;
            showResultDialog(paid ? "Payment completed" : "Payment failed", data.getStringExtra("response"), paid);
        }
    }
}
