package com.lorlara.Util;

import android.app.Application;
import android.graphics.Typeface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class App extends Application {

    private static App instance;
    private RequestQueue requestQueue;
    private ConnectivityRegistry connectivityRegistry;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        connectivityRegistry = new ConnectivityRegistry(this);
        AppSettings.titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/Poppins_Regular.ttf");
        AppSettings.appFont = Typeface.createFromAsset(getAssets(), "fonts/PublicSans_Regular.ttf");
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    public ConnectivityRegistry getConnectivityRegistry() {
        return connectivityRegistry;
    }
}
