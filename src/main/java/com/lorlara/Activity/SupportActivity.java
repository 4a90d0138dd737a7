package com.lorlara.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;

import app.data.model.AppInfo;

public class SupportActivity extends AppCompatActivity {

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppSettings.setupWindow(getWindow(), SupportActivity.this);

        toolbar = findViewById(R.id.toolbar_support);
        toolbar.setTitle(getResources().getString(R.string.support));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView contactView = findViewById(R.id.txt_support_contact);
        Button emailButton = findViewById(R.id.btn_support_email);
        AppInfo app = AppConfig.appInfo;
        if (app == null) {
            contactView.setText(R.string.no_app_info);
            emailButton.setVisibility(View.GONE);
            return;
        }
        contactView.setText(app.getAppContact());
        ((TextView) findViewById(R.id.txt_support_email)).setText(app.getAppEmail());
        ((TextView) findViewById(R.id.txt_support_website)).setText(app.getAppWebsite());
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + app.getAppEmail()));
                mail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(mail, getResources().getString(R.string.write_to_us)));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
