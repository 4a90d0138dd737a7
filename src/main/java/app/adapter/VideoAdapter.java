/*
 * Shows video cards with a thumbnail and a title, sized so that cols cards fill the width of the
 * list. A tap starts WatchActivity with the video's link as the intent data and its title and
 * description as extras. The hosting MainActivity is used as the context for inflating views,
 * loading images and starting activities.
 */
package app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlara.Activity.MainActivity;
import com.lorlara.Activity.WatchActivity;
import com.lorlara.R;
import com.lorlara.Util.ConnectivityRegistry;
import com.lorlara.Util.ImageLoader;

import java.util.List;

import app.video.Video;

/** Video cards (thumbnail, title), cols to the list's width; a tap plays the video in WatchActivity. */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * The number of cards that share one row's width. It must match the span count of the grid it
     * is used in, and zero would make the width division throw ArithmeticException.
     */
    private final int cols;
    private final MainActivity activity;
    private final List<Video> videos;

    public VideoAdapter(int cols, ConnectivityRegistry registry, MainActivity activity, List<Video> videos) {
        this.cols = cols;
        this.activity = activity;
        this.videos = videos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false);
        // Integer division of the parent's current width. For example, a 1080-pixel list with cols
        // 2 gives 540-pixel cards, and with cols 3 it gives 360.
        view.getLayoutParams().width = parent.getWidth() / cols;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Video video = videos.get(position);
        holder.title.setText(video.title);
        ImageLoader.with(activity).load(video.thumbnail).centerCrop().into(holder.thumbnail);
        // The link becomes the intent's data URI, so WatchActivity reads it with getData, while
        // the title and description travel under WatchActivity's extra keys.
        holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, WatchActivity.class)
                .setData(Uri.parse(video.link))
                .putExtra(WatchActivity.EXTRA_VIDEO_TITLE, video.title)
                .putExtra(WatchActivity.EXTRA_VIDEO_DESCRIPTION, video.description)));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_video_thumbnail);
            title = itemView.findViewById(R.id.tv_video_item_title);
        }
    }
}
