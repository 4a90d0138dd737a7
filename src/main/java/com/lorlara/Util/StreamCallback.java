/*
 * Callback that receives a loaded stream's link, title, video id and excerpt.
 */
package com.lorlara.Util;

public interface StreamCallback {
    void onStreamLoaded(String link, String title, String videoId, String excerpt);
}
