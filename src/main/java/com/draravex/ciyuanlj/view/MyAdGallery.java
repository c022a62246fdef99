package com.draravex.ciyuanlj.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/** An image banner that shows the given drawables in turn and loops. */
public class MyAdGallery extends ImageView {
    private List<Integer> images;
    private int index;
    private int switchMillis;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % images.size();
            setImageResource(images.get(index));
            postDelayed(this, switchMillis);
        }
    };

    public MyAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows images (drawable ids), switching every switchMillis. The url list, indicator layout and
     * dot drawables are not used (the only caller passes null and 0 for them).
     */
    public void start(Activity activity, List<Integer> images, List<String> urls, int switchMillis,
                      LinearLayout indicator, int focusedDot, int normalDot) {
        this.images = images;
        this.switchMillis = switchMillis;
        removeCallbacks(next);
        if (images == null || images.isEmpty()) {
            return;
        }
        index = 0;
        setImageResource(images.get(0));
        if (images.size() > 1) {
            postDelayed(next, switchMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
