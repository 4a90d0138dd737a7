/*
 * A ListView adapter for audio items. Each row shows a picture loaded with Glide, a title, a
 * formatted date and the item's URL in a hidden text view. One row at a time can be highlighted
 * through setSelectedPosition, and getView applies the background on every call.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lorlara.R;

import java.util.List;

import app.ui.audio.AudioItem;

/** Audio list rows (picture, title, date, hidden url); the selected row is highlighted. */
public class AudioAdapter extends BaseAdapter {

    private final Context context;
    private final List<AudioItem> items;
    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    private int selectedPosition = -1;

    public AudioAdapter(Context context, List<AudioItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every row is redrawn, so the old highlighted row loses its background and the new one
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused and inflation happens only when none is supplied. That is why
        // every field below is set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false);
        }
        AudioItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.date)).setText(item.getFormattedDate());
        ((TextView) convertView.findViewById(R.id.txturl)).setText(item.getUrl());
        Glide.with(context).load(item.getPhotoLink()).placeholder(R.drawable.placeholder_portable)
                .into((ImageView) convertView.findViewById(R.id.pic));
        // The background is set in both cases because a recycled view may still carry the
        // highlight from another position.
        convertView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.selectedRow) : Color.TRANSPARENT);
        return convertView;
    }
}
