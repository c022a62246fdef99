/*
 * Shows a screen of clickable entries and three looping videos played from raw resources. After
 * the layout inflates, onViewCreated looks up views in the host activity, sets one shared click
 * listener, then sizes and starts each video, but only when AppUtil.isDismiss returns true. isinit
 * records that this setup ran, so onResume restarts the videos only after it. Each click opens an
 * activity through toIntent, which always adds the extra "type" = 1; the VIP icon sends the user
 * to login first when no user id is cached.
 */
package com.draravex.ciyuanlj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.activity.HomeActivity;
import com.draravex.ciyuanlj.activity.ImageGifActivity;
import com.draravex.ciyuanlj.activity.LoginActivity;
import com.draravex.ciyuanlj.activity.VipActivity;
import com.draravex.ciyuanlj.actmenu.FaXingActivity;
import com.draravex.ciyuanlj.actmenu.OldExamActivity;
import com.draravex.ciyuanlj.actmenu.XiufuActivity;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.screenutil.DensityUtil;
import com.draravex.ciyuanlj.view.CustomerVideoView;

import org.apache.commons.lang.math.NumberUtils;

public class OneFrag extends Fragment {
    /**
     * Set to 1 once initView has run; onResume reads it so it never touches videos that were never
     * configured.
     */
    private int isinit = 0;
    /**
     * Host activity captured in onViewCreated; all view lookups, sizing and intents go through it.
     */
    private Activity activity;
    ImageView ivVip;
    LinearLayout faxingLay, xiufuLay;
    RelativeLayout oldLay;
    CustomerVideoView topVideoview, gifVideoview;
    CustomerVideoView faxingVideoview;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.afragment_onef, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        // Setup runs only when AppUtil.isDismiss returns true for the host; otherwise the views
        // stay null and isinit stays 0.
        if (AppUtil.isDismiss(activity)) {
            initView();
            isinit = 1;
        }
    }


    /**
     * Views are looked up through the activity rather than this fragment's own view, so the ids
     * must resolve in the activity's hierarchy by the time this runs. Listeners are attached
     * before the videos are sized and started.
     */
    private void initView() {
        ivVip = activity.findViewById(R.id.one_tovip_iv);

        faxingLay = activity.findViewById(R.id.faxing_lay);
        xiufuLay = activity.findViewById(R.id.one_xiufu_lay);
        oldLay = activity.findViewById(R.id.one_old_lay);
        topVideoview = activity.findViewById(R.id.one_topvideo_view);
        gifVideoview = activity.findViewById(R.id.one_gif_view);
        faxingVideoview = activity.findViewById(R.id.one_faxing_view);

        faxingLay.setOnClickListener(click);
        xiufuLay.setOnClickListener(click);
        gifVideoview.setOnClickListener(click);
        ivVip.setOnClickListener(click);
        oldLay.setOnClickListener(click);

        playTopVideo();
        playFaxVideo();
        playGifVideo();
    }

    /**
     * One listener serves all five clickable views and dispatches on the view id; an id not listed
     * does nothing.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.faxing_lay:
                    toIntent(FaXingActivity.class);
                    break;
                case R.id.one_xiufu_lay:
                    toIntent(XiufuActivity.class);
                    break;
                case R.id.one_tovip_iv:
                    // A null or empty cached user id counts as not logged in, so login opens
                    // instead of the VIP screen.
                    if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                        toIntent(LoginActivity.class);
                    } else {
                        toIntent(VipActivity.class);
                    }
                    break;
                case R.id.one_old_lay:
                    toIntent(OldExamActivity.class);
                    break;
                case R.id.one_gif_view:
                    toIntent(ImageGifActivity.class);
                    break;
            }
        }
    };

    /**
     * The video fills the parent's width and keeps an 840:780 height-to-width ratio; if getPXWidth
     * returns 1080, the height is 1080*840/780 = 1163 after integer division. Playback starts at
     * once, with any exception printed rather than thrown, and the completion listener starts it
     * again so it loops.
     */
    private void playTopVideo() {
        int width = DensityUtil.getPXWidth(activity);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                width * 840 / 780
        );
        topVideoview.setLayoutParams(videoParams);
        topVideoview.setVideoURI(Uri.parse("android.resource://com.draravex.ciyuanlj/" + R.raw.over_top_paster));
        topVideoview.requestFocus();
        try {
            topVideoview.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        topVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                topVideoview.start();
            }
        });
    }

    private void playGifVideo() {
        // Half the screen width less 22 dp; for a 1080 px screen where dip2px gives 66, the width
        // is 474 and the height 474*306/334 = 434.
        int width = DensityUtil.getScreenWidth(activity) / 2 - DensityUtil.dip2px(activity, 22);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                width,
                width * 306 / 334
        );
        videoParams.topMargin = DensityUtil.dip2px(activity, 15);
        gifVideoview.setLayoutParams(videoParams);
        gifVideoview.setVideoURI(Uri.parse("android.resource://com.draravex.ciyuanlj/" + R.raw.over_gif_paster));
        gifVideoview.requestFocus();
        // Unlike the top video, playback begins only once the media is prepared, and the
        // completion listener starts it again so it repeats.
        gifVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                gifVideoview.start();
            }
        });
        gifVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                gifVideoview.start();
            }
        });
    }

    private void playFaxVideo() {
        // Same width as the gif tile but almost twice as tall: for a width of 474 the height is
        // 474*644/334 = 913.
        int width = DensityUtil.getScreenWidth(activity) / 2 - DensityUtil.dip2px(activity, 22);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                width,
                width * 644 / 334
        );
        faxingVideoview.setLayoutParams(videoParams);
        faxingVideoview.setVideoURI(Uri.parse("android.resource://com.draravex.ciyuanlj/" + R.raw.over_faxis_paster));
        faxingVideoview.requestFocus();
        faxingVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                faxingVideoview.start();
            }
        });
        faxingVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                faxingVideoview.start();
            }
        });
    }

    private void skipOtherTab(String typeMenu) {
        // Only a single character that is a digit gets through: "3" calls setCurrent(3), while
        // null, "", "12" or "a" do nothing.
        if (!TextUtils.isEmpty(typeMenu) && typeMenu.length() < 2) {
            if (NumberUtils.isDigits(typeMenu)) {
                HomeActivity.is.setCurrent(Integer.parseInt(typeMenu));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the three videos on each resume once setup has run; the null checks cover views
        // the lookup did not find.
        if (isinit == 1) {
            if (topVideoview != null) {
                topVideoview.start();
            }
            if (gifVideoview != null) {
                gifVideoview.start();
            }
            if (faxingVideoview != null) {
                faxingVideoview.start();
            }
        }
    }

    /**
     * Every screen opened from here receives the int extra "type" set to 1.
     */
    private void toIntent(Class toClass) {
        Intent intent = new Intent(activity, toClass);
        intent.putExtra("type", 1);
        startActivity(intent);

    }
}
