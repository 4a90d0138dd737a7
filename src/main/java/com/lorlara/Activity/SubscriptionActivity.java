package com.lorlara.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;

import billing.standin.SubscriptionBilling;

import cz.msebera.android.httpclient.Header;

import app.database.UserDb;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private ProgressBar progressBar;
    private SharedPreferences loginPrefs;
    private TextView statusView;
    private Button subscribeButton;
    UserDb userDb;
    String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppSettings.setupWindow(getWindow(), SubscriptionActivity.this);
        userDb = new UserDb(this);

        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        userEmail = loginPrefs.getString("userEmail", "");

        toolbar = findViewById(R.id.toolbar_subscription);
        toolbar.setTitle(getResources().getString(R.string.subscription));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_subscription);
        statusView = findViewById(R.id.txt_subscription_status);
        subscribeButton = findViewById(R.id.btn_subscribe);
        showStatus();
        refreshStatus();

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriptionBilling.subscribe(userEmail, "monthly", new SubscriptionBilling.Listener() {
                    @Override
                    public void onResult(boolean paid, String message) {
                        Toast.makeText(SubscriptionActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (paid) {
                            storeStatus("active", "monthly");
                        }
                    }
                });
            }
        });
    }

    private void showStatus() {
        boolean active = "active".equals(loginPrefs.getString("subscription_status", null));
        statusView.setText(active ? R.string.subscription_active : R.string.subscription_inactive);
        subscribeButton.setVisibility(active ? View.GONE : View.VISIBLE);
    }

    private void storeStatus(String status, String plan) {
        userDb.updateSubscription(status, userEmail, plan);
        loginPrefs.edit().putString("subscription_status", status).apply();
        showStatus();
    }

    /** Asks the backend for the user's subscription and stores its answer. */
    private void refreshStatus() {
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppConfig.SUBSCRIPTION_STATUS_URL, new RequestParams("email", userEmail), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject obj = new JSONObject(new String(bytes));
                    if (obj.getInt("status") == 1) {
                        storeStatus(obj.getString("subscription_status"), obj.getString("plan"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
