package com.folioreader.util;

import android.content.Context;

import com.folioreader.Config;

/** STAND-IN for FolioReader's AppUtil (com.folioreader, not served here): the reader config kept in preferences. */
public class AppUtil {

    public static void saveConfig(Context context, Config config) {
        context.getSharedPreferences("folioreader", Context.MODE_PRIVATE).edit()
                .putString("allowed_direction", config.getAllowedDirection().name()).apply();
    }

    /** The config FolioReader.setConfig saved, or null. */
    public static Config getSavedConfig(Context context) {
        String direction = context.getSharedPreferences("folioreader", Context.MODE_PRIVATE).getString("allowed_direction", null);
        return direction == null ? null : new Config().setAllowedDirection(Config.AllowedDirection.valueOf(direction));
    }
}
