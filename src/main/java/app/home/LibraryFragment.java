/*
 * Lists the downloaded ebooks by title from EbookDownloader and opens the one tapped. A path
 * ending in .pdf goes to PDFReadActivity, and every other path goes to FolioReader. The list is
 * read once when the view is created.
 */
package app.home;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.folioreader.FolioReader;
import com.lorlara.Activity.PDFReadActivity;
import com.lorlara.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.EbookDownloader;

/** The downloaded ebooks; a tap opens the book: an EPUB in FolioReader, a PDF in PDFReadActivity. */
public class LibraryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);
        final List<String> titles = new ArrayList<>();
        // titles and paths are parallel lists: the same index describes the same ebook, which the
        // click handler relies on.
        final List<String> paths = new ArrayList<>();
        // Rows arrive sorted by title, and the cursor closes when the block ends.
        try (Cursor ebooks = new EbookDownloader(getActivity()).getEbooks()) {
            while (ebooks.moveToNext()) {
                String path = ebooks.getString(ebooks.getColumnIndexOrThrow("path"));
                String title = ebooks.getString(ebooks.getColumnIndexOrThrow("title"));
                // A null or empty title falls back to the file name. For example, a path ending in
                // /sermons.epub is listed as "sermons.epub".
                titles.add(title == null || title.isEmpty() ? new File(path).getName() : title);
                paths.add(path);
            }
        }
        ListView list = rootView.findViewById(R.id.lv_library);
        // The empty view replaces the list whenever the adapter has no rows.
        list.setEmptyView(rootView.findViewById(R.id.tv_library_empty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> openBook(titles.get(position), paths.get(position)));
        return rootView;
    }

    private void openBook(String title, String path) {
        // The check is case-sensitive, so only a lowercase .pdf ending opens PDFReadActivity;
        // ".PDF" goes to FolioReader.
        if (path.endsWith(".pdf")) {
            // Only the file name goes in the "bookname" extra. The title shown in the list becomes
            // the toolbar title.
            startActivity(new Intent(getActivity(), PDFReadActivity.class)
                    .putExtra("bookname", new File(path).getName()).putExtra("toolbarTitle", title));
        } else {
            FolioReader.get().openBook(path);
        }
    }
}
