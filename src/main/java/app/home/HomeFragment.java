/*
 * Builds the home screen shown inside MainActivity. The screen holds the day's devotional, an ad
 * slider, a live-stream card, featured videos, a book list and a news list, plus chips for joining
 * a volunteer network, sponsoring and sharing. onCreateView wires every view and checks the
 * network once. Online, it fetches content over HTTP, using AsyncHttpClient for the devotional and
 * news check and Volley, queued through App, for the rest. Offline, it falls back to the SQLite
 * devotional and bundled assets. The two devotional loaders fill shared string fields and then the
 * views, calling each other with a null root that ends the chain. The static login preferences,
 * read in onCreateView and refreshed in onResume, supply the email, name, locale and subscription
 * status that gate premium content.
 */
package app.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.glide.slider.library.SliderLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorlara.Activity.MainActivity;
import com.lorlara.Activity.PartnerRaveActivity;
import com.lorlara.Activity.PartnerStripeActivity;
import com.lorlara.Activity.SubscriptionActivity;
import com.lorlara.Activity.WatchActivity;
import com.lorlara.R;
import com.lorlara.Service.DevotionalService;
import com.lorlara.Util.App;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;
import com.lorlara.Util.ConnectivityRegistry;
import com.lorlara.Util.ImageLoader;
import com.lorlara.Util.PrefsUtils;
import com.lorlara.Util.StreamCallback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.adapter.BookAdapter;
import app.adapter.DynaContentAdapter;
import app.adapter.VideoAdapter;
import app.adapter.ZoneSpinnerAdapter;
import app.database.DevotionalDb;
import app.database.JsonCacheDb;
import app.database.ProgressHelper;
import app.database.UserDb;
import app.model.Book;
import app.model.DynaContent;
import app.video.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment serves as the click listener only for the offline slides, which register it
 * explicitly; online ad slides get their own lambda. As a ConnectivityListener it is held by the
 * application's ConnectivityRegistry between onStart and onStop.
 */
