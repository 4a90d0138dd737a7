/*
 * Shows the privacy-policy HTML held in AppConfig.appInfo as formatted text, under a toolbar whose
 * up arrow acts like back.
 */
package com.lorlara.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;

import app.data.model.AppInfo;

public class PrivacyPolicyActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private TextView policyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppSettings.setupWindow(getWindow(), PrivacyPolicyActivity.this);

        toolbar = findViewById(R.id.toolbar_privacy_policy);
        toolbar.setTitle(getResources().getString(R.string.privacy_policy));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        policyView = findViewById(R.id.textview_privacy_policy);

        AppInfo app = AppConfig.appInfo;
        // When appInfo is null, the text view keeps its layout content; otherwise Html.fromHtml
        // turns the policy's tags into styled text.
        if (app != null) {
            policyView.setText(Html.fromHtml(app.getPrivacyPolicy()));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
