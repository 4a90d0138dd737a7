/*
 * Tests MainActivity, opened through MainHost, against the stub backend with a user stored in the
 * login preferences. It checks the start screen and greeting, the screen behind each drawer item
 * and bottom tab, and the gates on login and connectivity. It also checks logout, share, the
 * two-step back to exit and the app-info fetch. Last come the storage permission request, the
 * registering of stored EPUBs and the profile-picture reload on resume. The helpers idle the main
 * looper after each action, so fragment transactions and activity starts have run before the
 * assertions.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.lorlara.Await;
import com.lorlara.MainHost;
import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;
import com.lorlara.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.database.EbookDownloader;
import app.database.UserDb;
import app.home.ArchivesFragment;
import app.home.AudioFragment;
import app.home.CategoryFragment;
import app.home.FavouritesFragment;
import app.home.HomeFragment;
import app.home.LibraryFragment;
import app.home.SettingsFragment;
import app.home.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        BackendStub.ensureRunning();
        // Every test starts from this user; loggedIn is left unset, so the tests that need a
        // session set it themselves.
        prefs().edit().putString("userName", "Marie Dupont").putString("userEmail", "main@example.org")
                .putString("subscription_status", "active").commit();
    }

    @After
    public void clearStatics() {
        // Both fields are static and outlive the activity, so they are reset to keep one test's
        // values from leaking into the next.
        AppConfig.appInfo = null;
        AppSettings.storagePermission = false;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * Fires the drawer item as a tap would, then drains the main looper so the resulting fragment
     * swap or activity start has run.
     */
    private void drawerItem(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment currently in the main container, or null if there is none.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.framlayout_main);
    }

    /**
     * Drains the looper first, then returns the class name of the most recent activity started
     * from main.
     */
    private String started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensOnHomeWithTheGreetingAndMakesTheNotificationChannel() {
        main = MainHost.open();
        assertTrue(shown() instanceof HomeFragment);
        // The greeting title keeps a trailing space, and the name is shown in its own view beside
        // it.
        assertEquals("Bienvenue ", ((TextView) main.findViewById(R.id.greet_title)).getText().toString());
        assertEquals("Marie Dupont", ((TextView) main.findViewById(R.id.greet_name)).getText().toString());
        assertEquals("Marie Dupont", ((TextView) main.findViewById(R.id.textView_subName_nav1)).getText().toString());
        // At launch, a notification channel with the id lumiere_quotidienne is created under the
        // name Dévotions.
        assertEquals("Dévotions", main.getSystemService(NotificationManager.class).getNotificationChannel("lumiere_quotidienne").getName());
    }

    @Test
    public void eachDrawerItemAndBottomTabOpensItsScreen() {
        main = MainHost.open();
        // These drawer items swap fragments; menu_home comes last, so the screen ends back on
        // home.
        Object[][] fragments = {{R.id.menu_tv_rus, VideoFragment.class}, {R.id.menu_audio_rus, AudioFragment.class},
                {R.id.menu_purchases, LibraryFragment.class}, {R.id.menu_notes, FavouritesFragment.class},
                {R.id.menu_settings, SettingsFragment.class}, {R.id.menu_home, HomeFragment.class}};
        for (Object[] f : fragments) {
            drawerItem((int) f[0]);
            assertEquals(f[1], shown().getClass());
        }
        // These drawer items start another activity instead of swapping the fragment.
        Object[][] activities = {{R.id.menu_prayer_rus, PrayerRequestActivity.class}, {R.id.menu_testimony_rus, NewTestimonyActivity.class},
                {R.id.menu_support, SupportActivity.class}};
        for (Object[] a : activities) {
            drawerItem((int) a[0]);
            assertEquals(((Class<?>) a[1]).getName(), started());
        }
        BottomNavigationView tabs = main.findViewById(R.id.bt_nav_menu);
        // Tab ids and screens differ in name: bt_nav_downloads shows LibraryFragment and
        // bt_nav_purchases shows ArchivesFragment.
        Object[][] tabFragments = {{R.id.bt_nav_store, CategoryFragment.class}, {R.id.bt_nav_downloads, LibraryFragment.class},
                {R.id.bt_nav_purchases, ArchivesFragment.class}, {R.id.bt_nav_audio, AudioFragment.class}, {R.id.bt_nav_home, HomeFragment.class}};
        for (Object[] t : tabFragments) {
            // Selecting a tab triggers its listener, and the idle then runs the resulting fragment
            // transaction.
            tabs.setSelectedItemId((int) t[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(t[1], shown().getClass());
        }
    }

    @Test
    public void subscriptionAndProfileOpenOnlyWhenLoggedInAndOnline() {
        main = MainHost.open();
        drawerItem(R.id.menu_subscription);
        // Without loggedIn, the subscription item only shows the not-logged-in toast.
        assertEquals(main.getString(R.string.you_have_not_login), ShadowToast.getTextOfLatestToast());
        prefs().edit().putBoolean("loggedIn", true).commit();
        drawerItem(R.id.menu_subscription);
        assertEquals(SubscriptionActivity.class.getName(), started());
        drawerItem(R.id.menu_profile);
        assertEquals(ProfileActivity.class.getName(), started());
        // Once offline, the profile item shows the connection toast instead of opening the
        // profile.
        MainHost.offline();
        drawerItem(R.id.menu_profile);
        assertEquals(main.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        prefs().edit().putBoolean("loggedIn", true).commit();
        // A stored user row lets the test see that logout deletes it.
        new UserDb(RuntimeEnvironment.getApplication()).addUser("main@example.org", "Marie Dupont", "", "active", "monthly");
        main = MainHost.open();
        drawerItem(R.id.menu_logout);
        assertEquals(LoginActivity.class.getName(), started());
        // Logout finishes main, clears loggedIn and removes the user from UserDb.
        assertTrue(main.isFinishing());
        assertFalse(prefs().getBoolean("loggedIn", true));
        try (Cursor c = new UserDb(main).getUserByEmail("main@example.org")) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void theShareItemOpensTheChooser() {
        main = MainHost.open();
        drawerItem(R.id.menu_share_rus);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the app's store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.example.dailyreader"));
    }

    @Test
    public void backClosesTheDrawerThenAsksForASecondBackToExit() {
        main = MainHost.open();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and shows no toast.
        main.onBackPressed();
        assertNull(ShadowToast.getLatestToast());
        drawer.closeDrawer(GravityCompat.START, false); // the closing animation, which Robolectric doesn't draw
        main.onBackPressed();
        // The first back from home asks for a second one and keeps the activity; the next back
        // finishes it.
        assertEquals(main.getString(R.string.Please_click_BACK_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesFromTheScreensThatAskNoSecondBack() {
        // A fresh MainActivity is opened for each item, and from each of these screens a single
        // back finishes main.
        for (int item : new int[]{R.id.menu_settings, R.id.menu_notes, R.id.menu_prayer_rus}) {
            main = MainHost.open();
            drawerItem(item);
            main.onBackPressed();
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void onlineTheAppInfoIsFetched() throws Exception {
        main = MainHost.open();
        // Online, the app info is fetched from the backend and stored in the static
        // AppConfig.appInfo.
        Await.until(() -> AppConfig.appInfo != null);
        assertTrue(AppConfig.appInfo.getPrivacyPolicy().contains("Vos données restent sur votre appareil"));
    }

    @Test
    public void offlineTheAppInfoIsNotFetched() throws Exception {
        MainHost.offline();
        main = MainHost.open();
        // Waits long enough for a fetch to have landed, then checks that none did and that the
        // connection toast was shown.
        Await.settle(1000);
        assertNull(AppConfig.appInfo);
        assertEquals(main.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionIsAskedAndOnceGrantedTheStoredEpubsAreRegistered() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "AndroidEBook");
        dir.mkdirs();
        // An empty EPUB is placed in the downloads folder for the app to find once storage access
        // is granted.
        new File(dir, "filename-7.epub").createNewFile();
        main = MainHost.open();
        // Launch asks for storage access with request code 101.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        // A denial shows the toast and leaves AppSettings.storagePermission false.
        main.onRequestPermissionsResult(101, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.cannot_use_save_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.storagePermission);

        main.onRequestPermissionsResult(101, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A second launch after the grant scans AndroidEBook and records the file, with id 7 taken
        // from its name and its full path.
        MainHost.open();
        try (Cursor c = new EbookDownloader(main).getEbooks()) {
            assertTrue(c.moveToFirst());
            assertEquals("7", c.getString(c.getColumnIndex("id")));
            assertEquals("/storage/emulated/0/AndroidEBook/filename-7.epub", c.getString(c.getColumnIndex("path")));
        }
    }

    @Test
    public void aGrantedStoragePermissionIsNotAskedAgainAndTheStoredEpubsAreRegisteredAtLaunch() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "AndroidEBook");
        dir.mkdirs();
        new File(dir, "filename-7.epub").createNewFile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        main = MainHost.open();
        // With access already granted, no request is made and the file is still registered at
        // launch.
        assertNull(shadowOf(main).getLastRequestedPermission());
        try (Cursor c = new EbookDownloader(main).getEbooks()) {
            assertTrue(c.moveToFirst());
            assertEquals("7", c.getString(c.getColumnIndex("id")));
        }
    }

    @Test
    public void theProfilePictureIsRefreshedOnResume() throws Exception {
        UserDb users = new UserDb(RuntimeEnvironment.getApplication());
        users.addUser("main@example.org", "Marie Dupont", picture("old.png", 10), "active", "monthly");
        // The activity starts with the 10-pixel picture; the stored path is then switched to a
        // 20-pixel picture while the activity runs.
        ActivityController<MainActivity> controller = MainHost.start();
        String newPicture = picture("new.png", 20);
        users.updateImage("main@example.org", newPicture);
        // Pause and resume reload the picture from UserDb, so the shown bitmap is 20 pixels wide,
        // not 10.
        controller.pause().resume();
        Bitmap shown = ((BitmapDrawable) ((ImageView) controller.get().findViewById(R.id.imageView_appLogo)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
    }

    /**
     * Writes a PNG of size by size pixels into the app's files directory and returns its path for
     * storing in UserDb.
     */
    private static String picture(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
