package com.wonderkiln.blurkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for BlurKit's BlurLayout, which no registry here serves: a plain translucent layer over
 * the video, with no blur.
 */
public class BlurLayout extends FrameLayout {
    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x55000000);
    }
}
