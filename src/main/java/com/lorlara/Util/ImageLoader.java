package com.lorlara.Util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Image loading, handed on to Glide. */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
