// Stand-in for SmartCropper's CropImageView (me.pqpo.smartcropperlib), which is not served; it shows the
// image and crops to the whole image.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageToCrop(Bitmap bmp) {
        bitmap = bmp;
        setImageBitmap(bmp);
    }

    public void setFullImgCrop() {
    }

    public boolean canRightCrop() {
        return bitmap != null;
    }

    public Bitmap crop() {
        return bitmap;
    }
}
