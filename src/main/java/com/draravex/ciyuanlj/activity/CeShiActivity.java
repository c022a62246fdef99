/*
 * Shows an image and, when a touch is lifted over the drawn picture, reads that pixel's color from
 * the bitmap and uses it as a label's text color. onCreate takes the bitmap once from the
 * ImageView's drawable. The touch listener lays the bitmap out in a 300-unit reference square,
 * scales that square to the view's real size, and then maps the touch point back into bitmap
 * pixels.
 */
package com.draravex.ciyuanlj.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.base.BaseActivity;

public class CeShiActivity extends BaseActivity {
    Activity activity;
    Bitmap bitmap;
    ImageView ivCeshi;
    TextView tvColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceshi);
        this.activity = this;
        this.tvColor = (TextView) findViewById(R.id.hua_bi_tv);
        ImageView imageView = (ImageView) findViewById(R.id.ceshi_view);
        this.ivCeshi = imageView;
        // The cast needs the layout to give the ImageView a BitmapDrawable, and the bitmap is read
        // only here, so a drawable set later is never sampled.
        this.bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        this.ivCeshi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Maps the touch point to bitmap coordinates, with the bitmap fitted into a 300x300 area
                double iw = CeShiActivity.this.ivCeshi.getWidth();
                double ih = CeShiActivity.this.ivCeshi.getHeight();
                double bw = CeShiActivity.this.bitmap.getWidth();
                double bh = CeShiActivity.this.bitmap.getHeight();
                double ex = event.getX();
                double ey = event.getY();
                double sx = 0.0d;
                double sy = 0.0d;
                double ww = -1.0d;
                double wh = -1.0d;
                // A bitmap under 300 on both sides is centered without scaling; for example,
                // bw=200 and bh=100 give sx=50 and sy=100.
                if (bh < 300.0d && bw < 300.0d) {
                    sx = (300.0d - bw) / 2.0d;
                    sy = (300.0d - bh) / 2.0d;
                    ww = bw;
                    wh = bh;
                } else if (bw < bh) {
                    ww = (300.0d * bw) / bh;
                    wh = 300.0d;
                    sx = (300.0d - ww) / 2.0d;
                    sy = 0.0d;
                } else {
                    wh = (300.0d * bh) / bw;
                    ww = 300.0d;
                    sy = (300.0d - wh) / 2.0d;
                }
                // Each axis is scaled on its own, so a non-square view stretches the reference
                // square; for example, sx=75 with iw=600 gives sx2=150.
                double sx2 = (sx / 300.0d) * iw;
                double sy2 = (sy / 300.0d) * ih;
                double www = (ww / 300.0d) * iw;
                double whh = (wh / 300.0d) * ih;
                // Touches outside the scaled picture rectangle still return true, so the event is
                // consumed but no color is read.
                boolean isInWhiteZone = ex < sx2 || ex > sx2 + www || ey < sy2 || ey > sy2 + whh;
                if (!isInWhiteZone) {
                    // For example, ex=sx2+www/2 gives x_in_bitmap=bw/2. A touch exactly on the
                    // right or bottom edge gives bw or bh, so the lookup below is held to the
                    // last pixel.
                    double x_in_bitmap = ((ex - sx2) / www) * bw;
                    double y_in_bitmap = ((ey - sy2) / whh) * bh;
                    // Down and move events also return true, which keeps the gesture coming to
                    // this view until the lift that samples the color.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int newColor = CeShiActivity.this.bitmap.getPixel(Math.min((int) x_in_bitmap, (int) bw - 1),
                                Math.min((int) y_in_bitmap, (int) bh - 1));
                        int r = Color.red(newColor);
                        int g = Color.green(newColor);
                        int b = Color.blue(newColor);
                        int a = Color.alpha(newColor);
                        CeShiActivity.this.tvColor.setTextColor(newColor);
                        return true;
                    }
                    return true;
                }
                return true;
            }
        });
    }
}
