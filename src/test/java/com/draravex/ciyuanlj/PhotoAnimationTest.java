package com.draravex.ciyuanlj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.actmenu.ImageDongActivity;
import com.draravex.ciyuanlj.bean.UserBean;
import com.draravex.ciyuanlj.utils.baseutil.LoginCache;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Photo animation: ImageGifActivity's gate and ImageDongActivity making, playing and saving the video. */
public class PhotoAnimationTest extends AppTestBase {

    private static void logIn(String idUser) {
        UserBean user = new UserBean();
        user.setId_user(idUser);
        LoginCache.setLoginInfo(user);
    }

    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Lets the seconds pass one by one (the progress ticker posts itself again each second). */
    private static void passTime(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** waitFor, letting a second pass each round: with the choreographer paused, the clock only moves here. */
    private static void waitPassing(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            passTime(1);
            return condition.call();
        });
    }

    /** ImageDongActivity as ImageGifActivity starts it, until the first second of making has shown. */
    private ImageDongActivity startMaking(File photo) throws Exception {
        // the reveal animation moves only with the test's clock
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDongActivity.class)
                .putExtra("inter_type", "5").putExtra("image_path", photo.getPath());
        ImageDongActivity dong = Robolectric.buildActivity(ImageDongActivity.class, intent).setup().get();
        TextView progress = dong.findViewById(R.id.progress_info_tv);
        waitFor(() -> {
            passTime(1);
                return "6.25%".equals(progress.getText().toString());
        });
        return dong;
    }

    @Test
    public void memberGetsTheVideoPlayedAndSavesItToMovies() throws Exception {
        logIn("u1");
        server.app.setMember("u1", "2099-01-01");
        File photo = photo();
        ImageDongActivity dong = startMaking(photo);
        Map<String, String> upload = server.requests("api_lvjing/change_imgs").get(0);
        assertEquals("5", upload.get("templateId"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.getMimeDecoder().decode(upload.get("img")));
        passTime(7);
        assertEquals("50.0%", ((TextView) dong.findViewById(R.id.progress_info_tv)).getText().toString());
        float reveal = dong.findViewById(R.id.zhezhao_view).getTranslationX();
        assertTrue(reveal > 0 && reveal < dong.findViewById(R.id.ditu_view).getWidth());

        passTime(9);
        VideoView video = dong.findViewById(R.id.video_play_view);
        ShadowVideoView player = shadowOf(video);
        waitFor(() -> player.getVideoPath() != null);
        assertEquals("task1", server.requests("api_lvjing/get_face_driven_result").get(0).get("taskId"));
        assertEquals(server.url() + "files/task1.mp4", player.getVideoPath());
        Dialog loading = ShadowDialog.getLatestDialog();
        player.getOnPreparedListener().onPrepared(null);
        waitPassing(() -> !loading.isShowing());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        TextView save = dong.findViewById(R.id.start_zhizuo_tv);
        assertEquals("保存到相册", save.getText().toString());
        save.performClick();
        waitPassing(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button_tv) != null);
        File[] movies = new File(Environment.getExternalStorageDirectory(), "Movies").listFiles();
        assertEquals(1, movies.length);
        assertArrayEquals(Files.readAllBytes(new File(server.fileDir, "task1.mp4").toPath()),
                Files.readAllBytes(movies[0].toPath()));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button_tv).performClick();
        assertTrue(dong.isFinishing());
    }

    @Test
    public void resultIsAskedForTheTaskIdTheUploadGotAndAnUnknownTaskCloses() throws Exception {
        logIn("u1");
        ImageDongActivity dong = startMaking(photo());
        assertEquals("5", server.faceDriven.tasks.get("task1"));
        // the server no longer knows the task
        server.faceDriven.tasks.clear();
        passTime(16);
        waitPassing(() -> "制作失败，请重新制作".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dong.isFinishing());
        assertEquals("task1", server.requests("api_lvjing/get_face_driven_result").get(0).get("taskId"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backWhileMakingAsksFirstAndANonMemberCannotSave() throws Exception {
        logIn("u1");
        ImageDongActivity dong = startMaking(photo());
        dong.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancle_tv).performClick();
        assertFalse(dong.isFinishing());
        passTime(16);
        VideoView video = dong.findViewById(R.id.video_play_view);
        waitFor(() -> shadowOf(video).getVideoPath() != null);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        dong.findViewById(R.id.start_zhizuo_tv).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        vip.findViewById(R.id.open_vip_tv).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(dong).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Movies").exists());
        dong.onBackPressed();
        assertTrue(dong.isFinishing());
        assertSame(vip, ShadowDialog.getLatestDialog());
    }
}
