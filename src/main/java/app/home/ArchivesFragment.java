/*
 * On view creation this screen checks connectivity and, when online, queues two GET requests: one
 * for the store's devotional and other books, one for the purchases tied to the email saved in the
 * "login" preferences. Each JSON response is parsed into Book lists and bound to its RecyclerView
 * through a BookAdapter, in a horizontal staggered grid of two rows for the store and one row for
 * purchases. onCreateView looks up every view and sets context before loadArchives runs, because
 * the fetches and their callbacks read those fields. The booksAdapter and gridLayoutManager fields
 * are shared, and every binding overwrites them.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorlara.R;
import com.lorlara.Util.App;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.AppSettings;

import app.adapter.BookAdapter;
import app.model.Book;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the French store books in two sections (devotional and others) plus the user's purchased
 * books. The cards at the top jump to each section. The fetches go through the app's request
 * queue.
 */
public class ArchivesFragment extends Fragment {

    /**
     * Bound only when the devotional array is non-empty; otherwise it keeps no adapter.
     */
    RecyclerView frenchBooksList;
    RecyclerView otherBooksList;
    RecyclerView purchasedBooksList;
    /**
     * Both the devotional branch and the purchases response assign this, so it holds whichever of
     * the two ran last.
     */
    BookAdapter booksAdapter;
    BookAdapter otherBooksAdapter;
    /**
     * Each bind creates a new manager, because a RecyclerView's layout manager can't be attached
     * to a second list at the same time; this field only keeps the latest one.
     */
    StaggeredGridLayoutManager gridLayoutManager;
    View rootView;
    ProgressBar progressBar;
    CardView devotionalsCard;
    CardView othersCard;
    CardView purchasesCard;
    NestedScrollView scrollView;
    LinearLayout devotionalsLayout, othersLayout, purchasesLayout;
    /**
     * Static, and reassigned on every fetchPurchasedBooks call.
     */
    private static SharedPreferences loginPrefs;
    TextView noInternetText;
    /**
     * Set from rootView in onCreateView; loadArchives and setupBookList read it, so they must run
     * after that assignment.
     */
    Context context;
    /**
     * Hidden together with the purchases section when the user has no purchases.
     */
    View partitionView;
    TextView greetName, greetTitle;


