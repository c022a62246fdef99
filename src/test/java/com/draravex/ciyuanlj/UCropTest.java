package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.ViewGroup;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** The uCrop stand-in: a centred crop to the asked ratio, within the maximum size, in the asked format. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UCropTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /** A red photo with a yellow square in the middle, as wide as its shorter side. */
    static File writePhoto(File file, int width, int height) throws IOException {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        Paint yellow = new Paint();
        yellow.setColor(Color.YELLOW);
        int side = Math.min(width, height);
        canvas.drawRect((width - side) / 2f, (height - side) / 2f, (width + side) / 2f, (height + side) / 2f, yellow);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Decodes a file (BitmapFactory.decodeFile needs java.io opened to Robolectric). */
    static Bitmap decode(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Opens the crop screen for the intent and taps its "完成" (unless it failed at once). */
    static UCropActivity confirmCrop(Intent intent) {
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, intent).setup().get();
        if (!screen.isFinishing()) {
            ViewGroup root = screen.findViewById(android.R.id.content);
            ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        }
        return screen;
    }

    @Test
    public void cropsCentredSquareWithinTheMaximumAsJpeg() throws IOException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        File output = new File(dir, "out.png");
        int[][] cases = {{600, 300, 300}, {1000, 2000, 800}}; // width, height, side of the crop
        for (int[] c : cases) {
            UCrop.of(Uri.fromFile(writePhoto(new File(dir, "in.png"), c[0], c[1])), Uri.fromFile(output))
                    .withAspectRatio(1, 1).withMaxResultSize(800, 800).withOptions(options).start(host);
            ShadowActivity result = shadowOf(confirmCrop(shadowOf(host).getNextStartedActivity()));
            assertEquals(Activity.RESULT_OK, result.getResultCode());
            assertEquals(Uri.fromFile(output), UCrop.getOutput(result.getResultIntent()));
            byte[] bytes = Files.readAllBytes(output.toPath());
            assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
            Bitmap cropped = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            assertEquals(c[2], cropped.getWidth());
            assertEquals(c[2], cropped.getHeight());
            int side = c[2] - 2;
            for (int xy : new int[]{1, side / 2, side}) {
                int pixel = cropped.getPixel(xy, side - xy + 1);
                assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200);
            }
        }
    }
}
