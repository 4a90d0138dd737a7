/*
 * Stores raw server responses by key in the private "responses" preferences and turns JSON arrays
 * into Video lists. Callers cache a body with cacheResponse and later read it back with
 * getCachedResponse.
 */
package com.lorlara.Util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.video.Video;

/** Cached server responses (the `responses` preferences) and the parsing of video lists. */
public class PrefsUtils {

    public static void cacheResponse(Context context, String key, String response) {
        context.getSharedPreferences("responses", Context.MODE_PRIVATE).edit().putString(key, response).apply();
    }

    public static String getCachedResponse(Context context, String key) {
        // Gives null for a key that was never cached.
        return context.getSharedPreferences("responses", Context.MODE_PRIVATE).getString(key, null);
    }

    public static ArrayList<Video> parseVideos(Context context, JSONArray items) throws JSONException {
        ArrayList<Video> videos = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // getString throws JSONException when any of the four keys is missing, which aborts
            // the whole list rather than skipping one item.
            videos.add(new Video(item.getString("title"), item.getString("description"),
                    item.getString("thumbnail"), item.getString("link")));
        }
        return videos;
    }
}
