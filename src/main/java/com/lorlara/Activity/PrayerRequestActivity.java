/*
 * Lets a signed-in user send a prayer request to the backend, with their stored name, email and
 * profile picture shown on the form. onCreate fills the fields from the "login" preferences, loads
 * the picture path from UserDb by email and wires the submit button, which rejects empty text.
 * sendPrayerRequest builds a GET link and reads the JSON reply: status 1 shows a success message
 * and clears the text, and any other status shows the server's "response" text.
 */
package com.lorlara.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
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
import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.database.UserDb;

import org.json.JSONException;
import org.json.JSONObject;

public class PrayerRequestActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private ProgressBar progressBar;
    private static SharedPreferences loginPrefs;
    TextView titleView;
    CircleImageView profileImage;
    Button submitButton;
    UserDb userDb;
    String userName;
    TextView successView;
    private EditText nameInput, emailInput, testimonyInput;

    /**
     * Shows the progress bar, then sends email, request text, the stored name and the app language
     * as encoded query values.
     */
    public void sendPrayerRequest(String email, String testimony) {
        progressBar.setVisibility(View.VISIBLE);

        // The email value follows AppConfig.prayerRequestUrl directly, so that URL must end at the
        // point where the email value belongs. names comes from the stored userName, not from the
        // name field.
        String prayerLink = AppConfig.prayerRequestUrl + Uri.encode(email) + "&prequest=" + Uri.encode(testimony) + "&names="
                + Uri.encode(userName) + "&lang=" + AppConfig.LANGUAGE;

        Log.e("prayer_request", prayerLink);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false); // the values are encoded above; the client's own pass would decode them
        client.get(prayerLink, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("Response", new String(bytes));
                String response = new String(bytes);

                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    // "response" is read before status is checked, so a reply without it skips
                    // both branches.
                    String resposneMsg = obj.getString("response");

                    if (status == 1) {
                        Toast.makeText(PrayerRequestActivity.this, "Demande de prière soumise avec succès",
                                Toast.LENGTH_SHORT).show();
                        successView.setVisibility(View.VISIBLE);
                        // Clears the text after a success so the next request starts empty.
                        testimonyInput.setText("");
                    } else {
                        Toast.makeText(PrayerRequestActivity.this, resposneMsg, Toast.LENGTH_SHORT).show();
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only hides the progress bar; no message is shown.
                progressBar.setVisibility(View.GONE);
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_testimony);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppSettings.setupWindow(getWindow(), PrayerRequestActivity.this);
        userDb = new UserDb(this);

        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        userName = loginPrefs.getString("userName", null);
        String userEmail = loginPrefs.getString("userEmail", null);
        String profileId = loginPrefs.getString("profileId", null);

        toolbar = findViewById(R.id.toolbar_edit_profile);
        toolbar.setTitle(getResources().getString(R.string.prayer_request));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_edit_profile);
        nameInput = findViewById(R.id.editText_name_edit_profile);
        emailInput = findViewById(R.id.editText_email_edit_profile);
        testimonyInput = findViewById(R.id.edt_testimony);
        testimonyInput.setHint("Partagez votre demande de prière");
        successView = findViewById(R.id.success_msg);
        titleView = findViewById(R.id.pg_title);
        profileImage = findViewById(R.id.imageView_user_edit_profile);

        // Looks up the stored email and uses the first row's local_img_url; an empty path shows
        // the default picture, and no row leaves the layout's image.
        Cursor cursor = userDb.getUserByEmail(loginPrefs.getString("userEmail", null));
        if (cursor != null && cursor.moveToFirst()) {
            String imagePath = cursor.getString(cursor.getColumnIndex("local_img_url"));
            if (!TextUtils.isEmpty(imagePath)) {
                profileImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            } else {
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
            }
        }
        cursor.close();

        progressBar.setVisibility(View.GONE);

        // Name and email are prefilled, but only the email field's value is sent.
        nameInput.setText(userName);
        emailInput.setText(userEmail);
        titleView.setText("Requête de Prière");

        submitButton = findViewById(R.id.btn_testimony);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email = emailInput.getText().toString();
                String testimony = testimonyInput.getText().toString();

                // Only completely empty text is rejected; text made only of spaces is sent.
                if (testimony.isEmpty()) {
                    testimonyInput.requestFocus();
                    testimonyInput.setError("La demande de prière ne peut pas être vide");
                } else {
                    sendPrayerRequest(email, testimony);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
