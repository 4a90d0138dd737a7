package com.lorlara.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorlara.Util.App;
import com.lorlara.Util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.database.DevotionalDb;

/** Downloads the devotionals of the coming days into DevotionalDb, so offline starts find them, then stops. */
public class DevotionalService extends Service {

    private static final int DAYS_AHEAD = 7;
    private int pending;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DevotionalDb devoDb = new DevotionalDb(this);
        Calendar day = Calendar.getInstance();
        pending += DAYS_AHEAD;
        for (int i = 0; i < DAYS_AHEAD; i++) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            String url = "https://api.daily-devotions.example/?lang=" + AppConfig.LANGUAGE + "&devotional&date=" + date;
            App.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null, response -> {
                JSONArray devotionals = response.optJSONArray("devotionals");
                if (devotionals != null && devotionals.length() > 0) {
                    JSONObject d = devotionals.optJSONObject(devotionals.length() - 1);
                    devoDb.insertDevotional(d.optString("title"), d.optString("excerpt"), d.optString("photo_link"),
                            d.optString("content_body"), d.optString("further_study"), d.optString("confession_or_prayer"),
                            d.optString("one_yearbb"), d.optString("two_yearbb"), date);
                }
                done();
            }, error -> done()));
        }
        return START_NOT_STICKY;
    }

    private void done() {
        if (--pending == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
