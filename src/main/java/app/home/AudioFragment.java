package app.home;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.q42.android.scrollingimageview.ScrollingImageView;
import com.lorlara.R;
import com.lorlara.Util.App;

import app.ui.adapter.AudioAdapter;
import app.ui.audio.AudioItem;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioFragment extends Fragment {
    private ImageButton rewindButton, forwardButton, playButton, pauseButton;
    private TextView songNameText, startTimeText, songTimeText;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private List<AudioItem> audioItems = new ArrayList<AudioItem>();
    private AudioAdapter audioAdapter;
    private ProgressDialog progressDialog;
    private ListView audioListView;
    /**
     * Set once the loaded track has set the seek bar maximum; loading another track clears it.
     */
    private int durationInitialized = 0;
    private ScrollingImageView scrollingPicView;
    private int pausedPosition = 0;
    private static int forwardStepMs = 5000, rewindStepMs = 5000;
    private static int durationMs, positionMs;
    TextView greetName, greetTitle;
    private Handler progressHandler = new Handler();
    /**
     * Reschedules itself every 100 ms. Each start from outside removes the running chain first, so
     * one chain runs at a time.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            positionMs = mediaPlayer.getCurrentPosition();
            startTimeText.setText(String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(positionMs),
                    TimeUnit.MILLISECONDS.toSeconds(positionMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(positionMs))));
            seekBar.setProgress(positionMs);
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Nulling the field makes repeat calls do nothing, so the listeners and onDestroyView can all call
     * this without conflict.
     */
    private void hideLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_audio, container, false);
        greetName = getActivity().findViewById(R.id.greet_name);
        greetName.setText(" L'audio");

        greetTitle = getActivity().findViewById(R.id.greet_title);
        greetTitle.setText("Rhapsodie");

        rewindButton = rootView.findViewById(R.id.btnBackward);
        forwardButton = rootView.findViewById(R.id.btnForward);
        playButton = rootView.findViewById(R.id.btnPlay);
        pauseButton = rootView.findViewById(R.id.btnPause);
        songNameText = rootView.findViewById(R.id.txtSname);
        startTimeText = rootView.findViewById(R.id.txtStartTime);
        songTimeText = rootView.findViewById(R.id.txtSongTime);
        TextView sampleText = rootView.findViewById(R.id.txtVw1);
        scrollingPicView = rootView.findViewById(R.id.pic);

        mediaPlayer = new MediaPlayer();
        pausedPosition = 0;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        seekBar = rootView.findViewById(R.id.sBar);
        seekBar.setClickable(false);
        pauseButton.setEnabled(false);

        audioListView = rootView.findViewById(R.id.list);
        audioAdapter = new AudioAdapter(getActivity(), audioItems);
        audioListView.setAdapter(audioAdapter);
        scrollingPicView.stop();

        // Starts a prepared track and shows its times, so a track that can't be loaded leaves the
        // player and the buttons as they were.
        final MediaPlayer.OnPreparedListener startPreparedTrack = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                mediaPlayer.seekTo(0);
                durationMs = mediaPlayer.getDuration();
                positionMs = mediaPlayer.getCurrentPosition();

                if (durationInitialized == 0) {
                    // Set-up SeekBar
                    seekBar.setMax(durationMs);
                    // Reset media to start
                    mediaPlayer.seekTo(0);
                    // Set this flag so this code won't run for any subsequent song restarts
                    durationInitialized = 1;
                }

                // Total time in the form of minutes and seconds.
                songTimeText.setText(String.format("%d:%d m",
                        TimeUnit.MILLISECONDS.toMinutes(durationMs),
                        TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs))));

                // Start time in the form of minutes and seconds.
                startTimeText.setText(String.format("%d:%d m",
                        TimeUnit.MILLISECONDS.toMinutes(positionMs),
                        TimeUnit.MILLISECONDS.toSeconds(positionMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(positionMs))));

                // Set the seekbar progress
                seekBar.setProgress(positionMs);

                // Set Seekbar initial progress
                seekBar.setProgress(positionMs);

                // Start updating the progress
                progressHandler.removeCallbacks(progressUpdater);
                progressHandler.postDelayed(progressUpdater, 100);

                pauseButton.setEnabled(true);
                playButton.setEnabled(false);

                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        };

        // Creating item click events for listview elements
        audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                audioAdapter.setSelectedPosition(i);
                TextView titleView = view.findViewById(R.id.title);
                songNameText.setText(titleView.getText().toString());

                String audioUrl = ((TextView) view.findViewById(R.id.txturl))
                        .getText().toString();

                ImageView imageView = view.findViewById(R.id.pic);

                // reset() returns the player to the idle state, the only state in which
                // setDataSource is allowed. Without it, picking a second track throws
                // IllegalStateException.
                mediaPlayer.reset();
                durationInitialized = 0;
                mediaPlayer.setOnPreparedListener(startPreparedTrack);
                try {
                    mediaPlayer.setDataSource(audioUrl);
                    // prepareAsync() returns at once, so the UI thread doesn't wait for the stream
                    // at the URL; the player calls onPrepared once it can play.
                    mediaPlayer.prepareAsync();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        });

        // Pause MediaPlayer
        pauseButton.setOnClickListener(view -> {
            mediaPlayer.pause();
            pausedPosition = mediaPlayer.getCurrentPosition();
            Log.e("Player Length", String.valueOf(pausedPosition));
            pauseButton.setEnabled(false);
            playButton.setEnabled(true);

            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            scrollingPicView.stop();
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseButton.setEnabled(true);
                playButton.setEnabled(false);

                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                scrollingPicView.start();

                Log.e("Player Length on Play", String.valueOf(pausedPosition));

                // A pausedPosition of 0 means nothing has been paused, so Play loads the first
                // visible row. getChildAt(0) is the first row on screen, not item 0, once the list
                // is scrolled. With an empty list it is null, and the resulting exception is
                // caught below.
                if (pausedPosition == 0) {

                    try {
                        View first = audioListView.getChildAt(0);

                        String audioUrl = ((TextView) first.findViewById(R.id.txturl))
                                .getText().toString();
                        Log.e("SPEAK AUDIO", audioUrl);
                        // No reset() comes before this, so it succeeds only from the idle state.
                        // From any other state the exception is caught below, which shows the
                        // paused state again.
                        mediaPlayer.setDataSource(audioUrl);
                        durationInitialized = 0;
                        mediaPlayer.setOnPreparedListener(startPreparedTrack);
                        mediaPlayer.prepareAsync();

                    } catch (Exception e) {
                        e.printStackTrace();
                        pauseButton.setEnabled(false);
                        playButton.setEnabled(true);
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        scrollingPicView.stop();
                    }
                } else {
                    // Resumes from the position saved at pause without reloading the source.
                    mediaPlayer.seekTo(pausedPosition);
                    mediaPlayer.start();

                    durationMs = mediaPlayer.getDuration();
                    positionMs = mediaPlayer.getCurrentPosition();

                    if (durationInitialized == 0) {
                        // Set-up SeekBar
                        seekBar.setMax(durationMs);
                        // Set this flag so this code won't run for any subsequent song restarts
                        durationInitialized = 1;
                    }

                    // Total time in the form of minutes and seconds.
                    songTimeText.setText(String.format("%d:%d m",
                            TimeUnit.MILLISECONDS.toMinutes(durationMs),
                            TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs))));

                    // Start time in the form of minutes and seconds.
                    startTimeText.setText(String.format("%d:%d m",
                            TimeUnit.MILLISECONDS.toMinutes(positionMs),
                            TimeUnit.MILLISECONDS.toSeconds(positionMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(positionMs))));

                    // Set the seekbar progress
                    seekBar.setProgress(positionMs);

                    // Set Seekbar initial progress
                    seekBar.setProgress(positionMs);

                    // Start updating the progress
                    progressHandler.removeCallbacks(progressUpdater);
                    progressHandler.postDelayed(progressUpdater, 100);
                }
            }
        });
        // Update Seekbar secondary progress as MediaPlayer buffers
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                double ratio = percent / 100.0;
                int bufferingLevel = (int) (mp.getDuration() * ratio);
                seekBar.setSecondaryProgress(bufferingLevel);
            }
        });

        // Forward button
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works from the cached positionMs, which the updater refreshes every 100 ms. A
                // jump is skipped if it would pass the end: at 297000 of 300000 ms nothing
                // happens.
                if ((positionMs + forwardStepMs) <= durationMs) {
                    positionMs = positionMs + forwardStepMs;
                    // Seek to new time position
                    mediaPlayer.seekTo(positionMs);
                }

                if (!playButton.isEnabled()) {
                    playButton.setEnabled(true);
                }

            }
        });

        // Rewind button
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison is strict, so at exactly 5000 ms rewind does nothing instead of
                // going to 0.
                if ((positionMs - rewindStepMs) > 0) {
                    positionMs = positionMs - rewindStepMs;
                    // Seek to new time position
                    mediaPlayer.seekTo(positionMs);
                }

                if (!playButton.isEnabled()) {
                    playButton.setEnabled(true);
                }
            }
        });


        // Shown before the request is queued. Both listeners and onDestroyView dismiss it through
        // hideLoadingDialog.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Chargement...");
        progressDialog.show();

        // "MM" gives the two-digit month of the current date, for example "03" for March.
        String apiLink = "https://api.audio-service.example/index.php?audio&month=" + new SimpleDateFormat("MM").format(new Date()) + "&lang=french";

        Log.e("audio_url", apiLink);
        JsonObjectRequest comReq = new JsonObjectRequest(apiLink,
                        null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoadingDialog();
                        Log.e("Audio_res", response.toString());
                        try {
                            JSONArray arrayObj = response.getJSONArray("audio");
                            // A recreated view fetches the list again: it replaces the earlier one.
                            audioItems.clear();
                            Log.e("Audio_Array", arrayObj.toString());
                            for (int i = 0; i < arrayObj.length(); i++) {
                                JSONObject jsonObject = arrayObj.getJSONObject(i);
                                AudioItem audio = new AudioItem();
                                audio.setTitle(jsonObject.getString("title"));
                                audio.setPhotoLink(jsonObject.getString("photo_link"));
                                audio.setFormattedDate(jsonObject.getString("formated_date"));
                                audio.setUrl(jsonObject.getString("url"));
                                audio.setDate(jsonObject.getString("date"));

                                // adding audio item to the list
                                audioItems.add(audio);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        audioAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("AudioFrag", "Error: " + error.getMessage());
                hideLoadingDialog();
            }
        });

// Access the RequestQueue through your singleton class.
        App.getInstance().addToRequestQueue(comReq);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The view's player is released and its progress updates end; onCreateView makes new ones
        progressHandler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
        super.onDestroyView();
        hideLoadingDialog();
        scrollingPicView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
