package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * STAND-IN for Rave's payment screen (com.flutterwave.raveandroid, a billing service not served here):
 * answers RESULT_ERROR (declined) unless a test called RavePayManager.setPaidForTests(true); the
 * "response" extra is the transaction as JSON.
 */
public class RavePayActivity extends Activity {
    public static final int RESULT_SUCCESS = 111, RESULT_ERROR = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response = new JSONObject();
        try {
            response.put("amount", getIntent().getDoubleExtra("amount", 0)).put("email", getIntent().getStringExtra("email"));
            if (RavePayManager.paidForTests) {
                response.put("status", "successful").put("id", "rave-" + UUID.randomUUID());
            } else {
                response.put("status", "error").put("message", "Transaction declined");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RavePayManager.paidForTests ? RESULT_SUCCESS : RESULT_ERROR,
                new Intent().putExtra("response", response.toString()));
        finish();
    }
}
