/*
 * Robolectric tests for CategoryFragment. Online, it must show one row per store category, each
 * with its books. Offline, it shows a toast and adds no category row.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlara.Await;
import com.lorlara.R;
import com.lorlara.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Test
    public void showsOneRowOfBooksPerStoreCategory() throws Exception {
        BackendStub.ensureRunning();
        AppCompatActivity activity = FragmentHost.show(new CategoryFragment());
        LinearLayout sections = activity.findViewById(R.id.ll_categories);

        // Three children: one that the layout already holds, plus two category rows; the loop
        // below starts at 1 to skip the first.
        Await.until(() -> sections.getChildCount() == 3);
        // The spinner must be hidden once the rows are built.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_category).getVisibility());
        StringBuilder shown = new StringBuilder();
        for (int i = 1; i < 3; i++) {
            View section = sections.getChildAt(i);
            shown.append(((TextView) section.findViewById(R.id.tv_category)).getText()).append(' ')
                    .append(((RecyclerView) section.findViewById(R.id.rv_category)).getAdapter().getItemCount()).append(';');
        }
        // Each row's title followed by its adapter's item count: 3 devotionals and 2 other books.
        assertEquals("Dévotionnels 3;Autres livres 2;", shown.toString());
    }

    @Test
    public void offlineSaysSoAndShowsNoCategory() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        AppCompatActivity activity = FragmentHost.show(new CategoryFragment());

        assertEquals("Pas de connexion Internet", ShadowToast.getTextOfLatestToast());
        // Only the child that the layout already holds remains, so no category row was added.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_categories)).getChildCount());
    }
}
