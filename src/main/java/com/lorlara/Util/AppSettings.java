package com.lorlara.Util;

import android.app.Activity;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.lorlara.R;

public class AppSettings {

    public static void setupWindow(Window window, Activity activity) {
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
}
