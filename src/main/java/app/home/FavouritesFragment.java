/*
 * Shows the favourite books in a three-column grid. It reads the favourite ids from
 * EbookDownloader, queues one Volley request per id, and adds each returned book to the shared
 * list, notifying the adapter as it does. The empty message depends only on how many ids are
 * stored, not on how many fetches succeed.
 */
package app.home;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.lorlara.R;
import com.lorlara.Util.App;
import com.lorlara.Util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BookAdapter;
import app.database.EbookDownloader;
import app.model.Book;

/** The favourite books, each fetched from the store by its id. */
public class FavouritesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourites, container, false);
        final List<Book> books = new ArrayList<>();
        final BookAdapter adapter = new BookAdapter(getActivity(), books);
        RecyclerView list = rootView.findViewById(R.id.rv_favourites);
        // The grid has three books per row.
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list.setAdapter(adapter);
        // The cursor is closed when the loop ends. The requests are already queued by then, and
        // their callbacks use only the list and the adapter.
        try (Cursor favourites = new EbookDownloader(getActivity()).getFavourites()) {
            // The empty text appears when no ids are stored and is hidden otherwise.
            rootView.findViewById(R.id.tv_favourites_empty).setVisibility(favourites.getCount() == 0 ? View.VISIBLE : View.GONE);
            while (favourites.moveToNext()) {
                // Column 0 is the id, the only column in favourites. Each id gets its own request.
                String url = AppConfig.API_BASE_URL + "api_v1/?books&lang=" + AppConfig.LANGUAGE + "&id=" + favourites.getString(0);
                App.getInstance().addToRequestQueue(new JsonObjectRequest(url, null, response -> {
                    try {
                        JSONObject item = response.getJSONObject("response");
                        Book book = new Book();
                        book.id = item.getString("id");
                        book.title = item.getString("book_title");
                        book.coverImage = item.getString("book_cover_img");
                        // Books are added in the order the responses arrive, which can differ from
                        // the order of the ids.
                        books.add(book);
                        // The index just appended is size minus one. Notifying that single
                        // position adds the card without rebinding the others.
                        adapter.notifyItemInserted(books.size() - 1);
                    } catch (JSONException e) {
                        Log.e("FavouritesFragment", e.toString());
                    }
                }, error -> Log.e("FavouritesFragment", error.toString())));
            }
        }
        return rootView;
    }
}
