package com.folioreader.util;

import android.content.Context;

import com.folioreader.Config;

/** STAND-IN for FolioReader's AppUtil (com.folioreader, not served here): the stand-in reader saves no config. */
public class AppUtil {

    public static Config getSavedConfig(Context context) {
        return null;
    }
}
