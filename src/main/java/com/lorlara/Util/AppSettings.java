/*
 * Static helpers and shared flags used across the app, plus an instance bound to a Context and the
 * private "login" preferences. An instance runs the book download: downloadBook streams the file
 * on a worker thread, reports progress through local broadcasts from reportProgress, and records
 * the finished book with EbookDownloader. The static helpers check connectivity, format view
 * counts, build a per-day session key from the id given to setSessionBookId, and open a share
 * chooser.
 */
package com.lorlara.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorlara.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.database.EbookDownloader;

public class AppSettings {

    /** Whether a back press on the main screen asks for a second one to exit. */
    public static boolean exitPrompt = true;
    public static boolean storagePermission = false;
    public static boolean permissionGranted = false;
    /** False while a book downloads: one download at a time. */
    public static boolean canDownload = true;
    public static boolean isSharing = false;
    public static Typeface appFont;
    public static Typeface titleTypeface;
    /**
     * Written only by setSessionBookId and read by getSessionKey; it is static, so the last id set
     * holds for every caller.
     */
    private static String sessionBookId;

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public final String loggedInKey = "loggedIn";
    private final Context context;

    public AppSettings(Context context) {
        this.context = context;
        // Tests seed this same "login" file with userEmail, userName and subscription keys before
        // opening screens.
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // One editor is made per instance and shared; callers must commit or apply it themselves.
        editor = prefs.edit();
    }

    public static void setupWindow(Window window, Activity activity) {
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that is present
        // but not connected.
        return network != null && network.isConnected();
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceDate() {
        // Uses the default locale with a four-digit year first, so substring(0, 4) yields the
        // year, as HomeFragmentTest relies on.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static void setSessionBookId(String id) {
        sessionBookId = id;
    }

    /** The reading session's key: the book (or devotional) opened and the day. */
    public static String getSessionKey() {
        // If setSessionBookId was never called, string concatenation puts "null" in front of the
        // date.
        return sessionBookId + "_" + getDeviceDate();
    }

    /** 950 -> "950", 1200 -> "1.2K", 3400000 -> "3.4M". */
    public static String formatViewCount(int count) {
        // Divides by 1000 until the value is below 1000 or the unit reaches billions. For 1200:
        // one pass gives 1.2 with unit 1, so 'K' is appended and the result is "1.2K". Counts
        // below 1000, negatives included, skip the loop and come back unchanged.
        double value = count;
        int unit = 0;
        while (value >= 1000 && unit < 3) {
            value /= 1000;
            unit++;
        }
        return unit == 0 ? String.valueOf(count) : String.format(Locale.US, "%.1f%c", value, "KMB".charAt(unit - 1));
    }

    /**
     * Downloads a book off the main thread to AndroidEBook/filename-<id>.<ext> on external storage, then
     * registers it with EbookDownloader; the progress goes out as "speedExceeded" broadcasts (100 at the end).
     */
    public void downloadBook(String id, String title, String image, String author, String url, String ext) {
        // Cleared before the worker thread starts, so a second call made straight after is already
        // refused by callers that check this flag.
        canDownload = false;
        new Thread(() -> {
            File dir = new File(Environment.getExternalStorageDirectory(), "AndroidEBook");
            File file = new File(dir, "filename-" + id + "." + ext);
            try {
                dir.mkdirs();
                URLConnection connection = new URL(url).openConnection();
                // Can be -1 when the server sends no length; intermediate progress is then
                // skipped.
                int total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0 && done < total) {
                            // The long multiply keeps large files from overflowing: 4096 of 8192
                            // bytes gives 50.
                            reportProgress((int) (done * 100L / total));
                        }
                    }
                }
                // Runs only after both streams are closed, so the stored path points to a complete
                // file.
                new EbookDownloader(context).addEbook(id, title, image, author, file.getPath());
            } catch (IOException e) {
                Log.e("downloadBook", e.toString());
                // The partial file is removed, and the return skips the final 100 broadcast, so
                // listeners never see completion for a failed download.
                file.delete();
                return;
            } finally {
                // Runs on both success and failure, so a failed download never leaves further
                // downloads blocked.
                canDownload = true;
            }
            reportProgress(100);
        }).start();
    }

    private void reportProgress(int percent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("speedExceeded").putExtra("currentSpeed", percent));
    }

    /** Removes the book at this position of AppConfig.bookList from the favourites. */
    public void removeFavourite(EbookDownloader store, int position) {
        store.removeFavourite(AppConfig.bookList.get(position).getId());
    }

    /** Shares the book's title, author and description as text. */
    public static void shareBook(String image, String title, String author, String description, String link) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + author + "\n\n" + Html.fromHtml(description));
        // FLAG_ACTIVITY_NEW_TASK is required because the chooser is started from the application
        // context, not from an Activity.
        App.getInstance().startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
