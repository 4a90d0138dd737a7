package com.q42.android.scrollingimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * STAND-IN for Q42's ScrollingImageView (not served): an ImageView whose image scrolls sideways,
 * repeated, while started.
 */
public class ScrollingImageView extends ImageView {

    private boolean started;
    private int offset;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        started = true;
        postInvalidateOnAnimation();
    }

    public void stop() {
        started = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        canvas.save();
        canvas.translate(-offset, 0);
        super.onDraw(canvas);
        canvas.translate(width, 0);
        super.onDraw(canvas);
        canvas.restore();
        if (started && width > 0) {
            // The speed is fixed here at one pixel per frame, where Q42's view reads it from a
            // speed attribute.
            offset = (offset + 1) % width;
            postInvalidateOnAnimation();
        }
    }
}
