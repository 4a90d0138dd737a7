/*
 * Fetches the video list as a string through Volley and saves the raw response with PrefsUtils
 * under RESPONSE_KEY_FEATURED_VIDEOS. It then parses TV_APP.videos into Video objects and shows
 * them in a two-column grid with a VideoAdapter. The host activity must be a MainActivity, because
 * it is cast to one for the adapter.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.lorlara.Activity.MainActivity;
import com.lorlara.R;
import com.lorlara.Util.App;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.VideoAdapter;

/** The videos from the backend, two to a row; the response is kept for Home's featured videos. */
public class VideoFragment extends Fragment {

    public static final String videoTag = "video";
    /**
     * This value sets both the grid's span count and the adapter's width divisor, so cards exactly
     * fill each row.
     */
    private static final int COLS = 2;

    /** What a host of this fragment implements. */
    public interface FragmentCallback {
    }

    public static VideoFragment newInstance(String param1, String param2) {
        return new VideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video, container, false);
        RecyclerView videosRecycler = root.findViewById(R.id.recycler_view_all_videos);
        videosRecycler.setLayoutManager(new GridLayoutManager(getActivity(), COLS));
        String url = "https://api.daily-devotions.example/api_v1/?videos&lang=" + AppConfig.LANGUAGE;
        App.getInstance().addToRequestQueue(new StringRequest(url, response -> {
            // The response can arrive after the fragment has been detached. Then getActivity()
            // would be null, so the callback returns early.
            if (!isAdded()) {
                return;
            }
            // The raw response is cached before it is parsed, so it is stored even when parsing
            // later fails.
            PrefsUtils.cacheResponse(getActivity(), "RESPONSE_KEY_FEATURED_VIDEOS", response);
            try {
                // The cast throws ClassCastException if the host is not a MainActivity.
                videosRecycler.setAdapter(new VideoAdapter(COLS, App.getInstance().getConnectivityRegistry(), (MainActivity) getActivity(),
                        PrefsUtils.parseVideos(getActivity(), new JSONObject(response).getJSONObject("TV_APP").getJSONArray("videos"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // The toast is shown only while the fragment is attached, because getString needs a
            // context.
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            }
        }));
        return root;
    }
}
