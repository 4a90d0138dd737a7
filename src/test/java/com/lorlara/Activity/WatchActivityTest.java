/*
 * Checks that WatchActivity plays the video its starting intent names. The intent's data URI goes
 * to the VideoView, and the title and description extras are shown in their TextViews.
 */
package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorlara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {

    @Test
    public void playsTheVideoOfTheIntentUnderItsTitle() {
        // The video's address travels as the intent's data, while the title and description travel
        // as extras under WatchActivity's own keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class)
                .setData(Uri.parse("https://backend.daily-devotions.example/files/culte.mp4"))
                .putExtra(WatchActivity.EXTRA_VIDEO_TITLE, "Culte du dimanche")
                .putExtra(WatchActivity.EXTRA_VIDEO_DESCRIPTION, "La foi qui déplace les montagnes");
        WatchActivity activity = Robolectric.buildActivity(WatchActivity.class, intent).setup().get();

        VideoView video = activity.findViewById(R.id.video_view);
        // Robolectric's VideoView shadow records the URI handed to the view without playing it, so
        // this checks only that the intent's data reached the player.
        assertEquals("https://backend.daily-devotions.example/files/culte.mp4", shadowOf(video).getVideoURIString());
        assertEquals("Culte du dimanche", ((TextView) activity.findViewById(R.id.txt_video_title)).getText().toString());
        assertEquals("La foi qui déplace les montagnes",
                ((TextView) activity.findViewById(R.id.txt_video_description)).getText().toString());
    }
}
