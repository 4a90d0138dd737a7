package com.lorlara.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.database.UserDb;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTestimonyActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private ProgressBar progressBar;
    private SharedPreferences loginPrefs;
    CircleImageView profileImage;
    Button submitButton;
    UserDb userDb;
    String userName;
    TextView successView;
    private EditText nameInput, emailInput, testimonyInput;

    public void sendTestimony(String email, String testimony) {
        progressBar.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams("email", email);
        params.put("testimony", testimony);
        params.put("names", userName);
        params.put("lang", AppConfig.LANGUAGE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppConfig.testimonyUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(new String(bytes));
                    if (obj.getInt("status") == 1) {
                        Toast.makeText(NewTestimonyActivity.this, "Témoignage soumis avec succès", Toast.LENGTH_SHORT).show();
                        successView.setVisibility(View.VISIBLE);
                        testimonyInput.setText("");
                    } else {
                        Toast.makeText(NewTestimonyActivity.this, obj.getString("response"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(NewTestimonyActivity.this, getResources().getString(R.string.not_sent),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_testimony);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppSettings.setupWindow(getWindow(), NewTestimonyActivity.this);
        userDb = new UserDb(this);

        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        userName = loginPrefs.getString("userName", null);

        toolbar = findViewById(R.id.toolbar_edit_profile);
        toolbar.setTitle(getResources().getString(R.string.testimony));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_edit_profile);
        nameInput = findViewById(R.id.editText_name_edit_profile);
        emailInput = findViewById(R.id.editText_email_edit_profile);
        testimonyInput = findViewById(R.id.edt_testimony);
        testimonyInput.setHint("Partagez votre témoignage");
        successView = findViewById(R.id.success_msg);
        profileImage = findViewById(R.id.imageView_user_edit_profile);
        ((TextView) findViewById(R.id.pg_title)).setText("Nouveau témoignage");

        Cursor cursor = userDb.getUserByEmail(loginPrefs.getString("userEmail", null));
        if (cursor.moveToFirst()) {
            String imagePath = cursor.getString(cursor.getColumnIndex("local_img_url"));
            if (!TextUtils.isEmpty(imagePath)) {
                profileImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
        }
        cursor.close();

        progressBar.setVisibility(View.GONE);
        nameInput.setText(userName);
        emailInput.setText(loginPrefs.getString("userEmail", null));

        submitButton = findViewById(R.id.btn_testimony);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String testimony = testimonyInput.getText().toString();
                if (testimony.trim().isEmpty()) {
                    testimonyInput.requestFocus();
                    testimonyInput.setError("Le témoignage ne peut pas être vide");
                } else {
                    sendTestimony(emailInput.getText().toString(), testimony);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