    /**
     * When offline, no request is sent and only the two store sections are hidden, so the
     * purchases section stays as the layout defines it. When online, both requests are queued
     * together and their responses may arrive in either order.
     */
    private void loadArchives() {
        boolean isConnected = AppSettings.isNetworkAvailable(getActivity());
        if (!isConnected) {
            Toast.makeText(context, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            noInternetText.setVisibility(View.VISIBLE);
            othersLayout.setVisibility(View.GONE);
            devotionalsLayout.setVisibility(View.GONE);
            noInternetText.setVisibility(View.VISIBLE);
        } else {
            fetchStoreBooks(rootView);
            fetchPurchasedBooks();
        }
    }

    /**
     * Posting delays the scroll until the current work on the UI thread finishes, so any pending
     * layout pass has already set view.getTop(). That value is measured from the view's parent, so
     * it matches the scroll offset only when the parent starts at the top of the scroll content.
     */
    private final void scrollToView(final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Scroll view to make the jump location the first line visible on the screen
                scrollView.smoothScrollTo(0, view.getTop());
            }
        });
    }

    /**
     * Every screen-size case builds the same two-row horizontal grid, so the result is the same on
     * all devices. The method also hides the spinner, which the store response has already hidden.
     */
    public void setupBookList(RecyclerView books, BookAdapter adapter) {
        progressBar.setVisibility(View.GONE);
        // Masking keeps only the size bits of screenLayout, so other flags set in the same int
        // can't push the value off the size constants.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                books.setLayoutManager(gridLayoutManager);
                books.setAdapter(adapter);
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                books.setLayoutManager(gridLayoutManager);
                books.setAdapter(adapter);
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                books.setLayoutManager(gridLayoutManager);
                books.setAdapter(adapter);
                break;
            default:
                gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                books.setLayoutManager(gridLayoutManager);
                books.setAdapter(adapter);
        }
    }

    /**
     * The two lists are fresh locals for each call, declared final so the anonymous listener can
     * fill them.
     */
    public void fetchStoreBooks(final View view) {

        final List<Book> bookList = new ArrayList<>();
        final List<Book> otherBookList = new ArrayList<>();

        //String Parameter
        String main_url = AppConfig.API_BASE_URL + "?store&lang=french";

        Log.e("Archives link", main_url);

        //Creating a Json Object Request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, main_url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any missing key throws and ends the parse. Adapters are only attached
                        // after both loops finish, so a bad item in either array leaves both store
                        // sections empty. The spinner hides whatever the answer holds.
                        progressBar.setVisibility(View.GONE);
                        try {

                            Log.e("ARCHIVES RES", response.toString());

                            //Getting the books Object in Json Object
                            JSONObject responseObject = response.getJSONObject("books");
                            Log.e("ResponseObject", responseObject.toString());
                            //Getting the devotional and other books arrays
                            JSONArray devotionalArray = responseObject.getJSONArray("devotional");
                            // Both keys are required: if either array is missing the parse stops
                            // here, even when the other one is present.
                            JSONArray otherBooksArray = responseObject.getJSONArray("others");
                            Log.e("ARCHIVES ARRAY", devotionalArray.toString());

                            // getString converts non-string values, so a numeric id such as 12 is
                            // stored as "12".
                            for (int j = 0; j < devotionalArray.length(); j++) {
                                JSONObject jsonObject = devotionalArray.getJSONObject(j);
                                Log.e("ARCH ARRAY2", devotionalArray.toString());
                                // this jsonObject contains the details of a book
                                Book book = new Book();
                                book.id = jsonObject.getString("id");
                                book.title = jsonObject.getString("book_title");
                                book.coverImage = jsonObject.getString("book_cover_img");
                                bookList.add(book);
                            }
                            for (int k = 0; k < otherBooksArray.length(); k++) {
                                JSONObject otherBookObject = otherBooksArray.getJSONObject(k);
                                // this jsonObject contains the details of a book
                                Book otherBook = new Book();
                                otherBook.id = otherBookObject.getString("id");
                                otherBook.title = otherBookObject.getString("book_title");
                                otherBook.coverImage = otherBookObject.getString("book_cover_img");
                                otherBookList.add(otherBook);
                            }

                            // if we have rows in the book list
                            if (!bookList.isEmpty()) {
                                booksAdapter = new BookAdapter(getActivity(), bookList);
                                setupBookList(frenchBooksList, booksAdapter);
                            }
                            // if we have rows in the other book list
                            if (!otherBookList.isEmpty()) {
                                otherBooksAdapter = new BookAdapter(getActivity(), otherBookList);
                                setupBookList(otherBooksList, otherBooksAdapter);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged and the no-internet text stays
                            // hidden, unlike the error listener below.
                            Log.e("volleyerror", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network and HTTP failures hide the spinner and show the no-internet text.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Logging the Error Message
                        Log.e("DYNA LOG", error.toString());
                        progressBar.setVisibility(View.GONE);
                        noInternetText.setVisibility(View.VISIBLE);
                    }
                });

        //Adding to Request to be Executed
        App.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Purchase items use the keys book_id, bk_name and book_cover, not the store's keys. The
     * results go through the one-row grid and do not pass through setupBookList.
     */
    public void fetchPurchasedBooks() {

        final List<Book> bookList = new ArrayList<>();

        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        String emailId = loginPrefs.getString("userEmail", null);

        String main_url = AppConfig.API_BASE_URL + "?purchase&fetch&email=" + Uri.encode(emailId) + "&lang=french";

        //Creating a Json Object Request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, main_url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Getting the Json Array named response
                            JSONArray responseArray = response.getJSONArray("response");
                            Log.e("BOOK PURCHASE RES", responseArray.toString());
                            for (int j = 0; j < responseArray.length(); j++) {
                                JSONObject jsonObject = responseArray.getJSONObject(j);
                                Log.e("BOOK PURCHASE ARRAY2", responseArray.toString());
                                // this jsonObject contains the details of a book
                                Book book = new Book();
                                book.id = jsonObject.getString("book_id");
                                book.title = jsonObject.getString("bk_name");
                                book.coverImage = jsonObject.getString("book_cover");
                                bookList.add(book);
                            }

                            // if we have rows in the book list
                            if (!bookList.isEmpty()) {
                                gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
                                purchasedBooksList.setLayoutManager(gridLayoutManager);
                                booksAdapter = new BookAdapter(getActivity(), bookList);
                                purchasedBooksList.setAdapter(booksAdapter);

                            } else {
                                // With no purchases, both the divider and the section are hidden
                                // instead of showing an empty row.
                                partitionView.setVisibility(View.GONE);
                                purchasesLayout.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A parse failure leaves the purchases section visible without an
                            // adapter.
                            Log.e("volleyerror", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    // Failures are only logged: the purchases section and the spinner stay as they
                    // are.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Logging the Error Message
                        Log.e("DYNA LOG", error.toString());
                    }
                });

        // With DefaultRetryPolicy(10000, 3, 1f) each retry adds timeout × 1 to the current
        // timeout, so the four attempts wait 10, 20, 40 and 80 seconds. The store request keeps
        // Volley's default policy.
        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1f);
        jsonObjectRequest.setRetryPolicy(policy);
        //Adding to Request to be Executed
        App.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Volley delivers responses on the main thread after this method returns. That is why the card
     * listeners can be registered after loadArchives and still be in place before any result is
     * shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_archives, container, false);
        frenchBooksList = rootView.findViewById(R.id.id_all_french_books);
        otherBooksList = rootView.findViewById(R.id.rv_all_other_books);
        purchasedBooksList = rootView.findViewById(R.id.rv_all_french_purchased_books);
        partitionView = rootView.findViewById(R.id.view_partition);
        progressBar = rootView.findViewById(R.id.id_archives_progress);
        scrollView = rootView.findViewById(R.id.nsv_archives);
        devotionalsCard = rootView.findViewById(R.id.cv_devotionals);
        othersCard = rootView.findViewById(R.id.cv_others);
        purchasesCard = rootView.findViewById(R.id.cv_purchases);
        noInternetText = rootView.findViewById(R.id.tv_no_internet);
        devotionalsLayout = rootView.findViewById(R.id.ll_devos);
        othersLayout = rootView.findViewById(R.id.ll_others);
        purchasesLayout = rootView.findViewById(R.id.ll_purchases);
        context = rootView.getContext();
        // These two text views belong to the host activity's layout, not this fragment's, so the
        // activity must contain them or setText throws.
        greetName = getActivity().findViewById(R.id.greet_name);

        greetName.setText("Librairie");

        greetTitle = getActivity().findViewById(R.id.greet_title);
        greetTitle.setText("Votre ");
        loadArchives();

        // Each card scrolls to its section, including sections the offline branch or an empty
        // purchase list has hidden.
        devotionalsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToView(devotionalsLayout);
            }
        });
        othersCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToView(othersLayout);
            }
        });
        purchasesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToView(purchasesLayout);
            }
        });
        return rootView;
    }
}
