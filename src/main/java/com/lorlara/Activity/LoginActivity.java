package com.lorlara.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;

import cz.msebera.android.httpclient.Header;

import app.database.UserDb;

import org.json.JSONException;
import org.json.JSONObject;

/** Signs in against the backend, keeps the user's session and opens the main screen. */
public class LoginActivity extends AppCompatActivity {

    private EditText emailInput, passwordInput;
    private ProgressBar progressBar;
    private AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppSettings.setupWindow(getWindow(), this);
        appSettings = new AppSettings(this);
        emailInput = findViewById(R.id.editText_email_login);
        passwordInput = findViewById(R.id.editText_password_login);
        progressBar = findViewById(R.id.progressBar_login);
        findViewById(R.id.button_login).setOnClickListener(v -> {
            String email = emailInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (email.isEmpty()) {
                emailInput.setError(getString(R.string.enter_email));
            } else if (password.isEmpty()) {
                passwordInput.setError(getString(R.string.enter_password));
            } else {
                login(email, password);
            }
        });
    }

    private void login(final String email, String password) {
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        new AsyncHttpClient().post("https://api.backend.example/api_v1/?login&lang=" + AppConfig.LANGUAGE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (obj.getInt("status") != 1) {
                        Toast.makeText(LoginActivity.this, obj.getString("response"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String name = obj.getString("name");
                    String status = obj.getString("subscription_status");
                    appSettings.editor.putString("userEmail", email).putString("userName", name)
                            .putString("subscription_status", status)
                            .putString("user_locale_code", obj.getString("locale_code"))
                            .putString("user_locale_continent", obj.getString("continent"))
                            .putBoolean(appSettings.loggedInKey, true).commit();
                    new UserDb(LoginActivity.this).addUser(email, name, "", status, obj.getString("subscription_plan"));
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
