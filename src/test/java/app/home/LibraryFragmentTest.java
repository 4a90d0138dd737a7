package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.EbookDownloader;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    @Test
    public void listsTheDownloadedBooksAndOpensTheTappedOne() {
        new EbookDownloader(RuntimeEnvironment.getApplication()).addEbook("4", "Vivre la foi en famille", "img.jpg",
                "Paul Bernard", "/sdcard/AndroidEBook/filename-4.epub");
        AppCompatActivity activity = FragmentHost.show(new LibraryFragment());
        ListView list = activity.findViewById(R.id.lv_library);
        assertEquals("Vivre la foi en famille", list.getItemAtPosition(0));

        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("/sdcard/AndroidEBook/filename-4.epub", opened.getData().getPath());
        assertEquals("application/epub+zip", opened.getType());
    }

    @Test
    public void withNoDownloadsShowsTheEmptyText() {
        AppCompatActivity activity = FragmentHost.show(new LibraryFragment());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_library_empty).getVisibility());
    }
}
