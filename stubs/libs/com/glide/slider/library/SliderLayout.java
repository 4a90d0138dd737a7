package com.glide.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.glide.slider.library.slidertypes.BaseSliderView;

/**
 * STAND-IN for the image slider library (com.glide.slider.library; HomeFragment also named it as
 * com.daimajia.slider.library), not served in a usable form: the slides side by side, one screen wide each,
 * in a horizontal scroll.
 */
public class SliderLayout extends HorizontalScrollView {

    private final LinearLayout slides;

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slides = new LinearLayout(context);
        addView(slides);
    }

    public void addSlider(BaseSliderView slider) {
        slides.addView(slider.getView(), new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
