package app.ebook.listener;

/** What the main screen tells of a book download (MainActivity.eventListener). */
public interface DownloadListener {
}