public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ConnectivityRegistry.ConnectivityListener {

    private TextView noBookText, noCommentText, bookNameText, descriptionText, fullDevotionalText, fullConfessionText;
    private RecyclerView relatedBooksRecycler, commentsRecycler, videosRecycler, dynaContentRecycler;
    private RelativeLayout relatedBookLayout;
    String logTag = "..." + HomeFragment.class.getSimpleName();
    Button viewMoreVideosButton;
    private TextView fullFurtherStudyText,confessionTitle, furtherStudyTitle, fullReadingPlanAText, fullReadingPlanBText;
    private TextView readingPlanATitle, readingPlanBTitle, groupedVideosTitle;
    private SliderLayout adSlider;
    TextView greetTitle;
    /**
     * Obtained from the App instance in onCreate. onStart registers this fragment with it, onStop
     * removes it, and it is handed to VideoAdapter for the featured videos.
     */
    private ConnectivityRegistry lifecycleHub;

    ImageView viewMoreImage;

    ImageView greetingImage;

    private Context appContext;
    /**
     * Static, so it is shared by every instance of this fragment. It is assigned in onCreateView,
     * refreshSession, checkNewsAvailability and showNewsDialog. onSliderClick and the sponsor chip
     * read it before any reassignment, so they depend on onCreateView having run first.
     */
    private static SharedPreferences loginPrefs;
    /**
     * Created in onCreateView from loginPrefs and used there only to store the one-time "Congs"
     * flag.
     */
    private static SharedPreferences.Editor loginPrefsEditor;
    /**
     * selectedZoneId and selectedZoneName are filled by splitting the spinner item's text at "=";
     * submitVolunteer overwrites selectedZoneName from the value it is passed.
     */
    private String selectedZoneId, selectedZoneName, userName, userEmail;
    private ZoneSpinnerAdapter<String, String> zoneAdapter;
    CircleImageView profileImage;
    TextView greetNameText;
    Typeface muliLightFont;
    /**
     * Public and static, so it points at the button of whichever instance ran onCreateView last.
     */
    public static Button timelineButton;
    private TextView descTitle, commentTitle;
    TextView relatedTitle;

    // new design
    LinearLayout playVideoLayout;
    TextView videoTitleText, videoSubtitleText, videoCategoryText;
    RoundedImageView streamThumbnail;
    CardView streamCard;

    MaterialButton joinNowButton, joinLaterButton;
    ProgressBar joinProgress;
    Chip joinNetworkChip, sponsorChip, shareChip;
    View separatorView;
    TextInputEditText nameInput, emailInput;
    AppCompatSpinner zoneSpinner;

    /**
     * Public and static. loadStreamVideo sets it to the src_link of each stream entry in turn, so
     * after a response it holds the last entry's link.
     */
    public static String lastStreamUrl;

    // sqlite
    String currentDate, devoTitle, devoExcerpt, devoPhotoLink, devoBody, devoFurtherStudy, devoConfession, devoReadingPlanA, devoReadingPlanB, devoUploadDate;
    /**
     * Read with a single-space default, so only a stored value of exactly "inactive" triggers the
     * premium dialogs. Any other value, including the default, counts as not inactive.
     */
    String subscriptionStatus;
    /**
     * dateKeyFormat produces the yyyy-MM-dd string used as the per-day key for DevotionalDb and
     * JsonCacheDb rows. Each loader rebuilds both formats before using them.
     */
    SimpleDateFormat dateKeyFormat, displayDateFormat;
    JsonCacheDb jsonCache;
    DevotionalDb devoDb;
    ProgressHelper progressHelper;
    UserDb userDb;

    // Ads
    HashMap<String, Integer> adImageMap;
    /**
     * Rebuilt for every ad in the online response, so it never holds more than that one ad's id
     * and image address.
     */
    HashMap<String, String> adLinkMap;

    /**
     * Rereads the login preferences, so a subscription status changed while another screen was in
     * front is picked up when onResume calls this. It also reloads the profile picture for the
     * stored email.
     */
    private void refreshSession() {
        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        subscriptionStatus = loginPrefs.getString("subscription_status", " ");
        Log.e("on refresh session-->", subscriptionStatus);

        if(subscriptionStatus.equals("inactive")){

        }
        // The email default is a single space, so with no stored email the lookup uses " " instead
        // of an address.
        Cursor c = userDb.getUserByEmail(loginPrefs.getString("userEmail", " "));

        // Only the first matching row is used. The picture is decoded from the file path saved in
        // local_img_url, and the current image stays when no row is found.
        if (c != null && c.moveToFirst()) {
            String localBitmapPath = c.getString(c.getColumnIndex("local_img_url"));
            profileImage.setImageBitmap(BitmapFactory.decodeFile(localBitmapPath));
        }
        // Closed on both paths, including when moveToFirst found no row.
        if (c != null) c.close();
    }

    /**
     * Shows a titled message after a successful volunteer submission. The sheet's content view is
     * passed only as the parent for layout parameters, since attachToRoot is false.
     * submitVolunteer calls this while the sheet is still open, before dismissing it.
     */
    private void showResponseDialog(String content, String title, final String status, BottomSheetDialog dialog) {
        final ViewGroup mViewGroup = dialog.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(appContext).inflate(R.layout.my_dialog_response, mViewGroup, false);
        // Built on appContext, the context captured in onCreate, not on the bottom sheet.
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setView(dialogView);
        TextView titleEdt = dialogView.findViewById(R.id.txt_response_title);
        TextView contentEdt = dialogView.findViewById(R.id.txt_response_content);
        contentEdt.setText(content);
        titleEdt.setText(title);

        builder.setPositiveButton("D'accord", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (status.equals("true")) {
                }
            }
        });
        builder.create().show();
    }

    /**
     * Offers a subscription with the given message. It is used when an inactive subscriber taps a
     * reading plan, the further-study text or the view-more-videos button. The positive button
     * starts SubscriptionActivity.
     */
    private void showPremiumDialog(String content) {
        final ViewGroup mViewGroup = getActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, mViewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        TextView subscribeEdt = dialogView.findViewById(R.id.txt_premium_content);
        subscribeEdt.setText(content);

        builder.setPositiveButton("SUBSCRIBE NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent startSubIntent = new Intent(getActivity(), SubscriptionActivity.class);
                startActivity(startSubIntent);
            }
        });
        // A null listener still closes the dialog when the button is pressed.
        builder.setNegativeButton("CANCEL", null);
        builder.create().show();
    }
    /**
     * Parses a cached payload shaped as TV_APP.random_videos into Video items through PrefsUtils
     * and shows them in a two-column VideoAdapter; a null or empty list hides the recycler. A
     * missing key raises JSONException, which is only logged and leaves the recycler as it was.
     * Every path returns null, and the caller in onViewCreated ignores the result.
     */
    private ArrayList<Video> showFeaturedVideos(String jsonPayload) {
        if (jsonPayload != null) {
            try {
                JSONObject jsonBase = new JSONObject(jsonPayload);
                JSONObject jsonTvApp = jsonBase.getJSONObject("TV_APP");
                JSONArray jsonFeaturedVideos = jsonTvApp.getJSONArray("random_videos");
                ArrayList<Video> videos = PrefsUtils.parseVideos(getContext(), jsonFeaturedVideos);
                if (videos != null && videos.size() > 0) {
                    int cols = 2;
                    VideoAdapter videoAdapter = new VideoAdapter(cols, lifecycleHub, (MainActivity) getActivity(), videos);
                    videosRecycler.setAdapter(videoAdapter);

                } else {
                    videosRecycler.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Log.e(logTag, e.toString());
                e.printStackTrace();
            }
        } else {
            Log.w(logTag, "Last Response is NULL");
        }
        return null;
    }

    /**
     * Reads the bundled zones.json asset into one UTF-8 string, or returns null when the asset
     * cannot be opened or read. The buffer is sized from available() and filled by a single read
     * call.
     */
    public String readZonesJson() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("zones.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    /**
     * Fetches today's devotional for AppConfig.LANGUAGE, stores it in SQLite under today's date
     * and fills the devotional views. When the request fails, the devotional stored for today is
     * shown instead.
     */
    public void loadDevotionalFromNetwork(View root) {

        Log.e("devostatus>>", "loading from live");
        // The key is today's date in the device's default time zone, and the same string is later
        // used to name the SQLite row, so request and storage refer to the same day.
        dateKeyFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat("EEEE, dd MMMM");
        currentDate = dateKeyFormat.format(new Date());
        // AppConfig.LANGUAGE and the date key select which devotional the server returns.
        String holyContent_Url = "https://api.daily-devotions.example/?lang="+AppConfig.LANGUAGE+"&devotional&date="+currentDate;
        Log.e("devourl>>",holyContent_Url);


        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The timeout is in milliseconds: 10 s, as the Volley requests below start with.
        httpClient.setTimeout(10000);
        // AsyncHttpResponseHandler delivers its callbacks on the thread that created it, here the
        // main thread, which is why onSuccess can set views directly.
        httpClient.get(holyContent_Url, null, new AsyncHttpResponseHandler() {
            // called when the request succeeds
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] bytes) {
                Log.d("devoresponse>>",new String(bytes));
                String responseString = new String(bytes);

                try {
                    JSONObject responseObject = new JSONObject(responseString);
                    JSONArray resultsArray = responseObject.getJSONArray("devotionals");
                    // With an empty array nothing is stored or shown and onFailure is not called,
                    // so the views keep whatever they held before.
                    if (resultsArray != null && resultsArray.length() > 0) {

                        // Every element overwrites the same fields, so with several devotionals
                        // only the last one is stored and shown. A missing key throws
                        // JSONException partway through; the insert and display are then skipped,
                        // while the fields keep the values assigned so far.
                        for (int i = 0; i < resultsArray.length(); i++) {
                            JSONObject resultObject = resultsArray.getJSONObject(i);

                            devoTitle = resultObject.getString("title");
                            devoExcerpt = resultObject.getString("excerpt");
                            devoPhotoLink = resultObject.getString("photo_link");
                            devoBody = resultObject.getString("content_body");
                            devoFurtherStudy = resultObject.getString("further_study");
                            devoConfession = resultObject.getString("confession_or_prayer");
                            devoReadingPlanA = resultObject.getString("one_yearbb");
                            devoReadingPlanB = resultObject.getString("two_yearbb");
                            devoUploadDate = resultObject.getString("upload_date");

                        }
                        // Stored under today's key, which is what loadDevotionalFromDatabase looks
                        // up. devoUploadDate is not among the values passed.
                        if (devoDb.insertDevotional(devoTitle, devoExcerpt, devoPhotoLink, devoBody, devoFurtherStudy, devoConfession, devoReadingPlanA, devoReadingPlanB, currentDate)) {
                            Log.e("sqlite--->", "insert OK at " + currentDate);
                        } else {
                            Log.e("sqlite--->", "something wrong " + currentDate);
                        }


                        // The header shows the server's upload_date text as-is, whereas the
                        // database path shows the stored devodate column.
                        bookNameText.setText(devoUploadDate);
                        // The excerpt is followed by a red "read more" hint rendered from HTML.
                        // Tapping descriptionText then reveals the full sections, as set up in
                        // onCreateView.
                        String descriptionHTML = devoExcerpt+"<font color=#ff0000> Lire la suite ...</font>";
                        descriptionText.setText(Html.fromHtml(descriptionHTML));
                        descTitle.setText(devoTitle);

                        // load devo image into graphic view
                        Picasso.get().load(devoPhotoLink).into(greetingImage);

                        fullDevotionalText.setText(Html.fromHtml(devoBody));
                        fullConfessionText.setText(Html.fromHtml(devoConfession));
                        // Further study and both reading plans are drawn as blue underlined text.
                        // Their click listeners in onCreateView gate them on the subscription
                        // status.
                        fullFurtherStudyText.setText(Html.fromHtml("<font color=#0078d7><u>"+devoFurtherStudy+"</u></font>"));
                        fullReadingPlanAText.setText(Html.fromHtml("<font color=#0078d7><u>"+devoReadingPlanA+"</u></font>"));
                        fullReadingPlanBText.setText(Html.fromHtml("<font color=#0078d7><u>"+devoReadingPlanB+"</u></font>"));

                        if(subscriptionStatus.equals("inactive")){
                            showSubscribePrompt();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            // when error occurs such as No network, today's stored devotional is shown; the null
            // root keeps loadDevotionalFromDatabase from coming back here
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] bytes, final Throwable throwable) {
                loadDevotionalFromDatabase(null);
            }
        });


    }

    /**
     * Reads today's row from SQLite. With no row, or a row whose title is null or empty, it falls
     * back to the network load, unless root is null (the network load has just failed).
     */
    public void loadDevotionalFromDatabase(View root) {

        Log.e("devo status->", "loading from sqlite");
        dateKeyFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat("EEEE, dd MMMM");
        currentDate = dateKeyFormat.format(new Date());

        // Only a row stored under today's key is used; a devotional from an earlier day is not
        // shown.
        Cursor c = devoDb.getDevotional(currentDate);

        if (c != null && c.moveToFirst()) {

            // A row whose title is null or empty is treated the same as no row.
            devoTitle = c.getString(c.getColumnIndex("title")); // title
            if (devoTitle != null && !devoTitle.isEmpty()) {

                devoExcerpt = c.getString(c.getColumnIndex("excerpt")); // excerpt
                devoPhotoLink = c.getString(c.getColumnIndex("img")); // photo link
                devoBody = c.getString(c.getColumnIndex("full_devo")); // content body
                devoFurtherStudy = c.getString(c.getColumnIndex("further")); //further_study
                devoConfession = c.getString(c.getColumnIndex("confession")); // confession
                devoReadingPlanA = c.getString(c.getColumnIndex("r1")); // one-year plan
                devoReadingPlanB = c.getString(c.getColumnIndex("r2")); // two-year plan
                devoUploadDate = c.getString(c.getColumnIndex("devodate")); //dated
                c.close();

                bookNameText.setText(devoUploadDate);
                String descriptionHTML = devoExcerpt+"<font color=#ff0000> Lire la suite ...</font>";
                descriptionText.setText(Html.fromHtml(descriptionHTML));
                descTitle.setText(devoTitle);

                // load devo image into graphic view
                Picasso.get().load(devoPhotoLink).into(greetingImage);

                fullDevotionalText.setText(Html.fromHtml(devoBody));
                fullConfessionText.setText(Html.fromHtml(devoConfession));
                fullFurtherStudyText.setText(Html.fromHtml("<font color=#0078d7><u>"+devoFurtherStudy+"</u></font>"));
                fullReadingPlanAText.setText(Html.fromHtml("<font color=#0078d7><u>"+devoReadingPlanA+"</u></font>"));
                fullReadingPlanBText.setText(Html.fromHtml("<font color=#0078d7><u>"+devoReadingPlanB+"</u></font>"));

            } else if (root != null) {
                // root serves only as a flag here. Non-null means this call did not come from a
                // failed network load, so a retry over the network is allowed.
                loadDevotionalFromNetwork(root);
            }

        } else if (root != null) {
            Log.e("devo status->", "devo not found in sqlite, shifting to cloud");
            loadDevotionalFromNetwork(root);
        }
        if (c != null) c.close();
    }

    /**
     * Asks the news endpoint, keyed by email, device id and device date, whether this user has
     * news to see. It shows the news page for each result marked available and not yet viewed.
     * Failures are ignored, so a server or network error simply shows nothing.
     */
    public void checkNewsAvailability() {

        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        String emaileAdress = loginPrefs.getString("userEmail", " ");

        String newsUrl = AppConfig.NEWS_URL+emaileAdress+"&deviceid="+ AppSettings.getDeviceId()+"&device_date="+ AppSettings.getDeviceDate();
        Log.e("news>>",newsUrl);


        AsyncHttpClient client = new AsyncHttpClient();
        client.get(newsUrl, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseBodyString = new String(responseBody);
                Log.e("news>>",responseBodyString);
                try {
                    JSONObject responseObject = new JSONObject(responseBodyString);
                    JSONArray results = responseObject.getJSONArray("result");
                    // One dialog opens per matching entry, so two qualifying entries show two
                    // stacked dialogs.
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject resultObject = results.getJSONObject(i);
                        String view_status = resultObject.getString("status");
                        String available = resultObject.getString("available");
                        // isAdded: the user may have left Home before the answer came
                        if (available.equals("1")&&!view_status.equals("1")&&isAdded()){
                            showNewsDialog();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * Opens a bottom sheet for joining the distribution network. The name and email are prefilled
     * from the login data, the zone spinner is built from zones.json, and there are buttons to
     * submit now or later. The inputs and the progress bar are stored in fields so that
     * submitVolunteer can reach joinProgress.
     */
    public void showJoinNetworkSheet() {

        View view = getLayoutInflater().inflate(R.layout.join_network_bottomsheet, null);

        nameInput = view.findViewById(R.id.id_name);
        emailInput = view.findViewById(R.id.id_email);
        zoneSpinner = view.findViewById(R.id.textFieldZone);
        joinNowButton = view.findViewById(R.id.bt_join_now);
        joinLaterButton = view.findViewById(R.id.bt_join_later);
        joinProgress = view.findViewById(R.id.pb_join_distribution_network);

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(view);

        // populate the fields
        nameInput.setText(userName);
        // userEmail was read with a null default, so with no stored email the field stays empty.
        emailInput.setText(userEmail);

        Log.d("Zones", readZonesJson());

        try {
            JSONArray allZones = new JSONArray(readZonesJson());

            // A LinkedHashMap keeps the zones in file order for the spinner. A repeated zone_id
            // keeps its first position but takes the later name.
            LinkedHashMap<String, String> hashLookup = new LinkedHashMap<String, String>();
            for (int i = 0; i < allZones.length(); i++) {
                JSONObject zoneObject = allZones.getJSONObject(i);
                Log.e("zone ID-->", zoneObject.getString("zone_id"));
                hashLookup.put(zoneObject.getString("zone_id"), zoneObject.getString("zonal_name"));
                Log.d("Hash Zone", hashLookup.toString());
            }

            // initialize the spinner adapter
            zoneAdapter = new ZoneSpinnerAdapter<>(getActivity(), android.R.layout.simple_spinner_item, hashLookup);
            zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            zoneSpinner.setAdapter(zoneAdapter);


            zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {



                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The selected item's text is split at "=". For an item "7=Centre",
                    // selectedZoneId becomes "7" and selectedZoneName "Centre"; text after a
                    // second "=" would be dropped.
                    String selectedFromList = zoneSpinner.getItemAtPosition(i).toString();
                    String zone[] = selectedFromList.split("=");
                    selectedZoneId = zone[0];
                    selectedZoneName = zone[1];

                    Log.e("key", zone[0]);
                    Log.e("value", zone[1]);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (JSONException e) {
            // A malformed zones.json is only printed; the sheet still opens, with no zone choices
            // in the spinner.
            e.printStackTrace();
        }

        joinNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; the first empty one gets an inline error and
                // nothing is sent. The email's format is not checked here.
                if (nameInput.getText().toString().contentEquals("")) {
                    nameInput.setError("Veuillez entrer le nom");
                } else if (emailInput.getText().toString().contentEquals("")) {
                    emailInput.setError("Veuillez saisir un e-mail");
                } else {

                    // String.valueOf turns the selected item into the same "id=name" text that
                    // submitVolunteer splits.
                    String selectedZone = String.valueOf(zoneSpinner.getSelectedItem());
                    submitVolunteer(nameInput.getText().toString(), emailInput.getText().toString(), selectedZone, bottomSheetDialog);
                }

            }
        });

        joinLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a toast is shown; the sheet stays open until the user closes it.
                Toast.makeText(getActivity(), "Vos donn\u00e9es ont \u00e9t\u00e9 enregistr\u00e9es pour plus tard", Toast.LENGTH_LONG).show();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Copies the bundled home_sept.txt asset into JsonCacheDb under the key "home" and today's
     * date; it runs when the fragment starts offline. Joining lines without separators keeps valid
     * JSON valid, since JSON never needs whitespace between tokens.
     */
    public void cacheHomeFile() {

        dateKeyFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = dateKeyFormat.format(new Date());
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader= new BufferedReader(
                    new InputStreamReader(getActivity().getAssets().open("home_sept.txt")));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String json = sb.toString();
        Log.i("JSON HOME FILE", json);

        if (jsonCache.insertJson("home", json, currentDate)) {
            // the json was stored in the database
            Log.e("(json)sqlite--->", "insert OK at " + currentDate);
        } else {
            Log.e("(json)sqlite--->", "someting wrong" + currentDate);
        }
    }

    /**
     * Shows the user's news page in a WebView inside an AlertDialog. Caching is turned off, so
     * each opening fetches the current page. Links tapped in the page load in the same WebView,
     * because shouldOverrideUrlLoading loads them itself and returns true.
     */
    public void showNewsDialog() {

        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        String emailAddress = loginPrefs.getString("userEmail", " ");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        WebView wv = new WebView(getActivity());
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String url = "https://backend.daily-devotions.example/api-news/content/?email="+emailAddress;
        wv.loadUrl(url);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        builder.setView(wv);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Handles taps on the offline slides, which register this fragment as their listener. The
     * bundle's "extra" value is compared with fixed strings in a run of independent ifs, so a
     * value matching none of them opens nothing. Of the two offline names, "Partenaire avec nous"
     * matches the partner branch.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

        // Read before the partner branches reassign loginPrefs, so it relies on the static
        // preferences already set by onCreateView.
        String locale = loginPrefs.getString("user_locale_code", " ");

        if (slider.getBundle().get("extra").equals("Upgrade Your Subscription")) {
            Intent subscriptionIntent = new Intent(getActivity(), SubscriptionActivity.class);
            startActivity(subscriptionIntent);

        }
       if (slider.getBundle().get("extra").equals("Partenaire avec nous")) {
            loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
            // The partner page receives the stored email, locale code, name and the device's
            // ANDROID_ID as query values.
            String partner_link = "https://backend.daily-devotions.example/partner/?email="+
                    loginPrefs.getString("userEmail", " ")+
                    "&country="+locale+
                    "&name="+loginPrefs.getString("userName", " ")+
                    "&deviceid="+
                    Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
           Intent partnerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(partner_link));
           startActivity(partnerIntent);
        }

         // This branch builds the same address as the partner branch and opens it the same way.
         if (slider.getBundle().get("extra").equals("Sponsor A Language")) {
            loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
            String sponsor_link = "https://backend.daily-devotions.example/partner/?email="+
                    loginPrefs.getString("userEmail", " ")+
                    "&country="+locale+
                    "&name="+loginPrefs.getString("userName", " ")+
                    "&deviceid="+
                    Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            Intent partnerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor_link));
            startActivity(partnerIntent);
        }

        // This value and the next one differ only by a space, and each opens its own ad address.
        if (slider.getBundle().get("extra").equals("Rhapsody Bible")) {

            Intent sponsorOnlinelIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.daily-devotions.example/images/ads/launch.php?d=ad3"));
            startActivity(sponsorOnlinelIntent);
        }

        if (slider.getBundle().get("extra").equals("RhapsodyBible")) {

            Intent bibleOnlineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.daily-devotions.example/images/ads/launch.php?d=ad4"));
            startActivity(bibleOnlineIntent);
        }

        if (slider.getBundle().get("extra").equals("ropc")) {

            Intent prayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.daily-devotions.example/images/ads/launch.php?d=ad1"));
            startActivity(prayIntent);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is already available in onCreate, so the application object can be
        // reached. The registry is needed by onStart and by the video adapter.
        lifecycleHub = ((App) getActivity().getApplication()).getConnectivityRegistry();

        try {
            // Binds the Custom Tabs service of the device's browser to warm it up and hint the give
            // page. Any exception is only logged, so the fragment still starts when binding fails.
            CustomTabsClient.bindCustomTabsService(getActivity(), CustomTabsClient.getPackageName(getActivity(), null), new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                    Log.e("TAG", "onCustomTabsServiceConnected");
                    // warmup starts the browser process early, and mayLaunchUrl then hints the
                    // give page so the browser can preload it. The session is not kept, so this
                    // hint is its only use.
                    customTabsClient.warmup(0L);

                    // Create a session
                    CustomTabsSession session = customTabsClient.newSession(new CustomTabsCallback());
                    session.mayLaunchUrl(Uri.parse("http://daily-devotions.example/give"), null, null);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.e("TAG", "onServiceDisconnected");
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Captured once here; showResponseDialog builds its AlertDialog on it.
        appContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Ad slider
        LayoutInflater localInflator  = LayoutInflater.from(getActivity());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = localInflator.inflate(R.layout.activity_scdhome, container, false);

        adSlider = rootView.findViewById(R.id.id_french_ads_slider);

        // instantiate the  objects
        devoDb = new DevotionalDb(getActivity());
        // The database helpers are created per view, so each new view of this fragment gets fresh
        // instances for the loaders and refreshSession.
        jsonCache = new JsonCacheDb(getActivity());
        userDb = new UserDb(getActivity());
        progressHelper = new ProgressHelper(getActivity());


        // new design elements
        joinNetworkChip = rootView.findViewById(R.id.ch_join_network);
        sponsorChip = rootView.findViewById(R.id.ch_sponsor);
        shareChip = rootView.findViewById(R.id.ch_share);
        separatorView = rootView.findViewById(R.id.v_separator);
        streamCard = rootView.findViewById(R.id.cv_stream_video);

        final SliderLayout slider = rootView.findViewById(R.id.id_french_ads_slider);
        viewMoreImage = rootView.findViewById(R.id.iv_view_more);

        joinNetworkChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJoinNetworkSheet();
            }
        });
        // Uses the continent stored at login. Exactly "Africa" leads to PartnerRaveActivity;
        // anything else, including the single-space default, leads to PartnerStripeActivity.
        sponsorChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String continent = loginPrefs.getString("user_locale_continent", " ");
                if (continent.contentEquals("Africa")){
                    Intent partnerRaveActivity = new Intent(getActivity(), PartnerRaveActivity.class);
                    startActivity(partnerRaveActivity);
                }else {
                    Intent partnerStripeActivity = new Intent(getActivity(), PartnerStripeActivity.class);
                    startActivity(partnerStripeActivity);
                }

            }
        });

        // Builds a plain-text share with a localized recommendation line and the store page
        // address, offered through the system chooser.
        shareChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareBody = "";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareSub = "Daily Devotions";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                shareBody += "\n" + getResources().getString(R.string.Let_me_recommend_you_this_application) + "\n\n";
                shareBody += "https://play.google.com/store/apps/details?id=com.example.devotions";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Partagez l'application Daily Devotions"));
            }
        });

        // Selecting the tab programmatically makes the host's bottom navigation switch to the
        // purchases item, as if the user had tapped it.
        viewMoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bt_nav_menu);
                bottomNavigationView.setSelectedItemId(R.id.bt_nav_purchases);
            }
        });


        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard hidden when this screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // checking for screen sizes
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Sizes in dp are pixels divided by density. For example, 1080 px at density 3.0 gives 360
        // dp; only the width is logged.
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        Log.e("width>>",String.valueOf(dpWidth));

        // set typefaces
        Typeface publicSansRegFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PublicSans_Regular.ttf");
        Typeface poppiesRegFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Poppins_Regular.ttf");
        muliLightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli_Light.ttf");

        // read the session data from shared preferences
        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // The editor is kept in the static field for the one-time confetti flag below.
        loginPrefsEditor = loginPrefs.edit();
        subscriptionStatus = loginPrefs.getString("subscription_status", " ");
        userName = loginPrefs.getString("userName", " ");
        // userEmail defaults to null, unlike the other keys read here, which default to a single
        // space.
        userEmail  = loginPrefs.getString("userEmail", null);
        // The greeting name, greeting title and profile image live in the activity's layout, not
        // in rootView, so they are found through getActivity().
        greetNameText = getActivity().findViewById(R.id.greet_name);
        greetNameText.setText(userName);

        greetTitle = getActivity().findViewById(R.id.greet_title);
        profileImage = getActivity().findViewById(R.id.imageView);

        // The same profile lookup as refreshSession, so the picture also appears before onResume
        // runs.
        Cursor c = userDb.getUserByEmail(loginPrefs.getString("userEmail", " "));

        if (c != null && c.moveToFirst()) {
            String localBitmapPath = c.getString(c.getColumnIndex("local_img_url"));
            profileImage.setImageBitmap(BitmapFactory.decodeFile(localBitmapPath));
        }
        if (c != null) c.close();

        String greet = "Bienvenue ";
        greetTitle.setText(greet);

        // banner related
        Button viewallCommentButton = rootView.findViewById(R.id.button_allComment_scd);
        bookNameText = rootView.findViewById(R.id.textView_bookName_scd);
        TextView textView_authorName = rootView.findViewById(R.id.textView_authorName_scd);
        relatedBooksRecycler = rootView.findViewById(R.id.recyclerView_relatedBook_scd_1);
        commentsRecycler  = rootView.findViewById(R.id.recyclerView_comment_scd);
        dynaContentRecycler = rootView.findViewById(R.id.rv_dyna_content);
        relatedBookLayout = rootView.findViewById(R.id.linearLayout_relatedBook_scdetail);
        noBookText = rootView.findViewById(R.id.textView_noBookFound_scdetail);
        noCommentText = rootView.findViewById(R.id.textView_noComment_scdetail);

        TextView textView_ratingCount = rootView.findViewById(R.id.textView_ratingCount_scd);
        TextView textView_view = rootView.findViewById(R.id.textView_view_scd);

        ImageView imageView_dBox_comment = rootView.findViewById(R.id.imageView_dialogBox_comment);
        EditText edit_comment = rootView.findViewById(R.id.editText_dialogbox_comment);

        ImageView imageView_addFav = rootView.findViewById(R.id.image_favorite);
        ImageView imageView_download = rootView.findViewById(R.id.image_download);
        ImageView imageView_readbook = rootView.findViewById(R.id.image_read);
        ImageView imageView_report = rootView.findViewById(R.id.image_report);

        LinearLayout linearLayout = rootView.findViewById(R.id.linearLayout_main);
        LinearLayout lay_report = rootView.findViewById(R.id.lay_report);

        descTitle = rootView.findViewById(R.id.text_desc_title);
        commentTitle = rootView.findViewById(R.id.text_cmt_title);
        relatedTitle = rootView.findViewById(R.id.text_related_title);

        Button btAll = rootView.findViewById(R.id.button_viewall_scd);

        // set fonts to the following views
        bookNameText.setSelected(true);
        // setSelected(true) lets the title marquee if its layout enables scrolling text; the title
        // typeface comes from AppSettings.
        bookNameText.setTypeface(AppSettings.titleTypeface);
        descTitle.setTypeface(AppSettings.titleTypeface);
        commentTitle.setTypeface(AppSettings.titleTypeface);
        noCommentText.setTypeface(AppSettings.titleTypeface);
        relatedTitle.setTypeface(AppSettings.titleTypeface);

        descriptionText = rootView.findViewById(R.id.textView_description_scdetial);
        ImageView imageView_mainBook = rootView.findViewById(R.id.imageView_scd);

        // all the ux elements that show devotional verses
        fullDevotionalText = rootView.findViewById(R.id.full_devotional);
        fullDevotionalText.setTypeface(muliLightFont);

        RelativeLayout rl = rootView.findViewById(R.id.relative_comments);

        fullConfessionText = rootView.findViewById(R.id.full_confession);
        fullConfessionText.setTypeface(muliLightFont);
        confessionTitle = rootView.findViewById(R.id.title_confession);

        fullFurtherStudyText = rootView.findViewById(R.id.full_furtherstudy);
        fullFurtherStudyText.setTypeface(muliLightFont);
        furtherStudyTitle = rootView.findViewById(R.id.title_furtherstudy);


        fullReadingPlanAText = rootView.findViewById(R.id.full_readingplanA);
        fullReadingPlanAText.setTypeface(muliLightFont);
        readingPlanATitle = rootView.findViewById(R.id.title_readingplanA);


        fullReadingPlanBText = rootView.findViewById(R.id.full_readingplanB);
        fullReadingPlanBText.setTypeface(muliLightFont);
        readingPlanBTitle = rootView.findViewById(R.id.title_readingplanB);

        LinearLayout linearLayout_menu = rootView.findViewById(R.id.lin_menu);
        TextView authorBodyText = rootView.findViewById(R.id.pastorchris_body);
        ImageView authorImage = rootView.findViewById(R.id.img_pastorchris);

        relatedBookLayout.setVisibility(View.VISIBLE);
        noBookText.setVisibility(View.GONE);
        noCommentText.setVisibility(View.GONE);

        // The lists sit inside a scrolling parent, so their own nested scrolling is turned off and
        // the outer view does the scrolling.
        commentsRecycler.setHasFixedSize(true);
        LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(getActivity());
        commentsRecycler.setLayoutManager(commentsLayoutManager);
        commentsRecycler.setFocusable(false);
        commentsRecycler.setNestedScrollingEnabled(false);

        // grab important images and banner
        greetingImage = rootView.findViewById(R.id.time_greeting);


        // Books scroll horizontally; loadBooks sets the adapter when its response arrives.
        relatedBooksRecycler.setHasFixedSize(true);
        LinearLayoutManager relatedBooksLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        relatedBooksRecycler.setLayoutManager(relatedBooksLayoutManager);
        relatedBooksRecycler.setFocusable(false);
        relatedBooksRecycler.setNestedScrollingEnabled(false);

        LinearLayout report_Lay = rootView.findViewById(R.id.lay_download);
        LinearLayout add_Lay = rootView.findViewById(R.id.lay_favorite);
        LinearLayout read_lay = rootView.findViewById(R.id.lay_read);

        timelineButton = rootView.findViewById(R.id.pcl_button);
        streamThumbnail = rootView.findViewById(R.id.riv_stream_video);
        videoTitleText = rootView.findViewById(R.id.tv_video_title);
        videoSubtitleText = rootView.findViewById(R.id.tv_video_subtitle);
        videoCategoryText = rootView.findViewById(R.id.tv_video_category);
        ImageView playImage = rootView.findViewById(R.id.iv_play_video);
        playVideoLayout = rootView.findViewById(R.id.ll_play_video);

        // The network is checked once here. Online, the news check, live devotional, book list and
        // background DevotionalService all start. Offline, the stored devotional is shown and the
        // bundled home file is cached. A connection that returns later does not start the online
        // loaders.
        if (AppSettings.isNetworkAvailable(getActivity())) {
            checkNewsAvailability();
            loadDevotionalFromNetwork(rootView);
            loadBooks(rootView);
            // start the devotional download service
            Intent devoService  = new Intent(getActivity(), DevotionalService.class);
            getActivity().startService(devoService);

        } else {
            loadDevotionalFromDatabase(rootView);

            // cache the bundled home json file
            cacheHomeFile();
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }

        // The stream is requested in both cases; offline the Volley request fails and the error is
        // only logged, so the card keeps the visibility the layout gives it.
        loadStreamVideo(new StreamCallback() {
            @Override
            public void onStreamLoaded(String link, String title, String videoId, String excerpt) {
                Log.e("Stream url", link + title + videoId);

                // The listener captures this entry's link and text. Each callback replaces the
                // previous listener, so the last stream entry is the one that plays.
                playVideoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent videoItemIntent = new Intent(getActivity(), WatchActivity.class);
                        videoItemIntent.setData(Uri.parse(link));
                        videoItemIntent.putExtra("EXTRA_VIDEO_TITLE", title);
                        videoItemIntent.putExtra("EXTRA_VIDEO_ID", videoId);
                        videoItemIntent.putExtra("EXTRA_VIDEO_DESCRIPTION", excerpt);
                        videoItemIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                        startActivity(videoItemIntent);
                    }
                });
            }

        });

        // retrieve the ads with Volley
        if(AppSettings.isNetworkAvailable(getActivity())){
            // Checked again, separately from the devotional branch, so the ads follow the network
            // state at this moment.
            String adsUrl = "https://api.daily-devotions.example/api_v1/?ads&lang=french";
            Log.e("check_ad_jap_link", adsUrl);
            StringRequest sr = new StringRequest(adsUrl,new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.i("JDN SUCCESS", response);
                    try {
                        JSONObject responseHolder = new JSONObject(response);
                        int success = responseHolder.getInt("success");
                        // Any success value other than 1 shows a single placeholder slide instead
                        // of ads.
                        if (success == 1) {
                            JSONArray data = responseHolder.getJSONArray("response");
                            // for loop
                            for (int i = 0; i < data.length(); i++) {

                                JSONObject json = data.getJSONObject(i);
                                String place_id = json.getString("id");
                                String ad_name = json.getString("name");
                                String ad_image = json.getString("imgsrc");
                                String ad_link = json.getString("destination_url");

                                adLinkMap = new HashMap<>();
                                adLinkMap.put(place_id, ad_image);

                                // adLinkMap holds only this ad, so the inner loop runs once per
                                // ad. The slide shows ad_name, loads imgsrc and carries the ad's
                                // id as its "extra".
                                for (String name: adLinkMap.keySet()){

                                    BaseSliderView sliderView = new DefaultSliderView(getActivity());
                                    // build a slider view
                                    sliderView.description(ad_name);
                                    sliderView.image(adLinkMap.get(name));
                                    // The "extra" value placed in this bundle is the string that
                                    // onSliderClick compares against. Server ads get their id here, while
                                    // the local slides get their display name.
                                    sliderView.bundle(new Bundle());
                                    sliderView.getBundle()
                                            .putString("extra", name);
                                    adSlider.addSlider(sliderView);

                                    // Online slides open their destination_url in a Custom Tab
                                    // with a fixed toolbar colour and never reach onSliderClick.
                                    sliderView.setOnSliderClickListener(slider -> {
                                        String transitionUrl = "";
                                        try {
                                            Log.e("sliderclick", "slider has been clicked = " + ad_link);
                                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                            builder.setToolbarColor(Color.parseColor("#e54f3c"));
                                            CustomTabsIntent customTabsIntent = builder.build();

                                            // Both branches launch ad_link unchanged. Any
                                            // exception thrown while launching is printed and the
                                            // tap is dropped.
                                            if (ad_link.contains("https://api.daily-devotions.example/tags")) {
                                                transitionUrl = ad_link;
                                                customTabsIntent.launchUrl(getActivity(), Uri.parse(transitionUrl));

                                            } else {
                                                transitionUrl = ad_link;
                                                customTabsIntent.launchUrl(getActivity(), Uri.parse(transitionUrl));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    });
                                }

                            }

                        } else {
                            // The placeholder uses a bundled drawable and gets no click listener,
                            // so tapping it opens nothing.
                            HashMap<String, Integer> placeholderMap = new HashMap<>();
                            placeholderMap.put("Chargement...", R.drawable.dyna_content_place_holder);
                            for (String name: placeholderMap.keySet()){

                                BaseSliderView sliderView = new DefaultSliderView(getActivity());
                                // build a slider view
                                sliderView.description(name);
                                sliderView.image(placeholderMap.get(name));
                                sliderView.bundle(new Bundle());
                                sliderView.getBundle()
                                        .putString("extra", name);
                                adSlider.addSlider(sliderView);
                            }
                        }

                    }
                    catch (JSONException e){
                        // A JSON error keeps whatever slides were added before it and adds no
                        // placeholder.
                        Log.e("Real Error", e.toString());

                    }

                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // A network or HTTP error is only logged, and this request adds no slides.
                    Log.i("REAL ERROR", error.toString());
                }
            });
            App.getInstance().addToRequestQueue(sr);


        } else {
            // Offline, two bundled slides are shown, their taps handled by onSliderClick. HashMap
            // iteration order is not insertion order, so their order on screen is not fixed.
            adImageMap = new HashMap<>();
            adImageMap.put("Partenaire avec nous", R.drawable.fr_pastor_with_us);
            adImageMap.put("Priez avec le pasteur Jean Dupont", R.drawable.french_ad);

            for (String name: adImageMap.keySet()){

                BaseSliderView sliderView = new DefaultSliderView(getActivity());
                // build a slider view
                sliderView.description(name);
                sliderView.image(adImageMap.get(name).intValue());
                sliderView.bundle(new Bundle());
                sliderView.getBundle()
                        .putString("extra", name);
                sliderView.setOnSliderClickListener(this);
                adSlider.addSlider(sliderView);

            }
        }


       // Tapping the excerpt replaces it with the full devotional and its sections, and records
       // the day as read through ProgressHelper using the device date. Nothing collapses them
       // again while this view lives.
       descriptionText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // hide excerpt
               descriptionText.setVisibility(View.GONE);

               // show devotional text
               fullDevotionalText.setVisibility(View.VISIBLE);

               // show confession
               fullConfessionText.setVisibility(View.VISIBLE);
               confessionTitle.setVisibility(View.VISIBLE);

               // show furtherstudy
               fullFurtherStudyText.setVisibility(View.VISIBLE);
               furtherStudyTitle.setVisibility(View.VISIBLE);

               // show Reading planA
               fullReadingPlanAText.setVisibility(View.VISIBLE);
               readingPlanATitle.setVisibility(View.VISIBLE);

               // show Reading planB
               fullReadingPlanBText.setVisibility(View.VISIBLE);
               readingPlanBTitle.setVisibility(View.VISIBLE);


               progressHelper.markAsRead(AppSettings.getDeviceDate());

           }
       });
       fullReadingPlanAText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Only inactive subscribers get a reaction here: the premium dialog with the
               // scripture-reading text. Other users' taps are not handled.
               if (subscriptionStatus.equals("inactive")) {
                   // offer the subscription
                   String sReading = getString(R.string.pop_scripturereading);
                   showPremiumDialog(sReading);
               }else {

               }
           }
       });

       fullReadingPlanBText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (subscriptionStatus.equals("inactive")) {
                   // offer the subscription
                   String sReading = getString(R.string.pop_scripturereading);
                   showPremiumDialog(sReading);
               }else {

               }

           }
       });

       fullFurtherStudyText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The further-study text uses the same gate and the same scripture-reading message
               // as the reading plans.
               if (subscriptionStatus.equals("inactive")) {
                   // offer the subscription
                   String sReading = getString(R.string.pop_scripturereading);
                   showPremiumDialog(sReading);
               }else {

               }    
           }
       });

        timelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the timeline page in whichever app handles a VIEW intent for that address.
                Intent kingschIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.kingsch.at/timeline"));
                startActivity(kingschIntent);
            }
        });

        // congratulation animation on the first launch
        KonfettiView viewKonfetti = rootView.findViewById(R.id.viewKonfetti);

        // The "Congs" flag defaults to "0". The first time this view is built, the confetti plays
        // and the flag becomes "1", so later launches hide the confetti view.
        if (loginPrefs.getString("Congs", "0").contentEquals("0")) {
            ParticleSystem party  = viewKonfetti.build();
            party.addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA);
            // Directions span 0 to 359 degrees, so pieces spread in every direction.
            party.setDirection(0.0, 359.0);
            party.setSpeed(1f, 5f);
            party.setFadeOutEnabled(true);
            // Each piece lives for 2000 ms and fades out.
            party.setTimeToLive(2000L);
            party.addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE);
            party.addSizes(new Size(12, 5f));
            // The emitter is a line just above the top edge, from 50 px left of the screen to 50
            // px past its right side, so pieces enter across the whole width.
            party.setPosition(-50f, displayMetrics.widthPixels + 50f, -50f, -50f);
            // Emits 300 particles per second for 5000 ms, about 1500 pieces in all.
            party.streamFor(300,5000L);

            loginPrefsEditor.putString("Congs", "1");
            // commit writes synchronously, so the flag is stored before the method goes on.
            loginPrefsEditor.commit();
        }else {
            viewKonfetti.setVisibility(View.GONE);
        }

        // fetch dyna_content_items
        final List<DynaContent> dynaItems = new ArrayList<DynaContent>();

        // The list above is filled inside the listener and is final so the anonymous class can use
        // it. Each response item becomes one DynaContent card.
        String url = AppConfig.API_BASE_URL+"/api_v1/?news&lang=french";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET , url, null ,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        try {
                            Log.e("RES", response.toString());
                            JSONArray jsonArray = response.getJSONArray("response");
                            Log.e("JARRAY", jsonArray.toString());

                            // A missing key in any item throws JSONException and ends parsing, so
                            // the recycler gets no adapter even for items already read.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                Log.e("JARRAY2", jsonArray.toString());
                                Log.e("JOBJECT", c.toString());
                                Log.e("JOBJECT2", c.getString("title"));
                                Log.e("URL", c.getString("call_to_action"));

                                DynaContent dynaContent = new DynaContent();
                                dynaContent.id = c.getString("id");
                                dynaContent.title = c.getString("title");
                                dynaContent.excerpt = c.getString("excerpt");
                                dynaContent.content = c.getString("content");
                                dynaContent.imgUrl = c.getString("img_url");
                                dynaContent.callToAction = c.getString("call_to_action");

                                dynaItems.add(dynaContent);

                            }

                            // Looked up again from the captured rootView; an empty list leaves the
                            // recycler without an adapter.
                            dynaContentRecycler = rootView.findViewById(R.id.rv_dyna_content);
                            dynaContentRecycler.setNestedScrollingEnabled(false);
                            if (!dynaItems.isEmpty()) {
                                LinearLayoutManager dynaLayoutManager = new LinearLayoutManager(getActivity());
                                dynaContentRecycler.setLayoutManager(dynaLayoutManager);
                                DynaContentAdapter contentAdapter = new DynaContentAdapter(getActivity(), dynaItems);
                                dynaContentRecycler.setAdapter(contentAdapter);
                            }
                        }
                        catch (JSONException je){
                            Log.e("JERROR", je.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DYNA LOG", error.toString());
            }
        });


        // No custom retry policy is set on this request, so Volley's default applies.
        App.getInstance().addToRequestQueue(request);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshSession runs first, so loginPrefs is current before the book id is read.
        refreshSession();
        String devoSlug = loginPrefs.getString("sess_book_id", " ");
        // The default is a single space, which is neither null nor empty, so when nothing is
        // stored that space is passed to AppSettings.
        if(devoSlug != null && !devoSlug.isEmpty()){
            Log.e("sess_book_id->", devoSlug);
            AppSettings.setSessionBookId(devoSlug);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the registry holds this fragment only while it is started.
        lifecycleHub.register(this);

    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, the reverse of the order used in onStart.
        lifecycleHub.unregister(this);
        super.onStop();

    }

    @Override
    public void onConnectivityChanged() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        groupedVideosTitle  = getView().findViewById(R.id.title_for_grouped_videos);
        // onViewCreated runs after onCreateView returns, so getView() is the rootView built there.
        // The cast below needs the layout to give this recycler a LinearLayoutManager and only
        // switches it to horizontal.
        videosRecycler = getView().findViewById(R.id.recycler_view_videos);
        groupedVideosTitle.setText(getString(R.string.rhapsody_sample_vids_title));
        ((LinearLayoutManager) videosRecycler.getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);
        viewMoreVideosButton = getView().findViewById(R.id.btn_view_more_videos);
        viewMoreVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inactive subscribers see the premium dialog with the video text; everyone else
                // is sent to the video screen through the host MainActivity.
                if (subscriptionStatus.equals("inactive")) {
                    String sVideo = getString(R.string.pop_video);
                    showPremiumDialog(sVideo);

                } else {
                    MainActivity main = (MainActivity) getActivity();
                    main.showVideoFragment();
                }
            }
        });

        // Only the cached response is used. This fragment makes no request for featured videos, so
        // the list reflects whatever PrefsUtils last stored under this key.
        String jsonResult = PrefsUtils.getCachedResponse(getContext(), "RESPONSE_KEY_FEATURED_VIDEOS");
        showFeaturedVideos(jsonResult);

    }

    /**
     * Requests the book list and shows it in the horizontal recycler; each item yields an id,
     * title and cover image for BookAdapter.
     */
    public void loadBooks(View view) {
        final List<Book> bookList = new ArrayList<Book>();
        String url = AppConfig.API_BASE_URL+"api_v1/?books&lang=french";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        try {
                            Log.e("ARCHIVES RES", response.toString());
                            JSONArray jsonArray = response.getJSONArray("response");
                            Log.e("ARCHIVES ARRAY", jsonArray.toString());

                            // Any item missing a key aborts parsing through JSONException, so no
                            // adapter is set even for books already read.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                Log.e("ARCH ARRAY2", jsonArray.toString());
                                Book book = new Book();
                                book.id = c.getString("id");
                                book.title = c.getString("book_title");
                                book.coverImage = c.getString("book_cover_img");
                                c.getString("book_author");

                                bookList.add(book);
                            }
                            if (!bookList.isEmpty()) {

                                BookAdapter adapter = new BookAdapter(getActivity(), bookList);
                                relatedBooksRecycler.setAdapter(adapter);
                            }
                        }
                        catch (JSONException je){
                            Log.e("volleyerror", je.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DYNA LOG", error.toString());
            }
        });
        // DefaultRetryPolicy adds the current timeout times the multiplier after each timeout.
        // With 10000 ms, 3 retries and 1.0, the attempts wait 10, 20, 40 and 80 seconds, for up to
        // four tries.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        App.getInstance().addToRequestQueue(request);
    }
    // submits a new volunteer
    public void submitVolunteer(String name, String email, String zone, BottomSheetDialog sDialog) {

        // The progress bar stays visible until the server answers with a success value or the
        // request fails.
        joinProgress.setVisibility(View.VISIBLE);
        // send the volunteer to the server via Volley
        // extract zoneId and zoneName
        // The same id=name rule applies here, because the value comes from String.valueOf of the
        // spinner's selected item.
        String zoneParts[] = zone.split("=");
        // The text before "=" is the zone id and the text after it the zone name, as in the
        // spinner listener.
        String zoneId = zoneParts[0];
        selectedZoneName = zoneParts[1];


        // Only the zone name goes into the request; each value is URL-encoded.
        String volunteerUrl = "https://api.daily-devotions.example/api_v1/volunteer?name="+Uri.encode(name)+"&email="+Uri.encode(email)+"&zone="+Uri.encode(selectedZoneName)+"&lang=french";
        Log.i("JDN", volunteerUrl);
        StringRequest sr = new StringRequest(volunteerUrl,new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.i("JDN SUCCESS", response);
                try {
                    JSONObject responseHolder = new JSONObject(response);
                    int success = responseHolder.getInt("success");
                    // On success the thank-you dialog is shown first, while the sheet is still
                    // open, and then the sheet is dismissed.
                    if (success == 1) {
                        joinProgress.setVisibility(View.GONE);
                        showResponseDialog("Merci pour votre b\u00e9n\u00e9volat r\u00e9ussi", "Faire du b\u00e9n\u00e9volat", "true", sDialog );
                        Log.e("Successfully Submitted", "true");
                        sDialog.dismiss();

                    } else {

                        // Any other success value keeps the sheet open with the entered values, so
                        // the user can submit again; no message is shown.
                        Log.e("Successfully Submitted", "false");
                        joinProgress.setVisibility(View.GONE);

                    }

                }
                catch (JSONException e){
                    Log.e("JDN RESPONSE ERROR", e.toString());

                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.i("JDN ERROR", error.toString());
                joinProgress.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "L'envoi a \u00e9chou\u00e9, veuillez r\u00e9essayer", Toast.LENGTH_LONG).show();
            }
        });
        // Same retry schedule as loadBooks. The values travel in the URL of a GET request, so a
        // retry resends the same volunteer data.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        App.getInstance().addToRequestQueue(sr);

    }

    /**
     * Fetches the current live stream for AppConfig.LANGUAGE, shows its card and passes each
     * entry's link, title, video id and subtitle to the callback. With an empty "stream" array,
     * the card and separator keep the visibility the layout gives them.
     */
    public void loadStreamVideo(final StreamCallback streamCallback) {
        String url = "https://api.daily-devotions.example/?stream&lang="+AppConfig.LANGUAGE;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        try {
                            Log.e("VIDEO RES", response.toString());
                            JSONArray jsonArray = response.getJSONArray("stream");
                            Log.e("video array", jsonArray.toString());
                            if (jsonArray != null && jsonArray.length() > 0) {
                                separatorView.setVisibility(View.VISIBLE);
                                streamCard.setVisibility(View.VISIBLE);

                                // Every entry overwrites the same views and lastStreamUrl, so the
                                // card shows the last entry, while the callback is called once per
                                // entry.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject c = jsonArray.getJSONObject(i);
                                    String videoTitle = c.getString("title");
                                    String videoId = c.getString("video_id");
                                    String videoSubtitle = c.getString("sub_title");
                                    videoTitleText.setText(videoTitle);
                                    // sub_title is read twice: once into videoSubtitle for the
                                    // callback and once for this view.
                                    videoSubtitleText.setText(c.getString("sub_title"));
                                    videoCategoryText.setText(c.getString("category"));

                                    // The thumbnail is center-cropped to fill the rounded image
                                    // view.
                                    ImageLoader.with(getActivity()).load(c.getString("src_thumbnail")).centerCrop().into(streamThumbnail);

                                    lastStreamUrl = c.getString("src_link");
                                    streamCallback.onStreamLoaded(lastStreamUrl, videoTitle, videoId, videoSubtitle);
                                }
                            }

                        }

                        catch (JSONException je){
                            Log.e("video error", je.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("video log", error.toString());
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        App.getInstance().addToRequestQueue(request);

    }

    public void showSubscribePrompt(){

    }

}
