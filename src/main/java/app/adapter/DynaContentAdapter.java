/*
 * Shows news cards, each with an image, a title and an excerpt, in a RecyclerView. A tap on a card
 * hands its callToAction string to the system as a URI to view. The list is held by reference, so
 * changes to it need the adapter's notify methods before they appear.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlara.R;
import com.lorlara.Util.ImageLoader;

import java.util.List;

import app.model.DynaContent;

/** News cards (image, title, excerpt); a tap opens the card's call-to-action link. */
public class DynaContentAdapter extends RecyclerView.Adapter<DynaContentAdapter.ViewHolder> {

    private final Context context;
    private final List<DynaContent> items;

    public DynaContentAdapter(Context context, List<DynaContent> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dyna_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The item is final so the click lambda below can capture it; each bind captures the item
        // for the current position.
        final DynaContent item = items.get(position);
        holder.title.setText(item.title);
        holder.excerpt.setText(item.excerpt);
        // The image goes through the app's ImageLoader with centerCrop, using the card's own
        // ImageView as the target.
        ImageLoader.with(context).load(item.imgUrl).centerCrop().into(holder.image);
        // ACTION_VIEW lets the system choose the app that handles the URI, for example a browser
        // for an http link. If no app matches, startActivity throws ActivityNotFoundException.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.callToAction))));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, excerpt;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_dyna_content);
            title = itemView.findViewById(R.id.tv_dyna_title);
            excerpt = itemView.findViewById(R.id.tv_dyna_excerpt);
        }
    }
}
