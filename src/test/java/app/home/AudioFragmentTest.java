/*
 * Robolectric tests for AudioFragment's track list and player. ShadowMediaPlayer is told each
 * track's length and preparation delay. The main looper clock is then moved forward by the helper
 * play, which drives playback time and the on-screen labels. The tests cover play, pause, resume,
 * forward and backward steps, asynchronous preparation with per-track length, and releasing the
 * player when the tab is left.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorlara.Await;
import com.lorlara.R;
import com.lorlara.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ui.audio.AudioItem;

@RunWith(RobolectricTestRunner.class)
public class AudioFragmentTest {

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void play(Duration time) {
        // idleFor moves Robolectric's main looper clock forward and runs the tasks due by then,
        // which also advances the shadow player's position.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void playsPausesResumesAndSkipsTheMonthsAudio() throws Exception {
        BackendStub.ensureRunning();
        AppCompatActivity activity = FragmentHost.show(new AudioFragment());
        ListView list = activity.findViewById(R.id.list);
        Await.until(() -> list.getChildCount() > 0);
        AudioItem item = (AudioItem) list.getItemAtPosition(0);
        // The first item's date must name the current month in French.
        String month = LocalDate.now().getMonth().getDisplayName(TextStyle.FULL, Locale.FRENCH);
        assertEquals(true, item.getFormattedDate().contains(month));
        // MediaInfo(60000, 0): a 60-second track that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        play(Duration.ZERO);
        assertEquals(item.getTitle(), text(activity, R.id.txtSname));
        // 60000 ms is shown as "1:0 m", minutes and seconds without zero padding.
        assertEquals("1:0 m", text(activity, R.id.txtSongTime));
        play(Duration.ofSeconds(10));
        assertEquals("0 min, 10 sec", text(activity, R.id.txtStartTime));

        activity.findViewById(R.id.btnPause).performClick();
        play(Duration.ofSeconds(3));
        // Three seconds pass while paused, but the position stays at 10.
        assertEquals("0 min, 10 sec", text(activity, R.id.txtStartTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());

        activity.findViewById(R.id.btnPlay).performClick();
        play(Duration.ofSeconds(2));
        // Resuming for 2 seconds moves the position from 10 to 12.
        assertEquals("0 min, 12 sec", text(activity, R.id.txtStartTime));
        activity.findViewById(R.id.btnForward).performClick();
        play(Duration.ofMillis(100));
        // Forward adds 5 seconds (12 to 17), and backward then takes 5 off (back to 12).
        assertEquals("0 min, 17 sec", text(activity, R.id.txtStartTime));
        activity.findViewById(R.id.btnBackward).performClick();
        play(Duration.ofMillis(100));
        assertEquals("0 min, 12 sec", text(activity, R.id.txtStartTime));
    }

    @Test
    public void aTrackLoadsWithoutHoldingTheScreenAndEachTrackSetsItsOwnLength() throws Exception {
        BackendStub.ensureRunning();
        AppCompatActivity activity = FragmentHost.show(new AudioFragment());
        ListView list = activity.findViewById(R.id.list);
        Await.until(() -> list.getChildCount() > 0);
        DataSource track = DataSource.toDataSource(((AudioItem) list.getItemAtPosition(0)).getUrl());
        // A preparation delay of 2000 ms, so a blocking prepare would hold the click for 2
        // seconds.
        ShadowMediaPlayer.addMediaInfo(track, new ShadowMediaPlayer.MediaInfo(60000, 2000));

        long before = SystemClock.uptimeMillis();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The click returns in under 2000 ms of uptime, which shows preparation does not run on
        // the click's thread.
        assertTrue(SystemClock.uptimeMillis() - before < 2000);
        play(Duration.ofSeconds(2));
        assertEquals("1:0 m", text(activity, R.id.txtSongTime));
        assertEquals(60000, ((SeekBar) activity.findViewById(R.id.sBar)).getMax());

        // The same data source is re-registered with 120 seconds, so the second play must read the
        // new length rather than keep the first one.
        ShadowMediaPlayer.addMediaInfo(track, new ShadowMediaPlayer.MediaInfo(120000, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        play(Duration.ofMillis(100));
        assertEquals("2:0 m", text(activity, R.id.txtSongTime));
        assertEquals(120000, ((SeekBar) activity.findViewById(R.id.sBar)).getMax());
    }

    @Test
    public void leavingTheTabReleasesItsPlayerAndComingBackListsEachTrackOnce() throws Exception {
        BackendStub.ensureRunning();
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the first one can be inspected after the fragment
        // is gone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppCompatActivity activity = FragmentHost.show(new AudioFragment());
        ListView list = activity.findViewById(R.id.list);
        Await.until(() -> list.getChildCount() > 0);
        int tracks = list.getCount();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((AudioItem) list.getItemAtPosition(0)).getUrl()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        play(Duration.ofSeconds(1));
        TextView startTime = activity.findViewById(R.id.txtStartTime);

        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.framlayout_main, new Fragment()).addToBackStack(null).commit();
        play(Duration.ofMillis(100));
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        startTime.setText("");
        play(Duration.ofSeconds(1));
        // After the text is cleared, a second passes and the text stays empty, so no periodic
        // updater still writes to the old view.
        assertEquals("", startTime.getText().toString());

        activity.getSupportFragmentManager().popBackStack();
        play(Duration.ofMillis(100));
        // Waits for the loading dialog to close before counting, so the list is complete.
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The count must match the first visit, so coming back does not append the tracks a second
        // time.
        assertEquals(tracks, ((ListView) activity.findViewById(R.id.list)).getCount());
    }
}
