/*
 * Runs the app's main screen: a drawer menu and a bottom navigation bar swap fragments in and out
 * of the single container framlayout_main or start other activities, and the header shows the
 * user's name and profile picture from the "login" preferences and the local user database.
 * onCreate wires the views, listeners, permission request, local epub scan, notification channel
 * and app-info fetch in that order, and onResume only refreshes the profile image. The static
 * AppSettings flags exitPrompt and storagePermission are shared with the rest of the app and
 * decide how Back behaves and whether local ebooks are scanned. The storage permission result
 * comes back later through onRequestPermissionsResult with request code 101.
 */
package com.lorlara.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.ebook.listener.DownloadListener;
import app.database.EbookDownloader;
import app.database.UserDb;
import app.data.model.AppInfo;
import app.home.CategoryFragment;
import app.home.FavouritesFragment;
import app.home.SettingsFragment;
import app.home.VideoFragment;
import app.home.ArchivesFragment;
import app.home.AudioFragment;
import app.home.LibraryFragment;
import app.home.HomeFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the fragment container and both navigation menus, and acts as the callback target
 * VideoFragment declares through FragmentCallback.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, VideoFragment.FragmentCallback {

    /**
     * Static, so it holds the toolbar of the most recently created instance and can be reached
     * without an activity reference.
     */
    public static Toolbar toolbar;
    /**
     * When true at the moment storage permission is granted, onRequestPermissionsResult opens the
     * library fragment and clears the flag; this class only reads and resets it.
     */
    public boolean downloadAfterPermission = false;
    private static final String TAG = "..." + MainActivity.class.getSimpleName();
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    public static DownloadListener eventListener;
    private BottomNavigationView bottomNav;
    private AppSettings appSettings;
    /**
     * Static and reassigned by refreshProfileImage and checkBugStatus, so every method reads the
     * same "login" preferences file.
     */
    private static SharedPreferences loginPrefs;
    /**
     * Created once in onCreate and used later by the checkBugStatus callback, so checkBugStatus
     * relies on onCreate having run first.
     */
    private static SharedPreferences.Editor loginEditor;
    private SlidingUpPanelLayout slidingPanel;
    TextView greetName, subName, greetTitle;
    String subscriptionStatus;
    UserDb userSession;
    CircleImageView profileImage;
    /**
     * Must exist before syncLocalEbooks runs from onCreate, because that method registers every
     * epub it finds through it.
     */
    private EbookDownloader ebookDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait, so rotation never recreates the activity through an
        // orientation change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppSettings.setupWindow(getWindow(), this);
        appSettings = new AppSettings(this);
        userSession = new UserDb(this);

        ebookDownloader = new EbookDownloader(this);

        toolbar = findViewById(R.id.toolbar_main);
        // Called with useDelay false, so the runnable is posted with a 0 ms delay.
        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.HIDDEN, false);
        greetName = findViewById(R.id.greet_name);
        greetTitle = findViewById(R.id.greet_title);
        // Both greeting labels use 18 dip, so their size scales with screen density and not with
        // the user's font-scale setting.
        greetName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        greetTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        LinearLayout linearInfo = findViewById(R.id.linearLayout_main);
        profileImage = findViewById(R.id.imageView_appLogo);
        navigationView = findViewById(R.id.nav_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView navTextName = navigationView.getHeaderView(0).findViewById(R.id.textView_name_nav1);
        subName = navigationView.getHeaderView(0).findViewById(R.id.textView_subName_nav1);
        // This anonymous listener is the one installed on the drawer. Each case either replaces
        // the fragment in framlayout_main under a tag or starts another activity, and most cases
        // also set AppSettings.exitPrompt to choose how the next Back press on this screen
        // behaves. drawerLayout is assigned further down in onCreate, which is safe because no
        // menu click can arrive before onCreate returns.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_home:
                        FragmentTransaction homeT = getSupportFragmentManager().beginTransaction();
                        // The "home" tag is the one onCreate looks up when the activity is
                        // recreated from saved state.
                        homeT.replace(R.id.framlayout_main, new HomeFragment(), "home");
                        homeT.commit();
                        break;
                    case R.id.menu_subscription:
                        // Subscription requires both a network connection and the logged-in flag
                        // in AppSettings' preferences; each missing condition gets its own toast.
                        if (AppSettings.isNetworkAvailable(MainActivity.this)) {
                            if (appSettings.prefs.getBoolean(appSettings.loggedInKey, false)) {
                                Intent intent = new Intent(MainActivity.this, SubscriptionActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.you_have_not_login), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                        }
                        // Set whether or not the subscription screen actually opened.
                        AppSettings.exitPrompt = true;
                        break;
                    case R.id.menu_audio_rus:
                        FragmentTransaction aT = getSupportFragmentManager().beginTransaction();
                        aT.replace(R.id.framlayout_main, new AudioFragment(), AudioFragment.class.getSimpleName());
                        aT.commit();
                        AppSettings.exitPrompt = true;
                        // Audio is the only drawer entry that asks for the COLLAPSED panel state,
                        // posted after a 1000 ms delay.
                        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.COLLAPSED, true);
                        break;
                    case R.id.menu_prayer_rus:
                        Intent intent = new Intent(MainActivity.this, PrayerRequestActivity.class);
                        startActivity(intent);
                        AppSettings.exitPrompt = false;
                        break;
                    case R.id.menu_testimony_rus:
                        Intent newTestimonyActivity = new Intent(MainActivity.this, NewTestimonyActivity.class);
                        startActivity(newTestimonyActivity);
                        AppSettings.exitPrompt = false;
                        break;
                    case R.id.menu_share_rus:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Daily Reader");
                        // The shared text is a localized recommendation line followed by the store
                        // link, each separated by blank lines.
                        String shareBody = "\n" + getResources().getString(R.string.Let_me_recommend_you_this_application) + "\n" + "\n"
                                + "https://play.google.com/store/apps/details?id=com.example.dailyreader" + "";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                        // createChooser makes the system show the app picker every time instead of
                        // reusing a default target.
                        startActivity(Intent.createChooser(shareIntent, "Partagez l'application Daily Reader"));

                        AppSettings.exitPrompt = true;
                        break;
                    case R.id.menu_tv_rus:
                        FragmentTransaction tv = getSupportFragmentManager().beginTransaction();
                        tv.replace(R.id.framlayout_main, new VideoFragment(), "video");
                        tv.commit();
                        AppSettings.exitPrompt = true;
                        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.HIDDEN, true);

                        break;
                    case R.id.menu_purchases:
                        FragmentTransaction downloadCheck = getSupportFragmentManager().beginTransaction();
                        // This drawer entry tags the library fragment "download", while the bottom
                        // bar uses "library" for the same class, so a tag lookup only finds the
                        // instance added by the matching path.
                        downloadCheck.replace(R.id.framlayout_main, new LibraryFragment(), "download");
                        downloadCheck.commit();

                        break;
                    case R.id.menu_profile:
                        if (AppSettings.isNetworkAvailable(MainActivity.this)) {
                            boolean isLoggedIn = appSettings.prefs.getBoolean(appSettings.loggedInKey, false);
                            if (isLoggedIn) {
                                Intent intentProfile = new Intent(MainActivity.this, ProfileActivity.class);
                                startActivity(intentProfile);
                            } else {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.you_have_not_login), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.menu_notes:
                        FavouritesFragment favouritesFragment = new FavouritesFragment();
                        FragmentTransaction favouriteCheck = getSupportFragmentManager().beginTransaction();
                        favouriteCheck.replace(R.id.framlayout_main, favouritesFragment, "favourite");
                        favouriteCheck.commit();
                        AppSettings.exitPrompt = false;
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.menu_support:

                        Intent supportIntent = new Intent(MainActivity.this, SupportActivity.class);
                        startActivity(supportIntent);
                        AppSettings.exitPrompt = false;
                        break;

                    case R.id.menu_settings:
                        FragmentTransaction settingFragment = getSupportFragmentManager().beginTransaction();
                        settingFragment.replace(R.id.framlayout_main, new SettingsFragment(), "settings");
                        settingFragment.commit();
                        AppSettings.exitPrompt = false;
                        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.HIDDEN, true);
                        break;
                    case R.id.menu_logout:
                        // Both branches end at LoginActivity, but only a logged-in user has the
                        // session cleared and the flag reset first.
                        boolean isLoggedIn = appSettings.prefs.getBoolean(appSettings.loggedInKey, false);
                        if (isLoggedIn) {
                            userSession.logout();
                            appSettings.editor.putBoolean(appSettings.loggedInKey, false);
                            // commit writes synchronously, so the logged-out flag is on disk
                            // before finishAffinity tears down this task's activities.
                            appSettings.editor.commit();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            // finishAffinity finishes this activity and the ones below it in the
                            // task with the same affinity, so Back from the login screen cannot
                            // return here.
                            finishAffinity();
                        } else {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finishAffinity();
                        }

                        break;
                }
                // Runs after every case, so the drawer closes even when a case only showed a
                // toast; returning true marks the item as selected.
                drawerLayout.closeDrawers();
                return true;
            }
        });

        // The null check runs before isEmpty and equals, so a launch without an "action" extra
        // skips the whole block.
        if (getIntent().getStringExtra("action") != null && !getIntent().getStringExtra("action").isEmpty()) {
            Log.e("intent->", String.valueOf(getIntent().getStringExtra("action")));
            if (getIntent().getStringExtra("action").equals("video")) {

            }
        }

        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        loginEditor = loginPrefs.edit();
        // Subscription status and user name come from the "login" file and may be null if they
        // were never stored.
        subscriptionStatus = loginPrefs.getString("subscription_status", null);
        String userName = loginPrefs.getString("userName", null);
        if (subscriptionStatus != null && !subscriptionStatus.isEmpty()) {
            if (subscriptionStatus.equals("inactive")) {
            } else if (subscriptionStatus.equals("active")) {
            }
        }
        // Falls back to a single space when no email is stored, which in practice matches no user
        // and leaves the profile image unchanged.
        Cursor userc = userSession.getUserByEmail(loginPrefs.getString("userEmail", " "));
        if (userc.getCount() == 0) {

        } else {
            if (userc.moveToFirst()) {
                String fetchImgUrl = userc.getString(userc.getColumnIndex("local_img_url"));
                if (!TextUtils.isEmpty(fetchImgUrl)) {
                    // decodeFile returns null when the file is missing or cannot be decoded, and
                    // setImageBitmap(null) then clears the image.
                    Bitmap profileImg = BitmapFactory.decodeFile(fetchImgUrl);
                    profileImage.setImageBitmap(profileImg);
                } else {
                    // On first load an empty stored path hides the image entirely;
                    // refreshProfileImage never makes it visible again.
                    profileImage.setVisibility(View.GONE);
                }
                Log.e("check profile found-->", fetchImgUrl);
            }
        }
        // Closed on both branches, including the zero-row case.
        userc.close();
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer, and syncState aligns its
        // indicator with the current drawer state; the icon set just after replaces the toggle's
        // default drawable.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        toolbar.setNavigationIcon(R.drawable.icons_sidenav);

        // A null user name shows as empty text.
        subName.setText(userName);
        // After recreation the fragment manager restores the fragments itself, so a new
        // HomeFragment is added only on a fresh start, which avoids stacking a duplicate on top of
        // the restored one.
        if (savedInstanceState != null) {
            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        } else {
            HomeFragment homeFragment = new HomeFragment();
            FragmentTransaction homeT = getSupportFragmentManager().beginTransaction();
            homeT.replace(R.id.framlayout_main, homeFragment, "home");
            homeT.commit();
            AppSettings.exitPrompt = true;
        }


        // requestStoragePermission sets storagePermission at once only when the permission is
        // already held or the device is below API 23; otherwise the static flag keeps whatever
        // value it had until the result callback. On the very first launch the scan below is
        // therefore skipped, because the flag is still false.
        requestStoragePermission();
        if (AppSettings.storagePermission)
            syncLocalEbooks();

        // App info is fetched only when online; offline the user gets a toast and
        // AppConfig.appInfo keeps its previous value.
        if (AppSettings.isNetworkAvailable(this)) {
            fetchAppInfo();
        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
        // Create channel to show notifications.
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);

        // Notification channels exist from API 26; creating a channel with an id that already
        // exists does not reset settings the user changed, so repeating this on every start is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Log any extras delivered with the launch intent.
        if (getIntent().getExtras() != null) {
            // Iterates over every extra key of the launch intent, including keys added by the
            // system or by notification payloads.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.e("FCMEK", "Key: " + key + " Value: " + value);
            }
        }

        bottomNav = findViewById(R.id.bt_nav_menu);

        // Uses the same container as the drawer but, unlike it, never touches exitPrompt or the
        // panel state, so Back keeps whatever mode the last drawer action or startup left.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.bt_nav_home:
                        FragmentTransaction homeT = getSupportFragmentManager().beginTransaction();
                        homeT.replace(R.id.framlayout_main, new HomeFragment(), "home");
                        homeT.commit();
                        break;

                    case R.id.bt_nav_audio:
                        FragmentTransaction aT = getSupportFragmentManager().beginTransaction();
                        aT.replace(R.id.framlayout_main, new AudioFragment(), AudioFragment.class.getSimpleName());
                        aT.commit();
                        break;

                    case R.id.bt_nav_downloads:
                        FragmentTransaction downloadsT = getSupportFragmentManager().beginTransaction();
                        downloadsT.replace(R.id.framlayout_main, new LibraryFragment(), "library");
                        downloadsT.commit();
                        break;

                    case R.id.bt_nav_purchases:
                        FragmentTransaction purchasesT = getSupportFragmentManager().beginTransaction();
                        purchasesT.replace(R.id.framlayout_main, new ArchivesFragment(), "Archives");
                        purchasesT.commit();
                        break;

                    case R.id.bt_nav_store:
                        FragmentTransaction categoryT = getSupportFragmentManager().beginTransaction();
                        categoryT.replace(R.id.framlayout_main, new CategoryFragment(), "category");
                        categoryT.commit();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Posts the runnable on a Handler bound to the calling thread's looper, with a delay of 1000
     * ms when useDelay is true and 0 ms otherwise.
     */
    private void setPanelStateDelayed(final SlidingUpPanelLayout.PanelState state, boolean useDelay) {
        int time = 0;
        if (useDelay)
            time = 1000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, time);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: an open sliding panel, then an open drawer, then the exit
        // logic.
        if (!handlePanelBackPress()) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                // With exitPrompt true, the first press shows a toast and sets exitPressed for
                // 2000 ms. Example: presses at 0 s and 1.5 s exit the app, while presses at 0 s
                // and 2.5 s just show the toast again. With exitPrompt false, the default Back
                // behavior runs instead.
                if (exitPressed) {
                    finishAffinity();
                } else if (AppSettings.exitPrompt) {
                    exitPressed = true;
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.Please_click_BACK_again_to_exit), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPressed = false;
                        }
                    }, 2000);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Toggles the item's checked state on each call and closes the drawer. The drawer itself is
     * wired to the anonymous listener in onCreate rather than to this method.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItem.isChecked()) {
            menuItem.setChecked(false);
        } else {
            menuItem.setChecked(true);
        }

        drawerLayout.closeDrawers();

        switch (menuItem.getItemId()) {
            case R.id.menu_tv_rus:
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    AppSettings.storagePermission = true;
                    // Opens the library only when a caller asked for it before the permission was
                    // granted, then resets the flag so a later grant does not open it again.
                    if (downloadAfterPermission) {
                        downloadAfterPermission = false;
                        FragmentTransaction downloadT = getSupportFragmentManager().beginTransaction();
                        downloadT.replace(R.id.framlayout_main, new LibraryFragment(), "download");
                        downloadT.commit();
                        AppSettings.exitPrompt = true;
                    }
                }
                if (!granted) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
                    AppSettings.storagePermission = false;
                }
            }
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. Below API 23 permissions are granted at install, so
     * the flag is set directly without a runtime request.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_INTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                        101);
            } else
                AppSettings.storagePermission = true;
        } else
            AppSettings.storagePermission = true;
    }

    /**
     * First runs a date-gated check that may trigger checkBugStatus, then registers every epub in
     * the AndroidEBook folder of external storage with ebookDownloader. Any exception in the first
     * part is caught, so the folder scan always runs.
     */
    public void syncLocalEbooks() {
        String storageLoc = Environment.getExternalStorageDirectory() + "/AndroidEBook/";
        try {
            // Both dates are parsed from yyyy-MM-dd strings, so the time of day is dropped and the
            // comparison works on whole days. On the same day after() is false and the check is
            // skipped.
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            String inputString1 = "2019-08-24";
            String deviceDate = myFormat.format(new Date());
            Date date1 = myFormat.parse(inputString1);
            Date date2 = myFormat.parse(deviceDate);

            // Only checked while the device date is before 2019-08-24
            if (date1.after(date2)) {
                String bookpath76 = storageLoc + "filename-" + 76 + ".epub";
                String bookpath82 = storageLoc + "filename-" + 82 + ".epub";
                // checkBugStatus is called only when book 76 or 82 is on disk and bug_status does
                // not contain "true". A successful server check stores "true", which stops later
                // calls.
                String current_bug_status = loginPrefs.getString("bug_status", null);
                File bFile76 = new File(bookpath76);
                File bFile82 = new File(bookpath82);
                if (bFile76.exists() || bFile82.exists()) {
                    Log.e("BOOK", "EXISTS");
                    if (current_bug_status == null || !current_bug_status.contains("true")) {
                        checkBugStatus();
                        Log.e("BOOK BUG", "false");
                    }
                } else {
                    Log.e("BOOK", "NOT RUNNING AGAIN");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Register every epub found in the storage folder
        File directory = new File(storageLoc);
        if (directory.exists()) {
            // Get all files in directory
            File[] files = directory.listFiles();
            // listFiles returns null on an I/O error, so an empty array stands in and the loop
            // simply does nothing.
            for (File file : files == null ? new File[0] : files) {
                // Matches ".epub" anywhere in the name, not only as the extension.
                if (file.isFile() && file.getName().contains(".epub")) {
                    // The id is the file name with "filename-" and ".epub" removed. For example,
                    // "filename-82.epub" gives "82" and "book.epub" gives "book". The id then
                    // builds the image and epub paths passed to addEbook under a fixed absolute
                    // folder prefix.
                    String ebookId = file.getName().replace("filename-", "").replace(".epub", "");
                    ebookDownloader.addEbook(ebookId, "",
                            "/storage/emulated/0/AndroidEBook/Image-" + ebookId + ".jpg",
                            "Daniel Reed",
                            "/storage/emulated/0/AndroidEBook/filename-" + ebookId + ".epub");
                }
            }
        }
    }

    /**
     * Replaces the container with a VideoFragment built from two null arguments under
     * VideoFragment.videoTag, turns on the two-press exit and closes the drawer.
     */
    public void showVideoFragment() {
        FragmentTransaction tv = getSupportFragmentManager().beginTransaction();
        tv.replace(R.id.framlayout_main, VideoFragment.newInstance(null, null), VideoFragment.videoTag);
        tv.commit();
        AppSettings.exitPrompt = true;
        drawerLayout.closeDrawers();
        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.HIDDEN, true);
    }

    /**
     * Sends an asynchronous GET to AppConfig.APP_INFO_URL. A failed request changes nothing, and
     * AppConfig.appInfo keeps its previous value.
     */
    public void fetchAppInfo() {
        AsyncHttpClient updateRequest = new AsyncHttpClient();
        updateRequest.get(AppConfig.APP_INFO_URL, null, new AsyncHttpResponseHandler() {

            //if response is successful
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                // Decodes the body with the platform default charset, which is UTF-8 on Android.
                String response = new String(responseBody);
                try {
                    // Parsing json array response
                    // loop through each json object
                    JSONObject obj = new JSONObject(response);
                    JSONArray appInfoArray = obj.getJSONArray("EBOOK_APP");
                    // Each element builds a new AppInfo and overwrites AppConfig.appInfo, so with
                    // two elements the second one is kept. A missing key makes getString throw,
                    // which ends the loop and keeps whatever earlier elements stored.
                    for (int i = 0; i < appInfoArray.length(); i++) {
                        JSONObject eachObj = appInfoArray.getJSONObject(i);
                        String appName = eachObj.getString("app_name");
                        String appLogo = eachObj.getString("app_logo");
                        String appVersion = eachObj.getString("app_version");
                        String appAuthor = eachObj.getString("app_author");
                        String appAuthorContact = eachObj.getString("app_contact");
                        String appAuthorEmail = eachObj.getString("app_email");
                        String appWebsite = eachObj.getString("app_website");
                        String appDescription = eachObj.getString("app_description");
                        String appPrivacyUrl = eachObj.getString("app_privacy_policy");
                        String appPublisherId = eachObj.getString("publisher_id");
                        // Boolean.parseBoolean is true only for "true", ignoring case, so a value
                        // such as "1" reads as false.
                        boolean interstitial_ad = Boolean.parseBoolean(eachObj.getString("interstital_ad"));
                        String interstitial_ad_id = eachObj.getString("interstital_ad_id");
                        String interstitial_ad_click = eachObj.getString("interstital_ad_click");
                        boolean banner_ad = Boolean.parseBoolean(eachObj.getString("banner_ad"));
                        String banner_ad_id = eachObj.getString("banner_ad_id");

                        AppInfo appInfo = new AppInfo(appName, appLogo, appVersion, appAuthor, appAuthorContact, appAuthorEmail, appWebsite,
                                appDescription, appPrivacyUrl, appPublisherId, interstitial_ad_id, interstitial_ad_click, banner_ad_id,
                                interstitial_ad, banner_ad);

                        AppConfig.appInfo = appInfo;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            //if response fails
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Refreshes on every return to the foreground, so an image path that changed in the user
     * database while the activity was hidden shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshProfileImage();
    }

    /**
     * Re-reads the "login" preferences and shows the stored local image for the saved email.
     * Unlike the load in onCreate, it checks the cursor for null and never hides or shows the
     * view.
     */
    public void refreshProfileImage() {
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        String email = loginPrefs.getString("userEmail", "");

        subscriptionStatus = loginPrefs.getString("subscription_status", " ");
        if (subscriptionStatus == null || subscriptionStatus.isEmpty()) {

        } else {
            if (subscriptionStatus.equals("inactive")) {
            } else if (subscriptionStatus.equals("active")) {
            }
        }

        // An empty email normally matches no row, and moveToFirst then returns false.
        Cursor userc = userSession.getUserByEmail(email);

        if (userc != null && userc.moveToFirst()) {

            String fetchImgUrl = userc.getString(userc.getColumnIndex("local_img_url"));
            if (!TextUtils.isEmpty(fetchImgUrl)) {
                Bitmap profileImg = BitmapFactory.decodeFile(fetchImgUrl);
                profileImage.setImageBitmap(profileImg);
            }
        }
        // Closes the cursor whenever one was returned, whether or not it had rows.
        if (userc != null)
            userc.close();
    }

    /**
     * Returns true and collapses the panel only when it exists and is EXPANDED or ANCHORED, which
     * tells onBackPressed that the press was consumed.
     */
    private boolean handlePanelBackPress() {
        Log.d(TAG, "panelOnBackPress fired");
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return false;
    }

    /**
     * True only within the 2000 ms window after the first Back press that showed the exit toast.
     */
    boolean exitPressed = false;

    /**
     * Sends the stored email, URI-encoded, and the device date to the server. Each "result"
     * element whose "success" equals "1" marks the user's subscription active and monthly in the
     * local database. If that update succeeds, it commits subscription_status "active" and
     * bug_status "true", then starts this activity again with the original intent.
     */
    public void checkBugStatus() {
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        String email = loginPrefs.getString("userEmail", null);
        String bk_url = "https://api.ebookapp.example" + "/api_subscriber_bugfix.php?email=" + Uri.encode(email) + "&devicedate=" + AppSettings.getDeviceDate();
        AsyncHttpClient refreshRequest = new AsyncHttpClient();
        refreshRequest.get(bk_url, null, new AsyncHttpResponseHandler() {

            //if response is successful
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                Log.e("BOOK res-->", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray status = obj.getJSONArray("result");
                    for (int i = 0; i < status.length(); i++) {
                        JSONObject bookinfo = status.getJSONObject(i);
                        String statusResponse = bookinfo.getString("success");
                        // Any value other than "1", including "0" or an empty string, leaves the
                        // local subscription and preferences unchanged.
                        if (!statusResponse.equals("1")) {


                        } else {
                            // The preferences are written only when the database update reports
                            // success, so the two stores stay in step.
                            boolean fetchMainStatus = userSession.updateSubscription("active", email, "monthly");
                            if (fetchMainStatus) {
                                loginEditor.putString("subscription_status", "active");
                                loginEditor.putString("bug_status", "true");
                                loginEditor.commit();
                                // startActivity with getIntent relaunches the screen with the same
                                // extras, and this runs once for every successful array element.
                                startActivity(getIntent());
                            }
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

}
