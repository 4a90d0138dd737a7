package com.lorlara.Activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlara.R;

public class WatchActivity extends AppCompatActivity {

    public static final String EXTRA_VIDEO_TITLE = "EXTRA_VIDEO_TITLE";
    public static final String EXTRA_VIDEO_DESCRIPTION = "EXTRA_VIDEO_DESCRIPTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);
        ((TextView) findViewById(R.id.txt_video_title)).setText(getIntent().getStringExtra(EXTRA_VIDEO_TITLE));
        ((TextView) findViewById(R.id.txt_video_description)).setText(getIntent().getStringExtra(EXTRA_VIDEO_DESCRIPTION));

        VideoView videoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }
}
