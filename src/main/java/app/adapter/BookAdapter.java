/*
 * Shows a list of books as RecyclerView cards. onCreateViewHolder inflates item_book and caches
 * its cover and title views in a ViewHolder. onBindViewHolder fills those views for a position and
 * sets a tap that starts BookDetailActivity with the book's id under the "bookId" extra. The
 * constructor keeps the caller's list itself, so whoever changes that list must call the adapter's
 * notify methods afterwards, as FavouritesFragment does.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlara.Activity.BookDetailActivity;
import com.lorlara.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.model.Book;

/** Book cards (cover and title); a tap opens the book's details. */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.ViewHolder> {

    private final Context context;
    /**
     * The list the adapter reads; getItemCount and onBindViewHolder both index into it.
     */
    private final List<Book> books;

    public BookAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are built for it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Book book = books.get(position);
        holder.title.setText(book.getTitle());
        // A null or empty cover URL skips the Picasso load. Otherwise the placeholder shows until
        // the image arrives.
        if (!TextUtils.isEmpty(book.getCoverImage())) {
            Picasso.get().load(book.getCoverImage()).placeholder(R.drawable.placeholder_portable).into(holder.cover);
        }
        // A listener is set on every bind, so a recycled view opens the book now bound to it
        // rather than the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, BookDetailActivity.class).putExtra("bookId", book.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.imageView_book_item);
            title = itemView.findViewById(R.id.textView_book_item);
        }
    }
}
