/*
 * Shows the detail page for one book, fetched by the id in the launching intent, and lets the user
 * buy, download, read, favourite or share it. onCreate wires the views and click listeners and
 * calls loadBookDetails, which replaces the shared AppConfig.bookList with a single Book parsed
 * from the server response; every later handler reads that book through AppConfig.bookList.get(0).
 * For paid books that are not on the device, checkPurchase sends an asynchronous request that
 * writes purchaseStatus, and a runnable delayed by 3000 ms reads it to choose the buttons.
 * Download progress arrives as local broadcasts and updates the download label. Storage access
 * depends on the static AppSettings.permissionGranted flag, which onRequestPermissionsResult
 * updates.
 */
package com.lorlara.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.folioreader.Config;
import com.folioreader.FolioReader;
import com.folioreader.model.locators.ReadLocator;
import com.folioreader.util.AppUtil;
import com.github.ornolfr.ratingview.RatingView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorlara.R;
import com.lorlara.Util.App;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import app.database.EbookDownloader;
import app.database.ProgressHelper;
import app.model.Book;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers depend on loadBookDetails having put exactly one Book at index 0 of AppConfig.bookList;
 * until its response arrives the list is empty and bookList.get(0) throws
 * IndexOutOfBoundsException.
 */
public class BookDetailActivity extends AppCompatActivity {
    public Toolbar toolbar;
    String bookId;
    Button downloadButton;
    Button readButton;
    ImageView favoriteIcon;
    LinearLayout favoriteLayout;
    LinearLayout menuLayout;
    Typeface descriptionTypeface, titleTypeface;
    TextView descriptionTitle, commentTitle, relatedTitle, downloadText;
    Button priceButton;
    /**
     * Both are read from the "login" preferences in onCreate; userEmail is URL-encoded into the
     * purchase check, and either may be null when the key is absent.
     */
    String subscriptionStatus, userEmail;
    /**
     * Written by the response handler in checkPurchase and read by the delayed runnable in
     * loadBookDetails; a value of 1 selects the purchased layout, and any other value, including
     * the default 0, shows the buy button.
     */
    int purchaseStatus;
    private ImageView coverImage;
    private ImageView bookImage;
    private TextView descriptionText, bookNameText, authorNameText, viewCountText, ratingCountText, noCommentText, noBookText;
    private RecyclerView relatedRecycler, commentRecycler;
    private RelativeLayout relatedLayout;
    private ImageView lockButton;
    private ProgressBar progressBar;
    /**
     * Static, so it holds the view of the most recently created instance of this screen.
     */
    public static Button commentsButton;
    private RatingView ratingBar;
    private AppSettings utils;
    private EbookDownloader favouriteStore;
    /**
     * Set from the parsed book's rating string in loadBookDetails; in the code shown that string
     * is always "0".
     */
    static String bookRating;
    /**
     * Assigned in onCreate and read by the price button's click handler and by onResume.
     */
    private static SharedPreferences loginPrefs;//sharedprefernces file for login
    private static SharedPreferences.Editor loginPrefsEditor;//function to edit preferences
    /**
     * Used only by the read button, which starts a session with the key from
     * AppSettings.getSessionKey() before opening an EPUB.
     */
    ProgressHelper syncStore;

