/*
 * Robolectric tests for ArchivesFragment against the backend that BackendStub runs. They cover the
 * store sections and a signed-in user's purchases, a purchases card that scrolls to its section,
 * the offline notice, the hidden purchases section when nobody is signed in, and an unreachable
 * server. The helper count reads how many items a list's adapter holds.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlara.Await;
import com.lorlara.R;
import com.lorlara.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class ArchivesFragmentTest {

    @Before
    public void startBackend() throws Exception {
        // Each test needs the backend process up before the fragment starts requesting.
        BackendStub.ensureRunning();
    }

    private static int count(AppCompatActivity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // -1 marks a list whose adapter is not set yet, so a wait on a count of 1 or 2 cannot pass
        // early on an unbound list.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void showsTheStoreSectionsAndTheUsersPurchasesAndItsCardsJumpToThem() throws Exception {
        // Records a purchase of book 4 for this user on the backend before the fragment loads, so
        // the purchases list has one entry.
        new URL("https://api.backend.example/?purchase&add&email=paul@example.org&lang=french&bookid=4").openStream().close();
        // commit rather than apply, so the email is written before the fragment reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userEmail", "paul@example.org").commit();
        AppCompatActivity activity = FragmentHost.show(new ArchivesFragment());
        assertEquals("Librairie", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());

        // Waits for both network-filled lists; the French list of 3 is checked only after they are
        // done.
        Await.until(() -> count(activity, R.id.rv_all_other_books) == 2 && count(activity, R.id.rv_all_french_purchased_books) == 1);
        assertEquals(3, count(activity, R.id.id_all_french_books));
        RecyclerView purchases = activity.findViewById(R.id.rv_all_french_purchased_books);
        // The adapter count can be right before layout; waiting for a child view ensures the row
        // is bound before its title is read.
        Await.until(() -> purchases.getChildCount() == 1);
        assertEquals("Vivre la foi en famille", ((TextView) purchases.getChildAt(0).findViewById(R.id.textView_book_item)).getText());

        activity.findViewById(R.id.cv_purchases).performClick();
        NestedScrollView scroll = activity.findViewById(R.id.nsv_archives);
        View section = activity.findViewById(R.id.ll_purchases);
        // Drawing the window on this small bitmap each poll drives layout and lets the scroll
        // progress between checks.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        Await.until(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            // The expected scroll is the section's top, capped at the maximum scroll (content
            // height minus view height). For example, top 800 with content 1000 and view 400
            // expects 600.
            return scroll.getScrollY() == Math.min(section.getTop(), scroll.getChildAt(0).getHeight() - scroll.getHeight());
        });
        // Guards against both sides being 0, which would let the equality pass without any scroll.
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void offlineShowsTheNoInternetTextInsteadOfTheStore() throws Exception {
        // A null active network makes AppSettings.isNetworkAvailable report offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        AppCompatActivity activity = FragmentHost.show(new ArchivesFragment());
        // Gives any background work time to run, so the null adapter below shows that none was
        // bound, not that it was still loading.
        Await.settle(500);

        assertEquals("Pas de connexion Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_internet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_devos).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.rv_all_french_purchased_books)).getAdapter());
    }

    @Test
    public void withNoSignedInUserThePurchasesSectionIsHidden() throws Exception {
        AppCompatActivity activity = FragmentHost.show(new ArchivesFragment());

        Await.until(() -> activity.findViewById(R.id.ll_purchases).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.view_partition).getVisibility());
    }

    @Test
    public void aStoreThatCannotBeReachedHidesTheSpinnerAndShowsTheNotice() throws Exception {
        // A trust store without the backend's certificate: every request fails as an unreachable server would.
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null input creates an empty key store, so no certificate is trusted.
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext failing = SSLContext.getInstance("TLS");
        failing.init(null, trust.getTrustManagers(), null);
        SSLSocketFactory usual = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default factory applies to every HttpsURLConnection in this JVM, so it is restored
        // in finally for the tests that follow.
        HttpsURLConnection.setDefaultSSLSocketFactory(failing.getSocketFactory());
        try {
            AppCompatActivity activity = FragmentHost.show(new ArchivesFragment());

            Await.until(() -> activity.findViewById(R.id.tv_no_internet).getVisibility() == View.VISIBLE);
            // Checks that the failure path also hides the progress spinner, not only shows the
            // notice.
            assertEquals(View.GONE, activity.findViewById(R.id.id_archives_progress).getVisibility());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(usual);
        }
    }
}
