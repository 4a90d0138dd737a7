/*
 * Checks that the library screen lists the books recorded in EbookDownloader and opens the tapped
 * one: an EPUB in FolioActivity and a PDF in PDFReadActivity. With nothing recorded, it checks
 * that the empty text is shown. Each test builds its own LibraryFragment through
 * FragmentHost.show, seeding the store first when it needs books.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.folioreader.ui.activity.FolioActivity;
import com.lorlara.Activity.PDFReadActivity;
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
        EbookDownloader ebooks = new EbookDownloader(RuntimeEnvironment.getApplication());
        ebooks.addEbook("5", "Histoire de l'Église", "img.jpg", "Luc Petit", "/sdcard/AndroidEBook/filename-5.pdf");
        // This book is recorded second and has an empty title, yet it is expected first below. So
        // the list does not follow insertion order, and each row shows the file name taken from
        // the path rather than the title.
        ebooks.addEbook("4", "", "img.jpg", "Paul Bernard", "/sdcard/AndroidEBook/filename-4.epub");
        AppCompatActivity activity = FragmentHost.show(new LibraryFragment());
        ListView list = activity.findViewById(R.id.lv_library);
        assertEquals("filename-4.epub", list.getItemAtPosition(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The EPUB intent is read from the application's shadow, while the PDF intent below is
        // read from the activity's shadow, so each reader's start is looked up where it is
        // recorded.
        Intent epub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FolioActivity.class.getName(), epub.getComponent().getClassName());
        assertEquals("/sdcard/AndroidEBook/filename-4.epub", epub.getStringExtra(FolioActivity.EXTRA_BOOK_PATH));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFReadActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF reader gets only the file name, not the full path, plus the book title for its
        // toolbar.
        assertEquals("filename-5.pdf", pdf.getStringExtra("bookname"));
        assertEquals("Histoire de l'Église", pdf.getStringExtra("toolbarTitle"));
    }

    @Test
    public void withNoDownloadsShowsTheEmptyText() {
        AppCompatActivity activity = FragmentHost.show(new LibraryFragment());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_library_empty).getVisibility());
    }
}
