/*
 * Tests the photo-animation flow under Robolectric against the stub server. ImageGifActivity
 * offers templates and gates photo choice on login, the free trial or membership.
 * ImageDongActivity then uploads the photo, shows a timed making progress, asks for the result
 * video by task id, plays it and saves it into Movies. Time moves only when the test says so: the
 * choreographer is paused and helpers advance the main looper one second per step. Later tests
 * hold stub answers back with futures, so those answers arrive after the screen is left. They then
 * check that no error and no new dialog follows.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.ImageGifActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.actmenu.ImageDongActivity;
import com.draravex.ciyuanlj.server.StubServer;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

/** Photo animation: ImageGifActivity's templates and gate, ImageDongActivity making, playing and saving the video. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAnimationTest extends AppTestBase {

    /**
     * Each call rewrites the same yellow face.png in the public Pictures folder, last modified at
     * 1,000,000 ms. This gives the album and the upload a known photo.
     */
    private static File photo() throws Exception {
        return PhotoPickerTest.writePhoto(new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES), "face.png", Color.YELLOW, 1_000_000L);
    }

    /** Lets the seconds pass one by one (the progress ticker posts itself again each second). */
    private static void passTime(int seconds) {
        // Idling one second per step, rather than all the seconds at once, lets each reposted tick
        // run in its own second.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** waitFor, letting a second pass each round: with the choreographer paused, the clock only moves here. */
    private static void waitPassing(Callable<Boolean> condition) throws Exception {
        // Each check first advances the clock by one second, so the waited-for state can come
        // about at all.
        waitFor(() -> {
            passTime(1);
            return condition.call();
        });
    }

    /** Starts ImageDongActivity with the intent given, until the first second of making has shown. */
    private static ImageDongActivity startMaking(Intent intent) throws Exception {
        // Only the activity is returned. The controller is dropped, so callers using this cannot
        // drive the lifecycle later.
        return making(intent).get();
    }

    /** startMaking, keeping the screen's controller. */
    private static ActivityController<ImageDongActivity> making(Intent intent) throws Exception {
        // the reveal animation moves only with the test's clock
        ShadowChoreographer.setPaused(true);
        // setup runs create, start and resume, so making begins at once.
        ActivityController<ImageDongActivity> screen = Robolectric.buildActivity(ImageDongActivity.class, intent).setup();
        TextView progress = screen.get().findViewById(R.id.progress_info_tv);
        // 6.25% is 1/16. One second has shown of the sixteen steps that later tests pass, so
        // making really has started before the caller gets control.
        waitPassing(() -> "6.25%".equals(progress.getText().toString()));
        return screen;
    }

    /** ImageDongActivity as ImageGifActivity starts it, with template 5 and a photo. */
    private static Intent makeIntent() throws Exception {
        // inter_type 5 and image_path are the extras the full flow checks that ImageGifActivity
        // sends for the fourth template.
        return new Intent(RuntimeEnvironment.getApplication(), ImageDongActivity.class)
                .putExtra("inter_type", "5").putExtra("image_path", photo().getPath());
    }

    private static ImageDongActivity startMaking() throws Exception {
        return startMaking(makeIntent());
    }

    /** Back while making, the exit confirmed, and the screen destroyed. */
    private static void leave(ActivityController<ImageDongActivity> screen) {
        // Back while making shows an exit dialog rather than finishing straight away.
        screen.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_button_tv).performClick();
        assertTrue(screen.get().isFinishing());
        // The lifecycle is run through to destroy, so later timer ticks and server answers meet a
        // destroyed screen.
        screen.pause().stop().destroy();
    }

    /** Lets the making end and the player get the video; returns the player. */
    private static ShadowVideoView madeVideo(ImageDongActivity dong) throws Exception {
        // Sixteen more seconds run the progress to its end, which is what makes the screen ask for
        // the result.
        passTime(16);
        ShadowVideoView player = shadowOf((VideoView) dong.findViewById(R.id.video_play_view));
        // The video path is set only after the result answer arrives, so the clock keeps moving
        // while waiting.
        waitPassing(() -> player.getVideoPath() != null);
        return player;
    }

    /** Opens ImageGifActivity and waits until the trial switch the server answered has reached it. */
    private ImageGifActivity openGif(int trialOpen) throws Exception {
        ImageGifActivity gif = Robolectric.buildActivity(ImageGifActivity.class).setup().get();
        // openFree is private, so it is read by reflection. It holds the trial switch from the
        // free-count answer.
        Field openFree = ImageGifActivity.class.getDeclaredField("openFree");
        openFree.setAccessible(true);
        // Both halves are needed. The request must have been made, and its answer must have been
        // applied to the field before the gate is tried.
        waitFor(() -> server.requests("api_lvjing/get_use_num_free").size() > 0 && openFree.getInt(gif) == trialOpen);
        return gif;
    }

    /**
     * The dialog returned depends on the gate. It has a choose button when the photo may be
     * picked, or an open-VIP button otherwise.
     */
    private static Dialog choose(ImageGifActivity gif) {
        gif.findViewById(R.id.dong_choose_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void memberAnimatesAPickedPhotoPlaysAndSavesTheVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = photo();
        PhotoPickerTest.logIn("u1");
        // A far-off end date makes u1 a current member on the stub server.
        server.app.setMember("u1", "2099-01-01");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opens the tool tab, whose fragment holds the entry to ImageGifActivity.
        home.findViewById(R.id.tab_rb_bs).performClick();
        waitFor(() -> true);
        home.findViewById(R.id.img_gif_lay).performClick();
        ImageGifActivity gif = Robolectric.buildActivity(ImageGifActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits until the membership lookup has cached VIP as 1, so choose passes the gate as a
        // member.
        waitFor(() -> SharePManager.getCachedVip() == 1);

        // the fourth template, 蚂蚁呀嘿
        RecyclerView templates = gif.findViewById(R.id.dong_img_view);
        // Index 3 below is the fourth of these six templates.
        assertEquals(6, templates.getAdapter().getItemCount());
        templates.getChildAt(3).findViewById(R.id.bg_lay).performClick();
        choose(gif).findViewById(R.id.choose_button_tv).performClick();
        PhotoPickerTest.pickFirstPhoto(gif);
        Intent make = shadowOf(gif).getNextStartedActivity();
        // The fourth template's position is sent as inter_type 5, with the picked file's path
        // beside it.
        assertEquals("5", make.getStringExtra("inter_type"));
        assertEquals(photo.getPath(), make.getStringExtra("image_path"));

        ImageDongActivity dong = startMaking(make);
        // The first upload request carries the template id and the photo as Base64. The decoded
        // bytes must equal the file exactly.
        Map<String, String> upload = server.requests("api_lvjing/change_imgs").get(0);
        assertEquals("face_driven", upload.get("action_type"));
        assertEquals("5", upload.get("templateId"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.getDecoder().decode(upload.get("img")));
        // Seven more seconds make eight of sixteen: 8/16 gives 50.0%.
        passTime(7);
        assertEquals("50.0%", ((TextView) dong.findViewById(R.id.progress_info_tv)).getText().toString());
        float reveal = dong.findViewById(R.id.zhezhao_view).getTranslationX();
        // Halfway, the mask has moved right by more than zero but less than the base image's
        // width.
        assertTrue(reveal > 0 && reveal < dong.findViewById(R.id.ditu_view).getWidth());

        // The stub answers with its first task, so the player is pointed at files/task1.mp4 on the
        // server.
        ShadowVideoView player = madeVideo(dong);
        assertEquals(server.url() + "files/task1.mp4", player.getVideoPath());
        // The loading dialog is captured before prepare, so the wait can watch that same dialog
        // close.
        Dialog loading = ShadowDialog.getLatestDialog();
        // onPrepared is called by hand because the shadow player never prepares on its own. After
        // it, the loading closes and playback starts.
        player.getOnPreparedListener().onPrepared(null);
        waitPassing(() -> !loading.isShowing());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        TextView save = dong.findViewById(R.id.start_zhizuo_tv);
        assertEquals("保存到相册", save.getText().toString());
        save.performClick();
        // The save finishes by showing a dialog with a cancel button. Until then the latest dialog
        // has none.
        waitPassing(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button_tv) != null);
        File[] movies = new File(Environment.getExternalStorageDirectory(), "Movies").listFiles();
        // Movies holds only this save, and it is a byte copy of the server's task1.mp4.
        assertEquals(1, movies.length);
        assertArrayEquals(Files.readAllBytes(new File(server.fileDir, "task1.mp4").toPath()),
                Files.readAllBytes(movies[0].toPath()));
        // The first broadcast asks the media scanner to index the saved file by its path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(movies[0].getPath(), scan.getData().getPath());
        // Cancelling the done dialog also finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button_tv).performClick();
        assertTrue(dong.isFinishing());

        // another template, then another photo: each makes a video of its own
        File blue = PhotoPickerTest.writePhoto(photo.getParentFile(), "blue.png", Color.BLUE, 2_000_000L);
        // The second and third making get the stub's task2 and task3. They are made from a
        // different template and from a different photo.
        madeVideo(startMaking(new Intent(make).putExtra("inter_type", "0")));
        madeVideo(startMaking(new Intent(make).putExtra("image_path", blue.getPath())));
        // Each later video differs from task1's saved bytes, so the server made each one from its
        // own input.
        for (String task : new String[] {"task2.mp4", "task3.mp4"}) {
            assertFalse(Arrays.equals(Files.readAllBytes(movies[0].toPath()),
                    Files.readAllBytes(new File(server.fileDir, task).toPath())));
        }
    }

    @Test
    public void chooseNeedsLoginThenALenientTrialOrMembership() throws Exception {
        // No user is logged in here.
        ImageGifActivity gif = Robolectric.buildActivity(ImageGifActivity.class).setup().get();
        choose(gif);
        Intent login = shadowOf(gif).getNextStartedActivity();
        // Without a login, choose opens LoginActivity with type 1 and never asks the server about
        // free uses.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));
        assertTrue(server.requests("api_lvjing/get_use_num_free").isEmpty());

        PhotoPickerTest.logIn("u1");
        // the trial switched off: a non-member may choose a photo
        assertNotNull(choose(openGif(0)).findViewById(R.id.choose_button_tv));
        // the trial on with free uses left
        server.filters.grantTrial("u1", "图片做动图", 2);
        assertNotNull(choose(openGif(1)).findViewById(R.id.choose_button_tv));
        // the trial on and used up: only members
        server.filters.grantTrial("u1", "图片做动图", 0);
        gif = openGif(1);
        choose(gif).findViewById(R.id.open_vip_tv).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(gif).getNextStartedActivity().getComponent().getClassName());
        server.app.setMember("u1", "2099-01-01");
        // A fresh screen is needed to fetch the new membership and trial state.
        gif = openGif(1);
        waitFor(() -> SharePManager.getCachedVip() == 1);
        assertNotNull(choose(gif).findViewById(R.id.choose_button_tv));
        // The free-count request names the feature it asks about.
        assertEquals("图片做动图", server.requests("api_lvjing/get_use_num_free").get(0).get("use_name"));
    }

    @Test
    public void resultIsAskedForTheTaskIdTheUploadGotAndAnUnknownTaskCloses() throws Exception {
        PhotoPickerTest.logIn("u1");
        ImageDongActivity dong = startMaking();
        // The stub recorded that task1 was started with template 5.
        assertEquals("5", server.faceDriven.tasks.get("task1"));
        // the server no longer knows the task
        server.faceDriven.tasks.clear();
        passTime(16);
        // An unknown task gives the failure toast and closes the screen.
        waitPassing(() -> "制作失败，请重新制作".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dong.isFinishing());
        // The result request carries the task id that the upload's answer gave.
        assertEquals("task1", server.requests("api_lvjing/get_face_driven_result").get(0).get("taskId"));
        // The loading dialog does not stay open over the closed screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backWhileMakingAsksFirstAndANonMemberCannotSave() throws Exception {
        PhotoPickerTest.logIn("u1");
        ImageDongActivity dong = startMaking();
        // Back while making shows the exit dialog. Its cancel button keeps the screen making.
        dong.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle_tv).performClick();
        assertFalse(dong.isFinishing());
        madeVideo(dong).getOnPreparedListener().onPrepared(null);
        // u1 is not a member, so save shows the VIP dialog instead of downloading.
        dong.findViewById(R.id.start_zhizuo_tv).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        vip.findViewById(R.id.open_vip_tv).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(dong).getNextStartedActivity().getComponent().getClassName());
        // Nothing was written: the Movies folder was not even made.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Movies").exists());
        // Once the video is made, back finishes at once with no exit dialog. The VIP dialog stays
        // the latest.
        dong.onBackPressed();
        assertTrue(dong.isFinishing());
        assertSame(vip, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingBeforeTheUploadIsAnsweredOrWhileMakingAsksForNoResult() throws Exception {
        PhotoPickerTest.logIn("u1");
        // Leaving after the first second of making, while the reveal is still running.
        ActivityController<ImageDongActivity> left = making(makeIntent());
        leave(left);
        // Seventeen seconds are more than the remaining steps, so any tick left running would have
        // finished the reveal.
        passTime(17);
        // the reveal's end would have enabled saving and asked for the result
        assertFalse(left.get().findViewById(R.id.start_zhizuo_tv).isEnabled());
        assertTrue(server.requests("api_lvjing/get_face_driven_result").isEmpty());

        // the upload's answer comes after the user has left
        CompletableFuture<Void> release = new CompletableFuture<>();
        server.action("face_driven", r -> release.thenApply(v -> StubServer.ok("task9")).join());
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Errors that RxJava cannot deliver to any observer reach this global handler and are
        // collected instead of thrown.
        RxJavaPlugins.setErrorHandler(thrown::add);
        try {
            // The screen is left right after setup, while the upload is still held.
            leave(Robolectric.buildActivity(ImageDongActivity.class, makeIntent()).setup());
            release.complete(null);
            // Waits for the first collected error, or gives up after two seconds.
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> !thrown.isEmpty() || System.currentTimeMillis() > end);
            assertEquals(Collections.emptyList(), thrown);
        } finally {
            // The global handler is reset even on failure, so other tests get RxJava's default.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aSaveThatFailsSaysSoAndLeavingDuringOneIsQuiet() throws Exception {
        PhotoPickerTest.logIn("u1");
        server.app.setMember("u1", "2099-01-01");
        // the video is gone when it is saved
        server.route("api_lvjing/get_face_driven_result", r -> StubServer.ok(server.url() + "files/gone.mp4"));
        ImageDongActivity dong = startMaking();
        waitFor(() -> SharePManager.getCachedVip() == 1);
        madeVideo(dong).getOnPreparedListener().onPrepared(null);
        dong.findViewById(R.id.start_zhizuo_tv).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // A failed download shows this toast and closes the loading dialog.
        waitPassing(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());

        // the video comes only after the user has left
        CompletableFuture<Void> release = new CompletableFuture<>();
        // slow.mp4 is served only after release completes, so the save's download stays pending.
        server.route("slow.mp4", r -> release.thenApply(v -> "video").join());
        server.route("api_lvjing/get_face_driven_result", r -> StubServer.ok(server.url() + "slow.mp4"));
        ActivityController<ImageDongActivity> screen = making(makeIntent());
        madeVideo(screen.get()).getOnPreparedListener().onPrepared(null);
        screen.get().findViewById(R.id.start_zhizuo_tv).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // The screen is left while the download is held. leaveDuring must return an empty list.
        assertEquals(Collections.emptyList(), leaveDuring(screen, "downVideo", release));
        // No dialog is shown after leaving; the saving dialog is still the latest.
        assertSame(saving, ShadowDialog.getLatestDialog());
    }
}
