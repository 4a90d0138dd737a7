/*
 * Exercises the book details screen against the stub backend, with a signed-in user whose storage
 * permission is granted. It covers the details of a free and a paid book, buying through Stripe or
 * Rave by continent, downloading and reading EPUB and PDF files, and toggling favourites. It also
 * covers sharing and the progress broadcasts after recreation. Most tests open the screen through
 * open, which waits for AppConfig.bookList to fill and, for a paid book, for the purchase check.
 * Downloaded files land under AndroidEBook on external storage and are recorded in
 * EbookDownloader.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.folioreader.ui.activity.FolioActivity;
import com.github.ornolfr.ratingview.RatingView;
import com.lorlara.Await;
import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;
import com.lorlara.stub.BackendStub;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.database.EbookDownloader;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Before
    public void signIn() throws Exception {
        // The backend must answer before any activity here loads its book list.
        BackendStub.ensureRunning();
        // Registers Picasso's provider so Picasso has a context for loading covers under
        // Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so these values are in place before the activity is built
        // and reads them.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userEmail", "marie@example.org")
                .putString("subscription_status", "0").commit();
        // Grants storage access both on the shadow application and through the static AppSettings
        // flag, so downloads may write to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppSettings.permissionGranted = true;
    }

    /** Opens a book's details and waits for them (and, for a paid book, the purchase check's 3 s). */
    static BookDetailActivity open(String bookId, int purchaseStatus) throws Exception {
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", bookId)).setup().get();
        // The details come from AppConfig.bookList, which fills after the backend replies; nothing
        // below can be checked before it has entries.
        Await.until(() -> !AppConfig.bookList.isEmpty());
        // A negative purchaseStatus, as used for free books, skips the purchase wait; 0 waits
        // until the check reports the book as not bought.
        if (purchaseStatus >= 0) {
            Await.until(() -> activity.purchaseStatus == purchaseStatus);
            Await.settle(300);
            // Moves the main looper clock forward, so work posted with that delay runs now instead
            // of after real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        return activity;
    }

    /**
     * Returns a TextView's text as a String; the cast fails if the id names some other kind of
     * view.
     */
    static String text(BookDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with the given id.
     */
    static int shown(BookDetailActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aFreeBookShowsItsDetailsWithDownloadAndRead() throws Exception {
        // -1 because book 1 is free, so no purchase check is awaited.
        BookDetailActivity activity = open("1", -1);

        assertEquals("La Grâce chaque matin", activity.toolbar.getTitle().toString());
        assertEquals("La Grâce chaque matin", text(activity, R.id.textView_bookName_scd));
        assertEquals("Par Jean Martin", text(activity, R.id.textView_authorName_scd));
        assertEquals("Trente méditations pour commencer la journée avec Dieu.", text(activity, R.id.textView_description_scdetial).trim());
        assertEquals("0", text(activity, R.id.textView_view_scd));
        assertEquals("https://api.bookstore.example/files/cover.png", AppConfig.bookList.get(0).getCoverImage());
        // A free book's price button reads Libérer, and both download and read are offered.
        assertEquals("Libérer", text(activity, R.id.price_button));
        assertEquals(View.VISIBLE, shown(activity, R.id.lay_download));
        assertEquals(View.VISIBLE, shown(activity, R.id.lay_read));
    }

    @Test
    public void aPaidBookNotBoughtOffersToBuyItWithStripeOrRaveInAfrica() throws Exception {
        // Book 3 is paid, and the check is awaited until it reports 0, not bought.
        BookDetailActivity activity = open("3", 0);

        // The price button shows the price, and download and read stay hidden while the book is
        // not bought.
        assertEquals("Acheter $4.99", text(activity, R.id.price_button));
        assertEquals(View.GONE, shown(activity, R.id.lay_download));
        assertEquals(View.GONE, shown(activity, R.id.lay_read));
        activity.findViewById(R.id.price_button).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        // With no continent in preferences, the buy button goes to Stripe, passing the book id and
        // price as strings.
        assertEquals(PartnerStripeActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("3", buy.getStringExtra("book_id"));
        assertEquals("4.99", buy.getStringExtra("book_price"));

        // The continent is read at click time, so the same screen now routes to Rave without being
        // reopened.
        activity.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("user_locale_continent", "Africa").commit();
        activity.findViewById(R.id.price_button).performClick();
        assertEquals(PartnerRaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEpubIsReadOnceDownloaded() throws Exception {
        BookDetailActivity activity = open("1", -1);
        activity.findViewById(R.id.lay_read).performClick();
        // Reading an EPUB that is not downloaded yet shows a dialog, whose text sits in the
        // standard android.R.id.message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Ce livre n'est pas dans votre bibliothèque. Veuillez le télécharger d'abord", message.getText().toString());

        activity.findViewById(R.id.lay_download).performClick();
        // Waits for the button text to turn to Downloaded. The file then sits at
        // AndroidEBook/filename-1.epub, AppSettings.canDownload reads true, and EbookDownloader
        // holds exactly one row.
        Await.until(() -> "Downloaded".equals(text(activity, R.id.download_txt)));
        File book = new File(Environment.getExternalStorageDirectory(), "AndroidEBook/filename-1.epub");
        assertTrue(book.length() > 0);
        assertTrue(AppSettings.canDownload);
        try (Cursor ebooks = new EbookDownloader(activity).getEbooks()) {
            assertEquals(1, ebooks.getCount());
        }

        activity.findViewById(R.id.lay_read).performClick();
        // FolioActivity is started through the application, so its intent is taken from the
        // application's shadow and carries the downloaded file's full path.
        Intent reader = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(FolioActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(book.getPath(), reader.getStringExtra(FolioActivity.EXTRA_BOOK_PATH));
    }

    @Test
    public void anEpubStoredUnderItsSecondNameOpensFromReadAndFromTheCover() throws Exception {
        // The file exists only under the doubled .epub.epub name and is empty, so the screen must
        // find it under that name to pass.
        File book = new File(Environment.getExternalStorageDirectory(), "AndroidEBook/filename-1.epub.epub");
        book.getParentFile().mkdirs();
        assertTrue(book.createNewFile());
        BookDetailActivity activity = open("1", -1);
        // The read button and the cover image must both open the reader with that file's path.
        for (int tapped : new int[]{R.id.lay_read, R.id.imageView_scd}) {
            activity.findViewById(tapped).performClick();
            Intent reader = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(book.getPath(), reader.getStringExtra(FolioActivity.EXTRA_BOOK_PATH));
        }
    }

    @Test
    public void aPaidBookRatesByItsRatingNotItsPrice() throws Exception {
        BookDetailActivity activity = open("3", 0);
        // Book 3 is priced 4.99 but its rating is expected to be 0, so the bar must not show the
        // price.
        assertEquals(0f, ((RatingView) activity.findViewById(R.id.ratingBar_scd)).getRating(), 0f);
    }

    @Test
    public void onceRecreatedOnlyTheLiveScreenShowsTheDownloadProgress() throws Exception {
        // Built by hand rather than through open, so the controller can recreate the activity.
        ActivityController<BookDetailActivity> screen = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", "1")).setup();
        Await.until(() -> !AppConfig.bookList.isEmpty());
        BookDetailActivity old = screen.get();
        // recreate destroys the first instance and builds a new one, whose book list is waited for
        // again.
        screen.recreate();
        Await.until(() -> !AppConfig.bookList.isEmpty());
        // LocalBroadcastManager keeps one instance per process, so sending through the old context
        // still reaches the live screen.
        LocalBroadcastManager.getInstance(old).sendBroadcastSync(new Intent("speedExceeded").putExtra("currentSpeed", 50));
        assertEquals("50 %", text(screen.get(), R.id.download_txt));
        // The destroyed instance shows no progress, so its receiver no longer acts on the
        // broadcast.
        assertEquals("", text(old, R.id.download_txt));
    }

    @Test
    public void aPdfIsReadOnceDownloaded() throws Exception {
        BookDetailActivity activity = open("2", -1);
        activity.findViewById(R.id.lay_read).performClick();
        // For a PDF, the missing-file case is reported by a toast rather than the dialog used for
        // EPUBs.
        assertEquals("Téléchargez d'abord le livre", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.lay_download).performClick();
        Await.until(() -> "Downloaded".equals(text(activity, R.id.download_txt)));
        activity.findViewById(R.id.lay_read).performClick();
        // Unlike the EPUB reader, the PDF reader is started from the activity itself.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("Marcher dans la foi", reader.getStringExtra("toolbarTitle"));
        // The bookname extra is a file name relative to AndroidEBook, and the downloaded file
        // there must be non-empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AndroidEBook/" + reader.getStringExtra("bookname")).length() > 0);
    }

    @Test
    public void theFavouriteIconTogglesAndTheFavouriteIsStored() throws Exception {
        BookDetailActivity activity = open("2", -1);
        ImageView icon = activity.findViewById(R.id.image_favorite);
        // Favourites are kept in the same EbookDownloader store that records downloads.
        EbookDownloader store = new EbookDownloader(activity);

        activity.findViewById(R.id.lay_favorite).performClick();
        assertTrue(store.isFavourite("2"));
        // Each tap flips the stored flag and swaps the icon: ic_favourite when the flag is set,
        // ic_fav_hov when it is cleared.
        assertEquals(R.drawable.ic_favourite, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.lay_favorite).performClick();
        assertFalse(store.isFavourite("2"));
        assertEquals(R.drawable.ic_fav_hov, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheTitleAuthorAndDescription() throws Exception {
        BookDetailActivity activity = open("1", -1);

        // clickMenuItem fires the share item of the activity's options menu as a tap would.
        shadowOf(activity).clickMenuItem(R.id.menu_share);

        // The share goes through a chooser started from the application, and the text to share
        // sits in the inner intent under EXTRA_INTENT.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The expected layout is the title, the author without the Par prefix, a blank line, then
        // the description; the assert message prints the actual text on failure.
        assertTrue(text, text.startsWith("La Grâce chaque matin\nJean Martin\n\nTrente méditations pour commencer"));
    }
}
