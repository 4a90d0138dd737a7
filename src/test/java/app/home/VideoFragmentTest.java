/*
 * Drives MainActivity into the video screen against the stub backend. It then checks the loaded
 * list and the featured-videos response cached in preferences. Last, it checks that tapping the
 * first video starts WatchActivity with the video's URL, title and description.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlara.Activity.MainActivity;
import com.lorlara.Activity.WatchActivity;
import com.lorlara.Await;
import com.lorlara.MainHost;
import com.lorlara.R;
import com.lorlara.Util.AppConfig;
import com.lorlara.Util.PrefsUtils;
import com.lorlara.stub.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    /**
     * AppConfig.appInfo is static and outlives the activity, so it is reset to keep the next test
     * from seeing a value fetched here.
     */
    @After
    public void clearAppInfo() {
        AppConfig.appInfo = null;
    }

    @Test
    public void showsTheVideosKeepsTheResponseForHomeAndAVideoPlaysInWatchActivity() throws Exception {
        BackendStub.ensureRunning();
        MainActivity main = MainHost.open();
        main.showVideoFragment();
        // Runs the pending fragment transaction so the RecyclerView exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videos = main.findViewById(R.id.recycler_view_all_videos);
        // The adapter is set only once the backend reply arrives, so the item count is checked
        // after waiting for it.
        Await.until(() -> videos.getAdapter() != null);
        assertEquals(5, videos.getAdapter().getItemCount());
        JSONObject cached = new JSONObject(PrefsUtils.getCachedResponse(main, "RESPONSE_KEY_FEATURED_VIDEOS"));
        // The cache keeps the raw response, with 4 entries under TV_APP.random_videos, while the
        // list above holds 5 items.
        assertEquals(4, cached.getJSONObject("TV_APP").getJSONArray("random_videos").length());

        MainHost.tapItem(videos, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchActivity.class.getName(), play.getComponent().getClassName());
        // The video URL travels as the intent's data, and the title and description as extras.
        assertEquals("https://api.daily-devotions.example/files/video.mp4", play.getDataString());
        assertEquals("La puissance de la prière", play.getStringExtra(WatchActivity.EXTRA_VIDEO_TITLE));
        assertTrue(play.getStringExtra(WatchActivity.EXTRA_VIDEO_DESCRIPTION).startsWith("Enseignement"));
    }
}
