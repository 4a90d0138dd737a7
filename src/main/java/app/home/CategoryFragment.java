/*
 * Builds the store screen from one network call. If there is no connection, it shows a toast,
 * hides the spinner and stops. Otherwise a Volley request fetches the store JSON, and its "books"
 * object maps each category key to an array of books. For every key, addSection inflates a
 * labelled row, fills a horizontal RecyclerView with a BookAdapter, and appends the row to the
 * container in the order the keys are iterated.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.lorlara.R;
import com.lorlara.Util.App;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.adapter.BookAdapter;
import app.model.Book;

/** The store's books by category: one row of book cards per category. */
public class CategoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        final LinearLayout sections = rootView.findViewById(R.id.ll_categories);
        final View progress = rootView.findViewById(R.id.pb_category);
        // Checking the connection first avoids queueing a request that would only fail, and lets
        // the spinner be hidden right away.
        if (!AppSettings.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.internet_connection, Toast.LENGTH_SHORT).show();
            progress.setVisibility(View.GONE);
            return rootView;
        }
        // Volley delivers both callbacks on the main thread, so they can update views directly.
        App.getInstance().addToRequestQueue(new JsonObjectRequest(AppConfig.API_BASE_URL + "?store&lang=" + AppConfig.LANGUAGE, null, response -> {
            progress.setVisibility(View.GONE);
            try {
                JSONObject categories = response.getJSONObject("books");
                // Each category key becomes one section, and the sections appear in the order that
                // JSONObject.keys() returns them.
                for (Iterator<String> keys = categories.keys(); keys.hasNext(); ) {
                    String category = keys.next();
                    addSection(sections, category, categories.getJSONArray(category));
                }
            } catch (JSONException e) {
                Log.e("CategoryFragment", e.toString());
            }
        }, error -> {
            // On error the spinner is hidden and the user gets the same toast as when there is no
            // connection.
            progress.setVisibility(View.GONE);
            Toast.makeText(rootView.getContext(), R.string.internet_connection, Toast.LENGTH_SHORT).show();
        }));
        return rootView;
    }

    private void addSection(LinearLayout sections, String category, JSONArray items) throws JSONException {
        Context context = sections.getContext();
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            Book book = new Book();
            // getString throws JSONException when a field is missing. That ends this section and
            // any categories after it.
            book.id = items.getJSONObject(i).getString("id");
            book.title = items.getJSONObject(i).getString("book_title");
            book.coverImage = items.getJSONObject(i).getString("book_cover_img");
            books.add(book);
        }
        View section = LayoutInflater.from(context).inflate(R.layout.item_category, sections, false);
        // getIdentifier looks for a string resource named category_ plus the key and returns 0
        // when there is none. For example, key "kids" uses R.string.category_kids if it exists,
        // otherwise the text "kids".
        int label = context.getResources().getIdentifier("category_" + category, "string", context.getPackageName());
        ((TextView) section.findViewById(R.id.tv_category)).setText(label != 0 ? context.getString(label) : category);
        RecyclerView list = section.findViewById(R.id.rv_category);
        // The horizontal layout gives each category a row that scrolls sideways.
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new BookAdapter(context, books));
        sections.addView(section);
    }
}
