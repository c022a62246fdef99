/*
 * Builds its layout in code, and the last picked colour sits in one field shared by the panel and
 * the confirm button. The panel rebuilds its gradients when its size changes and turns each touch
 * into an HSV colour, which it reports at once. Confirm returns the latest value, or the initial
 * one if the panel was never touched.
 */
package com.draravex.ciyuanlj.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A colour panel (hue across; white at the top, the pure hue in the middle, black at the bottom)
 * with cancel and confirm buttons. Every touch on the panel reports onColorChange; both buttons
 * close the dialog.
 */
public class ColorPickerDialog extends Dialog {
    private final OnColorPickerListener listener;
    /**
     * Starts as initialColor, and each panel touch overwrites it.
     */
    private int color;

    public ColorPickerDialog(Context context, int initialColor, OnColorPickerListener listener) {
        super(context);
        this.color = initialColor;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择颜色");
        float density = getContext().getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * density);
        root.setPadding(pad, pad, pad, pad);
        // The panel is 280 by 200 dp in pixels; e.g. density 2 gives 560 by 400.
        root.addView(new ColorPanel(getContext()),
                new LinearLayout.LayoutParams((int) (280 * density), (int) (200 * density)));

        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On both buttons the listener is called before dismiss; it is used unchecked, so
                // a null listener throws here.
                listener.onColorCancel(ColorPickerDialog.this);
                dismiss();
            }
        });
        Button confirm = new Button(getContext());
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onColorConfirm(ColorPickerDialog.this, color);
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private class ColorPanel extends View {
        private final Paint huePaint = new Paint();
        private final Paint whitePaint = new Paint();
        private final Paint blackPaint = new Paint();

        ColorPanel(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Seven stops 60 degrees apart, 0 through 360, so the strip starts and ends on the
            // same red.
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            }
            huePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
            // White fades out over the top half and black fades in over the bottom half.
            whitePaint.setShader(new LinearGradient(0, 0, 0, h / 2f, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
            blackPaint.setShader(new LinearGradient(0, h / 2f, 0, h, 0x00000000, Color.BLACK, Shader.TileMode.CLAMP));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The hue strip goes down first, then the two overlays on their halves.
            canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
            canvas.drawRect(0, 0, getWidth(), getHeight() / 2f, whitePaint);
            canvas.drawRect(0, getHeight() / 2f, getWidth(), getHeight(), blackPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both coordinates are scaled to 0..1 and clamped, so a drag past the edge keeps the
            // edge colour.
            float x = Math.max(0, Math.min(event.getX() / getWidth(), 1));
            float y = Math.max(0, Math.min(event.getY() / getHeight(), 1));
            // The top half raises saturation from 0 to 1 at full value, and the bottom half lowers
            // value from 1 to 0; e.g. x 0.5, y 0.75 gives hue 180, s 1, v 0.5.
            float s = y < 0.5f ? y * 2 : 1f;
            float v = y < 0.5f ? 1f : 2 - y * 2;
            color = Color.HSVToColor(new float[]{x * 360f, s, v});
            listener.onColorChange(ColorPickerDialog.this, color);
            // Returning true keeps the gesture, so every move also changes and reports the colour.
            return true;
        }
    }
}
