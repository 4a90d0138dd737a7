package com.github.ornolfr.ratingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** STAND-IN for RatingView (com.github.ornolfr.ratingview, not served here): the platform RatingBar. */
public class RatingView extends RatingBar {

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
