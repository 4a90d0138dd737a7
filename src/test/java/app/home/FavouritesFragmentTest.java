/*
 * Robolectric tests for FavouritesFragment. A favourite id stored locally must be shown with its
 * title loaded from the store. When nothing is stored, the empty-state text is shown.
 */
package app.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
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

import app.database.EbookDownloader;

@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {

    @Test
    public void showsEachFavouriteBookFromTheStore() throws Exception {
        BackendStub.ensureRunning();
        // Stores book id "2" locally before the fragment opens; its title comes from the backend.
        new EbookDownloader(RuntimeEnvironment.getApplication()).addFavourite("2");
        AppCompatActivity activity = FragmentHost.show(new FavouritesFragment());
        RecyclerView list = activity.findViewById(R.id.rv_favourites);

        Await.until(() -> list.getChildCount() == 1);
        assertEquals("Marcher dans la foi", ((TextView) list.getChildAt(0).findViewById(R.id.textView_book_item)).getText());
        // The empty-state text must be hidden once a favourite shows.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_favourites_empty).getVisibility());
    }

    @Test
    public void withNoFavouritesShowsTheEmptyText() {
        AppCompatActivity activity = FragmentHost.show(new FavouritesFragment());

        // No wait is needed, since the empty text is checked straight after the fragment is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_favourites_empty).getVisibility());
    }
}
