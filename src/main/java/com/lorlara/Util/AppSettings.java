package com.lorlara.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.lorlara.R;

import java.text.SimpleDateFormat;
import java.util.Date;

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
    private static String sessionBookId;

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public final String loggedInKey = "loggedIn";
    private final Context context;

    public AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static void setupWindow(Window window, Activity activity) {
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static void setSessionBookId(String id) {
        sessionBookId = id;
    }

    /** The reading session's key: the book (or devotional) opened and the day. */
    public static String getSessionKey() {
        return sessionBookId + "_" + getDeviceDate();
    }
}