    /**
     * Receives local broadcasts with the action "speedExceeded", registered in onCreate and
     * unregistered in onDestroy, and mirrors the download percentage carried in the "currentSpeed"
     * extra.
     */
    private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra also yields 0, so an absent value and a 0 % update both take the
            // "Empty" logging branch and leave the label unchanged.
            int downloadPercent = intent.getIntExtra("currentSpeed", 0);
            if (downloadPercent == 0) {
                Log.e("BROADCAST--->", "Empty");
            } else {
                Log.e("BROADCAST--->", String.valueOf(downloadPercent));
                // For example, 42 shows "42 %", while 100 or more restores the download button and
                // menu and shows "Downloaded".
                if (downloadPercent < 100) {
                    downloadText.setText(downloadPercent + " %");
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.VISIBLE);
                    downloadText.setText("Downloaded");
                    Log.e("completed->", AppConfig.bookList.get(0).getId());
                }
            }
        }
    };

    /**
     * Starts an asynchronous GET and returns purchaseStatus at once, so the returned value is
     * whatever the field held before this request; the response later overwrites the field, and
     * the runnable posted in loadBookDetails reads it 3000 ms afterwards.
     */
    private int checkPurchase() {
        // Unlike loadBookDetails, this URL takes its language from AppConfig.LANGUAGE; the email
        // is URI-encoded, and the book id comes from the already-loaded book at index 0.
        String url = "https://api.bookstore.example/?purchase&check&email=" + Uri.encode(userEmail) + "&lang=" + AppConfig.LANGUAGE + "&bookid=" + AppConfig.bookList.get(0).getId();
        Log.e("check sync link-->", url);

        AsyncHttpClient client = new AsyncHttpClient();
        // The handler runs after this method has returned, so its assignment to purchaseStatus
        // never reaches this call's return value.
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.e("check book server", new String(response));

                String jsonString = new String(response);

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Both branches below only log; the result matters solely through the field. A
                    // body without an integer "status" throws JSONException, which leaves the
                    // previous value in place.
                    purchaseStatus = jsonObject.getInt("status");
                    if (purchaseStatus == 1) {
                        Log.e("status", String.valueOf(purchaseStatus));
                    } else {
                        Log.e("status", String.valueOf(purchaseStatus));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

            }
        });
        // The value returned here is read before the request above has finished.
        return purchaseStatus;
    }

    /**
     * Builds the starting position for FolioReader from a JSON file bundled in the app's assets,
     * so every EPUB opened from the read button gets the same locator.
     */
    private ReadLocator loadLastReadLocator() {
        String lastReadLocatorJson = readAssetFile("Locators/LastReadLocators/last_read_locator_1.json");
        return ReadLocator.fromJson(lastReadLocatorJson);
    }

    /**
     * Returns the asset's text with line breaks normalised to '\n' and no trailing newline, or
     * null if the asset cannot be opened or read.
     */
    private String readAssetFile(String fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));

            String mLine;
            StringBuilder content = new StringBuilder();
            // Puts a separator before every line except the first, so lines "a" and "b" join to
            // "a\nb".
            boolean isFirst = true;
            while ((mLine = reader.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    content.append('\n');
                content.append(mLine);
            }
            return content.toString();
        } catch (IOException e) {
            Log.e("HomeActivity", "Error opening asset " + fileName);
        } finally {
            // The reader is closed on both the success and the failure path; an error while
            // closing is only logged and does not change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("HomeActivity", "Error closing asset " + fileName);
                }
            }
        }

        // Reached only after an IOException, so callers receive null rather than partial content.
        return null;
    }

    /**
     * Uses the bookId field from the intent rather than AppConfig.bookList, so it works before the
     * book details have loaded.
     */
    private void updateFavouriteIcon() {
        if (favouriteStore.isFavourite(bookId)) {
            this.favoriteIcon.setImageResource(R.drawable.ic_favourite);
        } else {
            this.favoriteIcon.setImageResource(R.drawable.ic_fav_hov);
        }


    }

    /**
     * Asks for storage permissions with request code 101, whose result onRequestPermissionsResult
     * turns into AppSettings.permissionGranted.
     */
    public void requestStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(BookDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE + "android.permission.WRITE_INTERNAL_STORAGE" + Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // From API 23 on, permissions are requested at runtime; below that they are granted at
            // install, so the flag is set directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.WRITE_INTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            } else {
                AppSettings.permissionGranted = true;

                Log.e("Permission", "granted");
            }
        }
    }

    /**
     * Checks only read access to external storage, and returns false below API 23 because the
     * first condition fails there.
     */
    public boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationContext().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks for "filename-<argument>.pdf" under AndroidEBook on external storage; the read button
     * passes the book id, so id 17 checks ".../AndroidEBook/filename-17.pdf".
     */
    boolean isBookDownloaded(String bookName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidEBook/filename-" + bookName + ".pdf";
        File file = new File(path);
        return file.exists();
    }

    /**
     * Uses request code 100, which onRequestPermissionsResult does not handle, so this request
     * does not change AppSettings.permissionGranted.
     */
    public void requestReadPermission() {
        try {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrows after logging; onCreate wraps the call in its own try/catch.
            throw e;
        }


    }

    /**
     * Fetches the book by bookId through the app's Volley queue, rebuilds AppConfig.bookList and
     * fills the views. The chosen branch decides which of the price, download and read buttons are
     * shown, and then the cover click handler is installed.
     */
    public void loadBookDetails() {
        // Clearing first keeps index 0 for the book about to be parsed; until the response arrives
        // every bookList.get(0) in the click handlers throws.
        AppConfig.bookList.clear();
        progressBar.setVisibility(View.VISIBLE);
        // The language in this URL is fixed to french, unlike the one in checkPurchase.
        String bookUrl = "https://api.bookstore.example/api_v1/?books&lang=french&id=" + bookId;
        Log.e("bookurl>>", bookUrl);

        Log.i("JDN", bookUrl);

        // Runs on the main thread after the request completes, so it may touch views directly.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                Log.i("JDN SUCCESS", response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = jsonObject.getJSONObject("response");
                    // This local bookId shadows the field inside the listener; the value from the
                    // response is the one stored in the Book.
                    String bookId = object.getString("id");
                    String bookTitle = object.getString("book_title");

                    String rawDescription = object.getString("book_description");
                    // The regex "\\\\" matches one literal backslash, so "a\b" becomes "a b"
                    // before the text goes through Html.fromHtml.
                    String bookDescription = rawDescription.replaceAll("\\\\", " ");

                    String bookCover = object.getString("book_cover_img");
                    String bookBackgroundImage = object.getString("book_bg_img");
                    String bookFileType = object.getString("book_file_type");
                    String bookAuthor = object.getString("book_author");
                    String bookFileUrl = object.getString("book_file_url");
                    String rawPrice = object.getString("price");
                    // Rating and view count are fixed at "0", so the rating bar shows 0.0 and the
                    // view count formats the integer 0.
                    String bookTotalRating = "0";


                    String bookTotalView = "0";
                    String bookPrice;

                    // Any price text containing "null", such as a JSON null read as the string
                    // "null", becomes "0" and selects the free branch below; "4.99" stays as it is
                    // and leads to the paid path.
                    if (rawPrice.contains("null")) {
                        bookPrice = "0";
                    } else {
                        bookPrice = rawPrice;
                    }
                    // After this line the list holds exactly this one book, and the rest of the
                    // screen reads from index 0.
                    AppConfig.bookList.add(new Book(bookId, bookTitle, bookDescription, bookBackgroundImage, bookCover, bookFileType, bookFileUrl, bookTotalRating, bookPrice, bookTotalView, bookAuthor));

                    // The toolbar title was set to empty in onCreate and is filled here once the
                    // title is known.
                    toolbar.setTitle(AppConfig.bookList.get(0).getTitle());

                    Picasso.get().load(AppConfig.bookList.get(0).getCoverImage()).placeholder(R.drawable.placeholder_portable).into(bookImage);
                    Picasso.get().load(AppConfig.bookList.get(0).getCoverImage()).placeholder(R.drawable.placeholder_portable).into(coverImage);
                    descriptionText.setText(Html.fromHtml((AppConfig.bookList.get(0).getDescription())));
                    bookNameText.setText(AppConfig.bookList.get(0).getTitle());
                    authorNameText.setText(getString(R.string.author_by) + " " + AppConfig.bookList.get(0).getAuthor());
                    // Integer.parseInt and Float.parseFloat below throw NumberFormatException on
                    // non-numeric strings, which the JSONException catch would not handle; with
                    // the fixed "0" values both parse cleanly.
                    ratingCountText.setText(AppConfig.bookList.get(0).getRatingCount());
                    Log.e("check total rate -->", AppConfig.bookList.get(0).getRatingCount());
                    bookRating = AppConfig.bookList.get(0).getRatingCount();
                    viewCountText.setText(AppSettings.formatViewCount(Integer.parseInt(AppConfig.bookList.get(0).getViewCount())));


                    ratingBar.setRating(Float.parseFloat(AppConfig.bookList.get(0).getRatingCount()));
                    Log.e("check price -->", AppConfig.bookList.get(0).getPrice());

                    // Only the exact string "0" counts as free; "0.00" would go to the paid branch
                    // and show "Acheter $0.00".
                    if (AppConfig.bookList.get(0).getPrice().equals("0")) {

                        priceButton.setVisibility(View.VISIBLE);
                        priceButton.setText("Libérer");

                        downloadButton.setVisibility(View.VISIBLE);
                        readButton.setVisibility(View.VISIBLE);
                        menuLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                    } else {
                        // Paid books count as owned when a copy exists in the app's internal files
                        // directory under either extension, while the read and cover handlers look
                        // on external storage.
                        File check_file;
                        String book_to_check = getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + AppConfig.bookList.get(0).getId() + ".epub";
                        //this is the second condition, if the file wasnt found in the first step.
                        String book_to_check2 = getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + AppConfig.bookList.get(0).getId() + ".epub.epub";

                        check_file = new File(book_to_check);
                        File check_file2 = new File(book_to_check2);
                        //if file isnt found in both, set the buttons to paid buttons, else will be in the "else" block here
                        if (!check_file.exists() && !check_file2.exists()) {
                            Log.e("checkbook", "book not found");

                            // The assignment writes back the field's own current value, because
                            // checkPurchase returns purchaseStatus before its request completes.
                            purchaseStatus = checkPurchase();
                            // give the purchase check time to answer before updating the buttons
                            Handler handler = new Handler();
                            // After 3000 ms the runnable reads whatever purchaseStatus holds then;
                            // if the response has not arrived, the earlier value decides, and the
                            // default 0 shows the buy button.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The purchased branch shows download and read but leaves the
                                    // price button's visibility and click listener unchanged.
                                    if (purchaseStatus == 1) {
                                        Log.e("bookPurchase", "Is 1 so set these");
                                        downloadButton.setVisibility(View.VISIBLE);
                                        readButton.setVisibility(View.VISIBLE);
                                        priceButton.setText("Acheté");
                                        progressBar.setVisibility(View.GONE);

                                    } else {
                                        Log.e("bookPurchase", "Is not 1 so set these");

                                        priceButton.setVisibility(View.VISIBLE);
                                        priceButton.setText("Acheter $" + AppConfig.bookList.get(0).getPrice());

                                        downloadButton.setVisibility(View.GONE);
                                        readButton.setVisibility(View.GONE);

                                        progressBar.setVisibility(View.GONE);
                                        priceButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The stored continent chooses the payment screen;
                                                // only the exact value "Africa" opens
                                                // PartnerRaveActivity, and null, empty or any other
                                                // value opens PartnerStripeActivity.
                                                String userLocale = loginPrefs.getString("user_locale_continent", null);
                                                // Both payment screens receive the same two extras,
                                                // book_id and the price string as received, for
                                                // example "4.99".
                                                if (userLocale != null && !userLocale.isEmpty() && userLocale.contentEquals("Africa")) {
                                                    Intent intent = new Intent(BookDetailActivity.this, PartnerRaveActivity.class);
                                                    intent.putExtra("book_id", AppConfig.bookList.get(0).getId());
                                                    intent.putExtra("book_price", AppConfig.bookList.get(0).getPrice());

                                                    startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(BookDetailActivity.this, PartnerStripeActivity.class);
                                                    intent.putExtra("book_id", AppConfig.bookList.get(0).getId());
                                                    intent.putExtra("book_price", AppConfig.bookList.get(0).getPrice());

                                                    startActivity(intent);
                                                }
                                            }
                                        });

                                    }
                                }
                            }, 3000);
                        } else {
                            // An existing local copy is treated as proof of purchase, so the
                            // purchase check is skipped and the lock icon is hidden.
                            Log.d("checkbook", "book found");
                            priceButton.setVisibility(View.VISIBLE);
                            priceButton.setText("Acheté");
                            lockButton.setVisibility(View.GONE);
                            priceButton.setBackgroundColor(Color.parseColor("#DAA520"));
                            priceButton.setTextColor(Color.parseColor("#000000"));
                            menuLayout.setVisibility(View.VISIBLE);
                            downloadButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Installed after the try block, so it is set even when parsing failed; a tap then
                // reaches bookList.get(0) on an empty list and throws.
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppSettings.isNetworkAvailable(BookDetailActivity.this)) {
                            // The format is inferred from the file URL: any URL containing ".epub"
                            // opens in FolioReader, and everything else goes to PDFReadActivity.
                            if (AppConfig.bookList.get(0).getFileUrl().contains(".epub")) {
                                if (AppSettings.permissionGranted) {

                                    // The ".epub" path is tried before ".epub.epub", matching the
                                    // order used by the read button.
                                    String book_to_check = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidEBook" + "/filename-" + AppConfig.bookList.get(0).getId() + ".epub";
                                    String book_to_check2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidEBook/filename-" + AppConfig.bookList.get(0).getId() + ".epub.epub";
                                    File check_file = new File(book_to_check);
                                    File check_file2 = new File(book_to_check2);
                                    if (check_file.exists() || check_file2.exists()) {
                                        Log.e("FILE CHECK", "file found");

                                        FolioReader folioReader = FolioReader.get();
                                        Config config = AppUtil.getSavedConfig(BookDetailActivity.this);
                                        if (config == null)
                                            config = new Config();
                                        config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);
                                        // Unlike the read button, this path sets no last-read
                                        // locator and starts no session before opening.
                                        folioReader.setConfig(config, true).openBook(check_file.exists() ? book_to_check : book_to_check2);

                                    } else {
                                        Log.e("FILE CHECK", " no file found");
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookDetailActivity.this);
                                        alertDialogBuilder.setMessage("This Book is not in your library. Please Download it first");
                                        alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });

                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    }

                                } else {

                                    // Without the flag, tapping only requests permission; the user
                                    // has to tap again after granting it.
                                    requestStoragePermission();
                                }
                            }else {
                                //opening pdf
                                String bookName = "filename-" + AppConfig.bookList.get(0).getId() + ".pdf";
                                // The PDF path passes the remote URL with type "link" and checks
                                // for no local file and no storage permission.
                                startActivity(new Intent(BookDetailActivity.this, PDFReadActivity.class).putExtra("link", AppConfig.bookList.get(0).getFileUrl()).putExtra("bookname", bookName).putExtra("toolbarTitle", AppConfig.bookList.get(0).getTitle()).putExtra("type", "link"));

                            }
                        } else {
                            Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

                        }
                    }
                });

            }

        };

        // Network and HTTP errors hide the spinner and show the connection message; bookList stays
        // empty, so the buttons keep their layout defaults.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.i("JDN ERROR", error.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            }
        };

        // This constructor issues a GET for bookUrl.
        StringRequest stringRequest = new StringRequest(bookUrl, listener, errorListener);

        // The request runs on the application-wide queue from App.getInstance(), so its response
        // can arrive after this screen has been left.
        App.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Wires preferences, views and click handlers, then starts loading the book only if the
     * network is available; without it, bookList stays empty and the buttons' bookList.get(0)
     * calls throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scd);
        // Fixing the orientation keeps the activity from being recreated on rotation, which would
        // clear the list and start the request again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registered before any download starts so progress from AppSettings downloads reaches
        // downloadText; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadProgressReceiver, new IntentFilter("speedExceeded"));
        Log.e("ACTIVITY", "Book-Detail-Activity");
        loginPrefs = this.getSharedPreferences("login", Context.MODE_PRIVATE);//mode_private means only this app has access to these SharedPreferences files
        loginPrefsEditor = loginPrefs.edit();
        subscriptionStatus = loginPrefs.getString("subscription_status", null);
        userEmail = loginPrefs.getString("userEmail", null);

        Log.e("subscription check-->", String.valueOf(subscriptionStatus));

        AppSettings.setupWindow(getWindow(), this);


        Intent intent = getIntent();
        // May be null when the launching intent has no "bookId" extra, in which case the request
        // URL ends in "id=null".
        bookId = intent.getStringExtra("bookId");


        menuLayout = findViewById(R.id.linear_menu);
        downloadText = findViewById(R.id.download_txt);
        // Holds favourite state keyed by book id, queried by updateFavouriteIcon and the favourite
        // button.
        favouriteStore = new EbookDownloader(this);
        utils = new AppSettings(this);
        syncStore = new ProgressHelper(this);


        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        toolbar = findViewById(R.id.toolbar_scd);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        coverImage = findViewById(R.id.imageView_scd);
        bookImage = findViewById(R.id.imageView_book_scd);
        ImageView totalRatingImageView = findViewById(R.id.imageView_rating_scd);
        commentsButton = findViewById(R.id.button_allComment_scd);
        Button viewAllButton = findViewById(R.id.button_viewall_scd);
        descriptionText = findViewById(R.id.textView_description_scdetial);
        descriptionText.setTypeface(descriptionTypeface);
        bookNameText = findViewById(R.id.textView_bookName_scd);
        authorNameText = findViewById(R.id.textView_authorName_scd);
        progressBar = findViewById(R.id.progresbar_scd);
        relatedRecycler = findViewById(R.id.recyclerView_relatedBook_scd);
        commentRecycler = findViewById(R.id.recyclerView_comment_scd);
        relatedLayout = findViewById(R.id.linearLayout_relatedBook_scdetail);
        noBookText = findViewById(R.id.textView_noBookFound_scdetail);
        noCommentText = findViewById(R.id.textView_noComment_scdetail);
        ratingCountText = findViewById(R.id.textView_ratingCount_scd);
        viewCountText = findViewById(R.id.textView_view_scd);
        ratingBar = findViewById(R.id.ratingBar_scd);

        ImageView dialogCommentImageView = findViewById(R.id.imageView_dialogBox_comment);
        EditText commentDialogEditText = findViewById(R.id.editText_dialogbox_comment);
        favoriteIcon = findViewById(R.id.image_favorite);

        LinearLayout rootLayout = findViewById(R.id.linearLayout_main);
        LinearLayout reportTextLayout = findViewById(R.id.lay_report);

        descriptionTitle = findViewById(R.id.text_desc_title);
        descriptionTitle.setTypeface(titleTypeface);


        commentTitle = findViewById(R.id.text_cmt_title);
        relatedTitle = findViewById(R.id.text_related_title);

        bookNameText.setSelected(true);
        bookNameText.setTypeface(AppSettings.appFont);

        commentTitle.setTypeface(AppSettings.appFont);
        noCommentText.setTypeface(AppSettings.appFont);
        relatedTitle.setTypeface(AppSettings.appFont);

        relatedLayout.setVisibility(View.VISIBLE);
        noBookText.setVisibility(View.GONE);
        noCommentText.setVisibility(View.GONE);


        commentRecycler.setHasFixedSize(true);
        LinearLayoutManager commentLayoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(commentLayoutManager);
        commentRecycler.setFocusable(false);
        commentRecycler.setNestedScrollingEnabled(false);

        relatedRecycler.setHasFixedSize(true);
        LinearLayoutManager relatedLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        relatedRecycler.setLayoutManager(relatedLayoutManager);
        relatedRecycler.setFocusable(false);
        relatedRecycler.setNestedScrollingEnabled(false);

        downloadButton = findViewById(R.id.lay_download);
        favoriteLayout = findViewById(R.id.lay_favorite);
        readButton = findViewById(R.id.lay_read);
        priceButton = findViewById(R.id.price_button);
        lockButton = findViewById(R.id.susbcription_lock);


        // Without a network the toast is the only feedback, and none of the details or price
        // buttons are filled in.
        if (AppSettings.isNetworkAvailable(this)) {


            loadBookDetails();

        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

        }


        // On API levels below 23 this is always false, so the read permission is requested on
        // every launch there.
        Boolean result = hasStoragePermission();

        // The result of this request (code 100) is not routed to AppSettings.permissionGranted;
        // download, read and share still rely on the code-101 flow.
        if (!hasStoragePermission()) {
            Log.e("Perm False", result.toString());
            try {
                Log.e("Perm false2", result.toString());
                requestReadPermission();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Perm True", result.toString());
        }

        // Download requires network, the storage flag and AppSettings.canDownload, which keeps one
        // download running at a time; otherwise the user sees the "downloading" message.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.isNetworkAvailable(BookDetailActivity.this)) {

                    if (AppSettings.permissionGranted) {
                        try {
                            if (AppSettings.canDownload) {

                                // The format string passed to downloadBook follows the same
                                // ".epub" URL test used for reading.
                                if (AppConfig.bookList.get(0).getFileUrl().contains(".epub")) {
                                    Log.e("Book Download", "Getting epub");
                                    utils.downloadBook(AppConfig.bookList.get(0).getId(), AppConfig.bookList.get(0).getTitle(), AppConfig.bookList.get(0).getBgImage(), AppConfig.bookList.get(0).getAuthor(), AppConfig.bookList.get(0).getFileUrl(), "epub");
                                } else {
                                    Log.e("Book Download", "Getting pdf");
                                    utils.downloadBook(AppConfig.bookList.get(0).getId(), AppConfig.bookList.get(0).getTitle(), AppConfig.bookList.get(0).getBgImage(), AppConfig.bookList.get(0).getAuthor(), AppConfig.bookList.get(0).getFileUrl(), "pdf");

                                }
                            } else {
                                Toast.makeText(BookDetailActivity.this, getString(R.string.downloading_message), Toast.LENGTH_SHORT).show();
                                Log.e("report", "Other book is downloading");
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // Catches taps made before the book details arrived, when
                            // bookList.get(0) throws on the empty list.
                            Log.e("InEx --> book not ready", e.toString());

                        }
                    } else {

                        requestStoragePermission();
                    }
                } else {
                    Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                    Log.e("report>", "Internet not available");

                }
            }
        });

        // Toggles the favourite state of the loaded book: removal goes through
        // utils.removeFavourite with index 0, while adding writes the id straight to
        // favouriteStore, and the icon is swapped to match.
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Reads the id from bookList rather than the bookId field, so a tap before loading
                // throws IndexOutOfBoundsException, which is not caught here.
                if (favouriteStore.isFavourite(AppConfig.bookList.get(0).getId())) {
                    utils.removeFavourite(favouriteStore, 0);
                    favoriteIcon.setImageResource(R.drawable.ic_fav_hov);
                } else {
                    favouriteStore.addFavourite(AppConfig.bookList.get(0).getId());
                    favoriteIcon.setImageResource(R.drawable.ic_favourite);
                    Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.remove_to_favourite), Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Opens a downloaded copy of the book: EPUBs from external storage in FolioReader, PDFs in
        // PDFReadActivity. A network connection is required even though the file is local.
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.isNetworkAvailable(BookDetailActivity.this)) {
                    if (AppConfig.bookList.get(0).getFileUrl().contains(".epub")) {
                        if (AppSettings.permissionGranted) {
                            //Read epub
                            String book_to_check = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidEBook" + "/filename-" + AppConfig.bookList.get(0).getId() + ".epub";
                            // The plain ".epub" name is checked first, so if both files exist the
                            // ".epub.epub" copy is never opened.
                            String book_to_check2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidEBook" + "/filename-" + AppConfig.bookList.get(0).getId() + ".epub.epub";
                            File check_file = new File(book_to_check);
                            File check_file2 = new File(book_to_check2);
                            if (check_file.exists()) {
                                // Stores the open book's id with a synchronous commit before the
                                // reader starts; onResume later reads this key.
                                loginPrefsEditor.putString("sess_book_id", AppConfig.bookList.get(0).getId());
                                loginPrefsEditor.commit();//saving the details entered above to sharedprefernces file
                                Log.e("FILE CHECK", "file found");

                                // The session is started before the reader opens, so reading
                                // progress is tied to the key from AppSettings.getSessionKey().
                                syncStore.startSession(AppSettings.getSessionKey());
                                FolioReader folioReader = FolioReader.get();
                                // The locator comes from the bundled asset file, not from this
                                // book's own saved position.
                                ReadLocator readLocator = loadLastReadLocator();
                                Config config = AppUtil.getSavedConfig(BookDetailActivity.this);
                                if (config == null)
                                    config = new Config();
                                config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);
                                folioReader.setReadLocator(readLocator);
                                folioReader.setConfig(config, true).openBook(book_to_check);
                                Log.e("opening book-->", book_to_check);
                            } else if (check_file2.exists()) {
                                loginPrefsEditor.putString("sess_book_id", AppConfig.bookList.get(0).getId());
                                loginPrefsEditor.commit();//saving the details entered above to sharedprefernces file
                                Log.e("FILE CHECK", "file enc found");
                                syncStore.startSession(AppSettings.getSessionKey());
                                FolioReader folioReader = FolioReader.get();
                                ReadLocator readLocator = loadLastReadLocator();
                                Config config = AppUtil.getSavedConfig(BookDetailActivity.this);
                                if (config == null)
                                    config = new Config();
                                config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);
                                folioReader.setReadLocator(readLocator);
                                folioReader.setConfig(config, true).openBook(book_to_check2);
                                Log.e("opening book-->", book_to_check2);
                            } else {
                                Log.e("FILE CHECK", " no file found" + AppConfig.bookList.get(0).getId());

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookDetailActivity.this);
                                alertDialogBuilder.setMessage("Ce livre n'est pas dans votre bibliothèque. Veuillez le télécharger d'abord");
                                alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        } else {

                            requestStoragePermission();
                        }
                    } else if (AppSettings.permissionGranted) {
                        // Passes the book id as the name, so the file checked is
                        // "filename-<id>.pdf", the same name sent to PDFReadActivity.
                        if (isBookDownloaded(AppConfig.bookList.get(0).getId())) {
                            //PDF
                            String bookName = "filename-" + AppConfig.bookList.get(0).getId() + ".pdf";
                            // PDFs are opened by their remote link with type "link", even though a
                            // local copy was just confirmed.
                            startActivity(new Intent(BookDetailActivity.this, PDFReadActivity.class)
                                    .putExtra("link", AppConfig.bookList.get(0).getFileUrl())
                                    .putExtra("bookname", bookName)
                                    .putExtra("toolbarTitle", AppConfig.bookList.get(0).getTitle())
                                    .putExtra("type", "link"));
                        } else {
                            Toast.makeText(getBaseContext(), "Téléchargez d'abord le livre", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        requestStoragePermission();
                    }
                } else {
                    Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

                }
            }


        });


    }

    /**
     * Refreshing the icon here sets it from the intent's bookId before the details request has
     * finished.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scd, menu);
        updateFavouriteIcon();
        return true;

    }

    /**
     * Handles share and Up navigation; share needs the storage flag and otherwise only asks for
     * permission.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.menu_share:
                // isSharing is set before shareBook, which receives the background image, title,
                // author, description and file URL of the loaded book.
                if (AppSettings.permissionGranted) {
                    AppSettings.isSharing = true;
                    AppSettings.shareBook(AppConfig.bookList.get(0).getBgImage(), AppConfig.bookList.get(0).getTitle(), AppConfig.bookList.get(0).getAuthor(), AppConfig.bookList.get(0).getDescription(), AppConfig.bookList.get(0).getFileUrl());
                } else {
                    requestStoragePermission();
                }
                break;

            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Any item not handled here goes to the superclass; handled items fall through to
                // return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Only request code 101, from requestStoragePermission, updates the static permission flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 101) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the request; an
            // empty array, as on a cancelled dialog, counts as denied.
            boolean isPermitted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (!isPermitted) {
                Toast.makeText(this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
                AppSettings.permissionGranted = false;
            } else {
                AppSettings.permissionGranted = true;
            }
        }

    }

    @Override
    public void onResume() {
        // Always call the superclass method first
        super.onResume();

        // The id is written by the read button just before a reader opens, so on returning from
        // the reader this logs the last opened book; it is never cleared here.
        String updated_book_id = loginPrefs.getString("sess_book_id", null);
        if (updated_book_id != null && !updated_book_id.isEmpty()) {
            Log.e("sess_book_id->", updated_book_id);
        }


    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so progress broadcasts stop
        // reaching this instance's views once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadProgressReceiver);
        super.onDestroy();
    }

}
