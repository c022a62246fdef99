/*
 * Robolectric tests for the filters' intro screens. One test checks the before/after slider: it
 * sweeps open on its own, then follows a drag. The others check what happens before the photo
 * picker opens: a logged-out user goes to login, and the camera path asks for storage permission
 * and then camera permission. The slider position is read as the width of `front_iv`'s bitmap,
 * touches are synthetic MotionEvents, and `answer` plays the system permission screen by consuming
 * the request intent and returning a result to it.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.actmenu.ManHua3DActivity;
import com.draravex.ciyuanlj.actmenu.ManHuaActivity;
import com.draravex.ciyuanlj.actmenu.ShouhuiActivity;
import com.draravex.ciyuanlj.actmenu.SumiaoActivity;
import com.draravex.ciyuanlj.actmenu.YishuStyleActivity;
import com.draravex.ciyuanlj.photo.ui.EasyPhotosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The filters' intro screens: the before/after slider, and the steps before the picker opens. */
public class IntroScreenTest extends AppTestBase {

    /**
     * The slider's position is the width of the bitmap in `front_iv`. The cast requires that view
     * to hold a BitmapDrawable.
     */
    private static int frontWidth(Activity intro) {
        return ((BitmapDrawable) ((ImageView) intro.findViewById(R.id.front_iv)).getDrawable()).getBitmap().getWidth();
    }

    private static void touch(ImageView view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. `y` is fixed at 50, while the assertions
        // only read horizontal results.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 50, 0);
        view.dispatchTouchEvent(e);
        // The event goes back to the MotionEvent pool once the view has handled it.
        e.recycle();
    }

    @Test
    public void sliderSweepsOpenByItselfThenFollowsTheFinger() {
        // All five intro screens must pass the same slider checks.
        Class<?>[] intros = {ManHuaActivity.class, ManHua3DActivity.class, ShouhuiActivity.class, SumiaoActivity.class,
                YishuStyleActivity.class};
        for (Class<?> type : intros) {
            @SuppressWarnings("unchecked")
            Activity intro = Robolectric.buildActivity((Class<Activity>) type).setup().get();
            int start = frontWidth(intro);
            // Two seconds of looper time must widen the front picture on its own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            int swept = frontWidth(intro);
            assertTrue(type + " " + swept, swept > start);
            // Another two seconds must leave the width unchanged, so the sweep had already stopped
            // within the first two.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("the sweep stops", swept, frontWidth(intro));

            ImageView front = intro.findViewById(R.id.front_iv);
            // The drag starts at the swept edge and ends at x=100, after which the front bitmap
            // must be exactly 100 px wide.
            touch(front, MotionEvent.ACTION_DOWN, swept);
            touch(front, MotionEvent.ACTION_MOVE, 100);
            touch(front, MotionEvent.ACTION_UP, 100);
            assertEquals(type.getName(), 100, frontWidth(intro));
            float dp20 = 20 * intro.getResources().getDisplayMetrics().density;
            // The handle sits 20 dp left of the finger. At density 2, for example, `dp20` is 40
            // and the expected x is 60, within half a pixel.
            assertEquals(100 - dp20, intro.findViewById(R.id.gundong_iv).getX(), 0.5f);
        }
    }

    @Test
    public void aLoggedOutUserIsSentToLoginInsteadOfThePicker() {
        // Storage is already granted, so no permission request comes between the dialog and the
        // next launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ManHuaActivity intro = Robolectric.buildActivity(ManHuaActivity.class).setup().get();
        intro.findViewById(R.id.manhua_choose_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button_tv).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with the int extra "type" set to 1.
        assertEquals(1, next.getIntExtra("type", 0));
        // Nothing else is started afterwards, so the picker did not open.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /** Answers the system's permission screen as the user would; returns what it asked for. */
    private static String answer(Activity activity, boolean allow) {
        // Robolectric shows a permission request as a started activity with
        // `ACTION_REQUEST_PERMISSIONS`, which the next line checks.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which is `PERMISSION_GRANTED`, so on allow the results
        // need no filling.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) {
                // storage is one group: allowing it grants reading and writing
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i], Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // Returning the result to the same request intent lets the activity's permission callback
        // run with these names and results.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Idling runs what the callback posts, such as a toast or the next request.
        shadowOf(Looper.getMainLooper()).idle();
        // The asked names joined by commas, for example "android.permission.CAMERA" when only the
        // camera was asked.
        return String.join(",", names);
    }

    @Test
    public void theCameraNeedsStorageThenCameraPermission() {
        PhotoPickerTest.logIn("u3");
        ManHuaActivity intro = Robolectric.buildActivity(ManHuaActivity.class).setup().get();
        intro.findViewById(R.id.manhua_choose_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_button_tv).performClick();
        // The first request asks for reading and then writing storage, in that order, and is
        // allowed.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE + "," + Manifest.permission.WRITE_EXTERNAL_STORAGE,
                answer(intro, true));
        // Only then is the camera asked for. Denying it shows the toast and starts nothing.
        assertEquals(Manifest.permission.CAMERA, answer(intro, false));
        assertEquals("未授权相关权限，该功能无法使用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());

        intro.findViewById(R.id.manhua_choose_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_button_tv).performClick();
        // On the second attempt storage is already held, so only the camera is asked for, and
        // allowing it opens EasyPhotosActivity.
        assertEquals(Manifest.permission.CAMERA, answer(intro, true));
        assertEquals(EasyPhotosActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
