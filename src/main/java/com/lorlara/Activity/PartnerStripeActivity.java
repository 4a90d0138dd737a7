/*
 * Takes a card payment for either a donation or, when the screen is opened with extras, a book
 * purchase, then records the result on the app's backend. A tap on the button checks the amount
 * and card, asks the backend to create a payment intent, sets up the Stripe configuration with the
 * returned publishable key and confirms the intent with the card widget's details. Stripe returns
 * the outcome through onActivityResult to StripeResultCallback, which shows a result dialog.
 * Pressing that dialog's button after a success sends the transaction to updateDonation or
 * updateBookPurchase, chosen by whether bookId is set, and a success response from either closes
 * the screen.
 */
package com.lorlara.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorlara.R;
import com.lorlara.Util.App;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardInputWidget;

import cz.msebera.android.httpclient.Header;

import cc.cloudist.acplibrary.ACProgressFlower;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerStripeActivity extends AppCompatActivity {
    private CardInputWidget cardInputWidget;
    private Stripe stripe;
    private Button donateButton;
    private Toolbar toolbar;
    private EditText amountInput;
    /**
     * Shown when a payment starts; dismissed in showResultDialog, in the payment-intent error
     * listener and in the failure handlers of both backend updates.
     */
    private ACProgressFlower progressDialog;
    private TextView namesView, emailView;
    private SharedPreferences prefs;
    /**
     * Created in onCreate from prefs and needed by addDefaultZonePref, so it must exist before
     * that call.
     */
    private SharedPreferences.Editor editor;
    /**
     * bookId stays null for a donation and is set from the "book_id" extra for a purchase; null
     * selects updateDonation in the result dialog.
     */
    private String userEmail, userName, localeCode, bookId = null, bookPrice;
    /**
     * Sent as the pay_method query value by updateDonation.
     */
    String payMethod = "stripe";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // stripe is the instance created in confirmPayment, which starts the confirmation whose
        // result arrives here; onPaymentResult hands the outcome to StripeResultCallback, which
        // calls showResultDialog.
        stripe.onPaymentResult(requestCode, data, new PartnerStripeActivity.StripeResultCallback(this));
    }

    /**
     * paymentStatus picks the title and text: "Payment completed", "Payment failed" or "Error";
     * any other string leaves the layout's defaults. ok is true only for a success, where message
     * is the PaymentIntent serialised to JSON by the callback; otherwise message is a Stripe error
     * message, which may be null, or an exception or status text.
     */
    void showResultDialog(String paymentStatus, String message, boolean ok) {
        Log.e("payment_message", String.valueOf(message));

        // Removes the progress shown since the button tap before the dialog appears.
        progressDialog.dismiss();
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog_response, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        TextView dialogTitle = dialogView.findViewById(R.id.txt_response_title);
        TextView dialogContent = dialogView.findViewById(R.id.txt_response_content);

        if (paymentStatus.contentEquals("Payment completed")) {
            dialogTitle.setText("Paiement réussi");
            // The payer's name comes from namesView, which onCreate filled from the stored
            // userName.
            Spanned boldName = Html.fromHtml("<b>" + namesView.getText().toString() + "</b>");
            dialogContent.setText(TextUtils.concat("Merci ", boldName, " pour votre don à Lumière Quotidienne. Nous vous apprécions et vous nous aidez à faire une différence."));

        } else if (paymentStatus.contentEquals("Payment failed")) {
            dialogTitle.setText("Payment failed");
            dialogContent.setText("Veuillez vérifier les détails de votre carte et réessayer");
        } else if (paymentStatus.contentEquals("Error")) {
            dialogTitle.setText("Erreur");

            // A message containing "declined" gets the card-refused text; any other, such as a
            // status name for a canceled intent, gets the try-later text.
            if (message.contains("declined")) {
                dialogContent.setText("Votre carte a été refusée");
            } else {
                dialogContent.setText("Veuillez réessayer plus tard");
            }

        }

        // The payment is recorded only when the user presses this button, not when the dialog
        // opens; with ok false the button just closes the dialog.
        builder.setPositiveButton("d'accord", (dialog, which) -> {
            if (ok) {
                dialog.dismiss();
                // The amount is read again from the field and sent as typed, for example "10", not
                // the cents value used to create the intent.
                String amount = amountInput.getText().toString();
                String currency = "usd";
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String device_date = formatter.format(date);
                try {
                    // On success message is the JSON of the PaymentIntent, and its "id" becomes
                    // txn_id.
                    JSONObject object = new JSONObject(message);
                    String txnId = object.getString("id");
                    Log.e("payment_string", txnId);
                    // "zone" is at least "default" because of addDefaultZonePref, while "zone_id"
                    // may be null.
                    String zoneName = prefs.getString("zone", null);
                    String zoneId = prefs.getString("zone_id", null);
                    if (bookId == null) {
                        Log.e("update", "partnership");
                        updateDonation(userName, userEmail, localeCode, "Complete", amount,
                                currency, device_date, txnId, zoneId, zoneName);
                    } else {
                        Log.e("update", "book purchase");
                        updateBookPurchase();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Writes "zone" as "default" only when the key is absent, so a zone already stored is kept; it
     * uses editor, so onCreate calls it after creating editor.
     */
    private void addDefaultZonePref() {
        if (!prefs.contains("zone")) {
            Log.e("Added zone pref", "true");
            editor.putString("zone", "default");
            editor.apply();
        }
    }

    void createPaymentIntent(String amount) {
        // Converts to the smallest currency unit: "10" becomes 10.0, then 1000.0, and is sent as
        // the string "1000.0". Double.valueOf throws on text that isn't a number; the click
        // handler only checks that the field isn't empty.
        Double amountDbl = Double.valueOf(amount);

        amountDbl = amountDbl * 100;
        String amountStr = String.valueOf(amountDbl);


        // Body of the POST, with the currency fixed to usd.
        JSONObject pubkeysJSON = null;
        try {
            pubkeysJSON = new JSONObject();
            pubkeysJSON.put("currency", "usd");
            pubkeysJSON.put("amount", amountStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Pubkeys", pubkeysJSON.toString());
        String url = "https://api.backend.example/create.php";

        // The response must contain "clientSecret" and "publishablekey"; a missing one goes to the
        // Error dialog.
        JsonObjectRequest paymentIntentRequest = new JsonObjectRequest(Request.Method.POST, url, pubkeysJSON,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response carries the client secret, so it is not logged
                        Log.e("stripe response", "payment intent created");
                        try {
                            String clientSecret = response.getString("clientSecret");
                            String publishKey = response.getString("publishablekey");
                            // Has to run before confirmPayment, which reads the key back from
                            // PaymentConfiguration.
                            PaymentConfiguration.init(getApplicationContext(), publishKey);
                            confirmPayment(clientSecret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showResultDialog("Error", e.toString(), false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only dismisses the progress and shows a snackbar; no
                // result dialog appears.
                Log.e("stripe error", error.toString());
                progressDialog.dismiss();
                Snackbar snackbar = Snackbar.make(donateButton, "Une erreur s'est produite, veuillez vérifier votre connexion Internet et réessayer", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(Color.parseColor("#1A237E"));
                snackbar.show();
            }
        });

        // Sent through the app-wide Volley queue held by App.
        App.getInstance().addToRequestQueue(paymentIntentRequest);
    }

    private void confirmPayment(String clientSecret) {
        // Returns null when the card details are incomplete, in which case no confirmation is
        // started.
        PaymentMethodCreateParams params = cardInputWidget.getPaymentMethodCreateParams();
        if (params != null) {
            ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams
                    .createWithPaymentMethodCreateParams(params, clientSecret);

            final Context context = getApplicationContext();

            // A new Stripe is built for each confirmation with the key just set up; this field is
            // the one onActivityResult later uses.
            stripe = new Stripe(
                    context,
                    PaymentConfiguration.getInstance(context).getPublishableKey()
            );

            // Starts the confirmation, including any extra card authentication, from this
            // activity; the outcome comes back through onActivityResult.
            stripe.confirmPayment(this, confirmParams);
        }

    }

    /**
     * Records a purchase with a GET carrying email, lang and bookid. Status 1 shows a toast and
     * closes the screen; any other status shows the failure toast and keeps it open.
     */
    private void updateBookPurchase() {
        String link = "https://api.backend.example/?purchase&add&email=" + Uri.encode(userEmail)
                + "&lang=" + AppConfig.LANGUAGE + "&bookid=" + Uri.encode(bookId);
        Log.e("check sync link-->", link);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false); // the values are encoded above; the client's own pass would decode them
        client.get(link, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("Book server update", new String(bytes));
                String response = new String(bytes);

                try {
                    JSONObject obj = new JSONObject(response);

                    int status = obj.getInt("status");

                    if (status == 1) {
                        Toast.makeText(getApplicationContext(), "Aktualisierte Zahlung", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Zahlungsaktualisierung fehlgeschlagen", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response that isn't the expected JSON is only printed and the screen stays
                    // open.
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a normal path the progress was already dismissed by showResultDialog.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Zahlungsaktualisierung fehlgeschlagen", Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partner);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The "login" preferences supply the user's name, email and locale code, and the locale
        // code is sent as country by updateDonation.
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        userName = prefs.getString("userName", null);
        userEmail = prefs.getString("userEmail", null);
        localeCode = prefs.getString("user_locale_code", null);

        // A missing locale code only shows a warning; the payment flow still continues.
        if (localeCode == null) {
            Toast.makeText(getApplicationContext(), "No country in prefs", Toast.LENGTH_LONG).show();
        }

        toolbar = findViewById(R.id.toolbar_donate);
        toolbar.setTitle("Faire un don");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        emailView = findViewById(R.id.tv_donate_email);
        namesView = findViewById(R.id.tv_donate_names);

        donateButton = findViewById(R.id.bt_donate_button);
        cardInputWidget = findViewById(R.id.cardInputWidget);
        amountInput = findViewById(R.id.et_donate_amount);

        emailView.setText(userEmail);
        namesView.setText(userName);

        // Any extras switch to purchase mode: the price is fixed, the amount field is locked and
        // the button is relabelled. If "book_id" is absent, bookId stays null and a success is
        // recorded as a donation.
        if (getIntent().getExtras() != null) {
            bookId = getIntent().getStringExtra("book_id");
            bookPrice = getIntent().getStringExtra("book_price");
            amountInput.setText(bookPrice);
            amountInput.setEnabled(false);
            donateButton.setText("Acheter");
        }


        // editor is created here, so addDefaultZonePref must come after this line.
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        editor = prefs.edit();

        addDefaultZonePref();
        // Built once here and reused for every payment attempt.
        ACProgressFlower.Builder builder = new ACProgressFlower.Builder(this);
        builder.direction(100);
        builder.themeColor(Color.BLUE);
        builder.text("Payant...");
        builder.textColor(Color.WHITE);
        builder.fadeColor(Color.TRANSPARENT);
        progressDialog = builder.build();

        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String amount = amountInput.getText().toString();
                // With both inputs missing, the card check wins: an empty amount and no card reach
                // the second branch and show the card toast, not the amount error.
                if (!amount.isEmpty() && cardInputWidget.getCard() != null) {
                    progressDialog.show();
                    createPaymentIntent(amount);

                } else if (cardInputWidget.getCard() == null) {
                    Toast.makeText(getApplicationContext(), "Veuillez saisir le numéro de carte", Toast.LENGTH_LONG).show();
                } else {
                    amountInput.setError("Veuillez saisir le montant");
                }
            }
        });

        // Request code 0 matches the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new
                    String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // Only a denial of the first permission shows the toast; an empty result array, as on
            // a cancelled request, shows nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Les services de localisation sont nécessaires pour connectez-vous à un lecteur.",
                        Toast.LENGTH_LONG).show();
            }
        }

    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Each value is URL-encoded into the GET query, with device_id taken from AppSettings and lang
     * from AppConfig. The response is handled as in updateBookPurchase: status 1 closes the
     * screen, and other statuses or a failure show the failure toast.
     */
    public void updateDonation(String names, String email, String country,
                               String status, String amount, String currency, String device_date,
                               String txn_id, String zone_id, String zone_name) {
        String link = "https://api.backend.example/index.php?donation"
                + "&names=" + Uri.encode(names) + "&lang=" + AppConfig.LANGUAGE + "&email=" + Uri.encode(email) + "&country="
                + Uri.encode(country) + "&status=" + Uri.encode(status) + "&amount=" + Uri.encode(amount) + "&currency=" + Uri.encode(currency)
                + "&device_date=" + Uri.encode(device_date) + "&device_id=" + Uri.encode(AppSettings.getDeviceId())
                + "&txn_id=" + Uri.encode(txn_id) + "&pay_method=" + Uri.encode(payMethod) + "&" +
                "zone_id=" + Uri.encode(zone_id) + "&zone_name=" + Uri.encode(zone_name);

        Log.d("check sync link-->", link);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false); // the values are encoded above; the client's own pass would decode them
        client.get(link, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("Donation server update", new String(bytes));
                String response = new String(bytes);

                try {
                    JSONObject obj = new JSONObject(response);

                    int status = obj.getInt("status");

                    if (status == 1) {
                        Toast.makeText(getApplicationContext(), "Paiement mis à jour", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "La mise à jour du paiement a échoué", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "La mise à jour du paiement a échoué", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Holds the activity only through a weak reference, so a pending Stripe result doesn't keep it
     * alive; if it has been collected, the result is dropped.
     */
    private static final class StripeResultCallback implements ApiResultCallback<PaymentIntentResult> {
        private final WeakReference<PartnerStripeActivity> activityRef;

        StripeResultCallback(@NonNull PartnerStripeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            final PartnerStripeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            PaymentIntent paymentIntent = result.getIntent();
            StripeIntent.Status status = paymentIntent.getStatus();
            if (status == StripeIntent.Status.Succeeded) {
                // Payment completed successfully
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                // The whole intent is serialised so that showResultDialog can read its "id" for
                // the backend record.
                activity.showResultDialog("Payment completed",
                        gson.toJson(paymentIntent), true
                );
            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                // Payment failed
                PaymentIntent.Error lastPaymentError = paymentIntent.getLastPaymentError();
                // The message is null when Stripe gives no last error; the "Payment failed" branch
                // of showResultDialog doesn't read it.
                activity.showResultDialog("Payment failed",
                        lastPaymentError == null ? null : lastPaymentError.getMessage(), false
                );
            } else {
                // Payment not completed (e.g. canceled or still processing)
                activity.showResultDialog("Error", status.toString(), false);
            }
        }

        @Override
        public void onError(@NonNull Exception e) {
            final PartnerStripeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }


            // Payment request failed
            activity.showResultDialog("Error",
                    e.toString(), false
            );
        }
    }


}
