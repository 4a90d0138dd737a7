/*
 * Robolectric tests for MainActivity's Home screen. Each test starts with a signed-in user seeded
 * in the "login" preferences, and the backend that BackendStub runs is kept up. The helpers open
 * Home either online, closing the daily news dialog, or offline with today's devotional already
 * stored in DevotionalDb. They cover the devotional and its offline and failure fallbacks, the
 * news dialog, the books, slides, news, stream and video sections, premium prompts, confetti, the
 * chips that launch other screens, and the join-network form.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorlara.Activity.BookDetailActivity;
import com.lorlara.Activity.MainActivity;
import com.lorlara.Activity.PartnerRaveActivity;
import com.lorlara.Activity.PartnerStripeActivity;
import com.lorlara.Activity.SubscriptionActivity;
import com.lorlara.Activity.WatchActivity;
import com.lorlara.Await;
import com.lorlara.MainHost;
import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;
import com.lorlara.Util.PrefsUtils;
import com.lorlara.stub.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.database.DevotionalDb;
import app.database.JsonCacheDb;
import app.database.ProgressHelper;
import nl.dionsegijn.konfetti.KonfettiView;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * nanoTime makes the email unique per test instance, so records the backend keeps from earlier
     * runs do not match this one.
     */
    private final String email = "home" + System.nanoTime() + "@example.org";
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        BackendStub.ensureRunning();
        // Seeds a name, an email, an active subscription and the Europe continent; commit writes
        // them before any screen reads them.
        prefs().edit().putString("userName", "Marie Dupont").putString("userEmail", email)
                .putString("subscription_status", "active").putString("user_locale_continent", "Europe").commit();
    }

    @After
    public void clearAppInfo() {
        // appInfo is static, so clearing it stops one test's loaded data from carrying into the
        // next.
        AppConfig.appInfo = null;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /** Opens Home online and closes the news dialog its first start of the day shows. */
    private void open() throws Exception {
        main = MainHost.open();
        // The news dialog appears after loading, so the test waits for it before dismissing it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Opens Home offline, today's devotional already stored. */
    private void openOffline() {
        // Stored under today's device date, which is the key the screen uses to look up the
        // devotional.
        storeToday();
        // Set before the activity opens, so the first connectivity check already sees no network.
        MainHost.offline();
        main = MainHost.open();
    }

    private static void storeToday() {
        // Arguments in order: title, excerpt, image, full HTML text, the further-study reference,
        // the confession, and two reading-plan references, then the date key.
        new DevotionalDb(RuntimeEnvironment.getApplication()).insertDevotional("Titre gardé", "Extrait gardé", "https://api.daily-devotions.example/files/devotional.png",
                "<p>Texte entier</p>",
                "Romains 8", "Je suis aimé", "Genèse 1", "Jean 1", AppSettings.getDeviceDate());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int count(int listId) {
        RecyclerView.Adapter adapter = ((RecyclerView) main.findViewById(listId)).getAdapter();
        // Gives 0 when no adapter is set, so a wait for a positive count keeps polling.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private ViewGroup slides() {
        // The slider's first child is the container that holds one view per slide.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.id_french_ads_slider)).getChildAt(0);
    }

    private Intent next() {
        // Each call consumes the oldest activity start, so tests read starts in the order they
        // happened.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void onlineTodaysDevotionalLoadsIsStoredAndShows() throws Exception {
        open();
        Await.until(() -> !text(R.id.text_desc_title).isEmpty());
        // The devotional loaded online must also have been stored under today's date.
        try (Cursor c = new DevotionalDb(main).getDevotional(AppSettings.getDeviceDate())) {
            assertTrue(c.moveToFirst());
            assertEquals(c.getString(c.getColumnIndex("title")), text(R.id.text_desc_title));
            assertTrue(text(R.id.textView_description_scdetial).startsWith(c.getString(c.getColumnIndex("excerpt"))));
        }
        // The excerpt is shown with a "Lire la suite ..." suffix that invites a tap for the full
        // text.
        assertTrue(text(R.id.textView_description_scdetial).endsWith("Lire la suite ..."));
        // The book label ends with the current year, which comes from the first four characters of
        // the device date.
        assertTrue(text(R.id.textView_bookName_scd).endsWith(AppSettings.getDeviceDate().substring(0, 4)));
    }

    @Test
    public void offlineTheStoredDevotionalAndTheBundledSlidesShowAndTheHomeJsonIsCached() {
        openOffline();
        assertEquals("Titre gardé", text(R.id.text_desc_title));
        assertEquals(main.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        // Offline, the two slides bundled with the app are shown.
        assertEquals(2, slides().getChildCount());
        // The home JSON must be cached under the key "home" even when offline.
        try (Cursor c = new JsonCacheDb(main).getReadableDatabase().rawQuery("SELECT json FROM json_cache WHERE cache_key = ?", new String[]{"home"})) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).contains("\"devotionals\""));
        }
    }

    @Test
    public void tappingTheExcerptShowsTheWholeDevotionalAndMarksTheDayRead() {
        openOffline();
        main.findViewById(R.id.textView_description_scdetial).performClick();
        // The excerpt hides and the five full sections show in its place.
        assertEquals(View.GONE, main.findViewById(R.id.textView_description_scdetial).getVisibility());
        for (int id : new int[]{R.id.full_devotional, R.id.full_confession, R.id.full_furtherstudy, R.id.full_readingplanA, R.id.full_readingplanB}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals("Je suis aimé", text(R.id.full_confession));
        // Reading the full devotional records today's date in read_days.
        try (Cursor c = new ProgressHelper(main).getReadableDatabase().rawQuery("SELECT day FROM read_days", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(AppSettings.getDeviceDate(), c.getString(0));
        }
    }

    @Test
    public void whenTheDevotionalRequestFailsOnlineTheStoredDevotionalShows() throws Exception {
        storeToday();
        // the backend is down: the stand-in, this JVM's only child process, is stopped, then started again
        ProcessHandle.current().children().forEach(p -> {
            p.destroy();
            p.onExit().join();
        });
        try {
            main = MainHost.open();
            Await.until(() -> "Titre gardé".equals(text(R.id.text_desc_title)));
        } finally {
            // Restarted in finally, so later tests still find the backend running.
            BackendStub.ensureRunning();
        }
    }

    @Test
    public void theNewsDialogOpensOnlyWhileTheNewsIsUnseen() throws Exception {
        main = MainHost.open();
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Close", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // reset clears the last-dialog record, so a null below means the second open showed no
        // dialog.
        ShadowDialog.reset();
        main = MainHost.open();
        Await.until(() -> count(R.id.recyclerView_relatedBook_scd_1) > 0);
        // The books row proves Home has loaded; the extra second gives a late dialog time to show
        // before the null check.
        Await.settle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theBooksRowFillsAndABookOpensItsDetails() throws Exception {
        open();
        // Five books fill the first row, and tapping the first opens BookDetailActivity with its
        // id "1".
        Await.until(() -> count(R.id.recyclerView_relatedBook_scd_1) == 5);
        MainHost.tapItem(main.findViewById(R.id.recyclerView_relatedBook_scd_1), 0);
        Intent details = next();
        assertEquals(BookDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("bookId"));
    }

    @Test
    public void onlineTheAdsSliderFillsAndASlideOpensItsLink() throws Exception {
        open();
        Await.until(() -> slides().getChildCount() == 2);
        slides().getChildAt(0).performClick();
        // A slide tap opens its link as the started intent's data.
        assertEquals("https://backend.daily-devotions.example/images/ads/launch.php?d=ad1", next().getDataString());
    }

    @Test
    public void theNewsCardsFill() throws Exception {
        open();
        Await.until(() -> count(R.id.rv_dyna_content) == 2);
    }

    @Test
    public void theStreamCardShowsAndPlaysInWatchActivity() throws Exception {
        open();
        Await.until(() -> main.findViewById(R.id.cv_stream_video).getVisibility() == View.VISIBLE);
        assertEquals("Culte du dimanche", text(R.id.tv_video_title));
        main.findViewById(R.id.ll_play_video).performClick();
        Intent play = next();
        assertEquals(WatchActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://api.daily-devotions.example/files/video.mp4", play.getDataString());
        // The video's title travels as an extra alongside the video URL.
        assertEquals("Culte du dimanche", play.getStringExtra(WatchActivity.EXTRA_VIDEO_TITLE));
    }

    @Test
    public void featuredVideosShowFromTheCachedResponseAndViewMoreOpensTheVideos() throws Exception {
        JSONObject video = new JSONObject().put("id", "v9").put("title", "Louange").put("description", "d")
                .put("thumbnail", "https://api.daily-devotions.example/files/video.png").put("link", "https://api.daily-devotions.example/files/v9.mp4");
        // The response is cached before Home opens, under the key and the TV_APP.random_videos
        // path that Home reads, so the list fills without a request.
        PrefsUtils.cacheResponse(RuntimeEnvironment.getApplication(), "RESPONSE_KEY_FEATURED_VIDEOS",
                new JSONObject().put("TV_APP", new JSONObject().put("random_videos", new JSONArray().put(video))).toString());
        open();
        // No wait is needed, because the video comes straight from the cache.
        assertEquals(1, count(R.id.recycler_view_videos));
        main.findViewById(R.id.btn_view_more_videos).performClick();
        // Idling runs the pending fragment transaction so the VideoFragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(VideoFragment.videoTag) instanceof VideoFragment);
    }

    @Test
    public void anInactiveSubscriptionOffersSubscribingForVideosReadingPlansAndFurtherStudy() {
        // Overrides the active status that signIn wrote.
        prefs().edit().putString("subscription_status", "inactive").commit();
        openOffline();
        main.findViewById(R.id.btn_view_more_videos).performClick();
        assertEquals(main.getString(R.string.pop_video), premiumText());
        for (int id : new int[]{R.id.full_readingplanA, R.id.full_readingplanB, R.id.full_furtherstudy}) {
            // Each tap is made after the previous prompt is dismissed; the first pass closes the
            // video prompt.
            ShadowDialog.getLatestDialog().dismiss();
            main.findViewById(id).performClick();
            assertEquals(main.getString(R.string.pop_scripturereading), premiumText());
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SubscriptionActivity.class.getName(), next().getComponent().getClassName());
    }

    private static String premiumText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_premium_content)).getText().toString();
    }

    @Test
    public void confettiPlaysOnTheFirstLaunchOnly() {
        openOffline();
        KonfettiView konfetti = main.findViewById(R.id.viewKonfetti);
        // A first launch starts one confetti system and sets the "Congs" flag to "1"; a second
        // open sees the flag and hides the view.
        assertEquals(1, konfetti.getActiveSystems().size());
        assertEquals("1", prefs().getString("Congs", null));
        main = MainHost.open();
        assertEquals(View.GONE, main.findViewById(R.id.viewKonfetti).getVisibility());
    }

    @Test
    public void theTimelineAndShareChipsOpenTheirScreens() {
        openOffline();
        main.findViewById(R.id.pcl_button).performClick();
        assertEquals("https://web.kingsch.at/timeline", next().getDataString());
        main.findViewById(R.id.ch_share).performClick();
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chip opens a chooser whose inner intent carries the app's store link in its
        // text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.example.devotions"));
    }

    @Test
    public void theSponsorChipOpensRaveInAfricaAndStripeElsewhere() {
        openOffline();
        main.findViewById(R.id.ch_sponsor).performClick();
        assertEquals(PartnerStripeActivity.class.getName(), next().getComponent().getClassName());
        // The continent is read at tap time, so changing it between taps is enough to switch to
        // Rave.
        prefs().edit().putString("user_locale_continent", "Africa").commit();
        main.findViewById(R.id.ch_sponsor).performClick();
        assertEquals(PartnerRaveActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theSponsorChipOpensStripeBeforeAContinentIsStored() {
        // With no continent stored, the Stripe screen is the one opened.
        prefs().edit().remove("user_locale_continent").commit();
        openOffline();
        main.findViewById(R.id.ch_sponsor).performClick();
        assertEquals(PartnerStripeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void viewMoreBooksSwitchesToTheArchivesTab() {
        openOffline();
        main.findViewById(R.id.iv_view_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The books' view-more button selects the purchases tab and shows ArchivesFragment under
        // the tag "Archives".
        assertEquals(R.id.bt_nav_purchases, ((BottomNavigationView) main.findViewById(R.id.bt_nav_menu)).getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Archives") instanceof ArchivesFragment);
    }

    @Test
    public void theJoinNetworkSheetRefusesEmptyFieldsAndSubmitsTheVolunteer() throws Exception {
        openOffline();
        main.findViewById(R.id.ch_join_network).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Spinner zones = sheet.findViewById(R.id.textFieldZone);
        // Four zones listed as "id=name"; selection 2 is recorded below as "Zone Abidjan".
        assertEquals(4, zones.getCount());
        assertEquals("1=Zone Paris", zones.getItemAtPosition(0).toString());
        EditText name = sheet.findViewById(R.id.id_name);
        EditText mail = sheet.findViewById(R.id.id_email);
        // The name field is prefilled from the userName preference.
        assertEquals("Marie Dupont", name.getText().toString());
        // The volunteer count before submitting, so the refused submits can be shown to send
        // nothing.
        int before = BackendStub.kept("volunteers").size();

        name.setText("");
        sheet.findViewById(R.id.bt_join_now).performClick();
        // An empty name is refused with an error on its field.
        assertEquals("Veuillez entrer le nom", name.getError().toString());
        name.setText("Marie Dupont");
        mail.setText("");
        sheet.findViewById(R.id.bt_join_now).performClick();
        // An empty email is refused the same way.
        assertEquals("Veuillez saisir un e-mail", mail.getError().toString());
        Await.settle(300);
        // After 300 ms the count is unchanged, so neither refused submit reached the backend.
        assertEquals(before, BackendStub.kept("volunteers").size());

        name.setText("Léa Dupont");
        mail.setText(email);
        zones.setSelection(2);
        sheet.findViewById(R.id.bt_join_now).performClick();
        Await.until(() -> !sheet.isShowing());
        // A valid submit closes the sheet and shows the thank-you dialog.
        assertEquals("Merci pour votre bénévolat réussi", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_response_content)).getText().toString());
        List<JSONObject> kept = BackendStub.kept("volunteers");
        // The newest kept record must carry the submitted name, email and zone name.
        JSONObject last = kept.get(kept.size() - 1);
        assertEquals("Léa Dupont", last.getString("name"));
        assertEquals(email, last.getString("email"));
        assertEquals("Zone Abidjan", last.getString("zone"));
    }
}
