/*
 * Splash screen that shows either a previously downloaded launch image or the bundled default
 * animation. After DELAY ms it zooms and fades the default view, then opens the guide on first
 * start or the main screen otherwise. In parallel it fetches launch-page metadata. When that tag
 * differs from the cached "pageTag", it saves the new tag and downloads the image in the
 * background under the same file name, so it shows on the next launch.
 */
package com.selvivo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.LaunchPage;
import com.selvivo.util.CacheUtils;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.StorageUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;

public class LaunchActivity extends BaseActivity {
    public  String TAG = LaunchActivity.class.getSimpleName();
    private static final int MESSAGE_START_ACTIVITY = 0;
    /**
     * Milliseconds the splash stays up before the exit animation starts.
     */
    private static final int DELAY = 2000;
    private ImageView mLaunchIv;
    private ImageView mDefaultLaunchIv;
    /**
     * parentPath and fileName are joined by plain concatenation, so the directory string must end
     * with a separator.
     */
    static String fileName = "lanuch.jpg";
    static String parentPath = StorageUtil.getLanuchImageDir();

    /**
     * Any message starts the exit: a 200 ms zoom to 1.2×, then a 100 ms fade and navigation once
     * the zoom ends.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getApp().setmInited(true);
            ObjectAnimator obX = ObjectAnimator.ofFloat(mDefaultLaunchIv, "scaleX", 1.2f);
            ObjectAnimator obY = ObjectAnimator.ofFloat(mDefaultLaunchIv, "scaleY", 1.2f);
            obX.setDuration(200);
            obY.setDuration(200);
            AnimatorSet aSet = new AnimatorSet();
            aSet.playTogether(obX, obY);
            aSet.start();
            aSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ObjectAnimator obAlpha = ObjectAnimator.ofFloat(mDefaultLaunchIv, "alpha", 1f, 0f);
                    obAlpha.setDuration(100);
                    obAlpha.start();

                    Intent intent;
                    // The first-start flag is cleared before navigating, so the guide shows only
                    // once.
                    if (SettingUtil.isFirstStart(LaunchActivity.this)) {
                        SettingUtil.setFirstStart(LaunchActivity.this, false);
                        intent = new Intent(LaunchActivity.this, GuideActivity.class);
                    } else {
                        intent = new Intent(LaunchActivity.this, MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Posted first; it is delivered only after onCreate returns, so the views are looked up in
        // time.
        mHandler.sendEmptyMessageDelayed(MESSAGE_START_ACTIVITY, DELAY);

        mLaunchIv = (ImageView) findViewById(R.id.launch_iv);
        mDefaultLaunchIv = (ImageView) findViewById(R.id.default_launch_iv);


        File imgFile = new File(parentPath+ fileName);

        // The presence of the downloaded file decides which of the two image views is shown.
        if (imgFile.exists()) {
            mLaunchIv.setVisibility(View.VISIBLE);
            mDefaultLaunchIv.setVisibility(View.GONE);
            Glide.with(this).load(imgFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.launch_gif).into(mLaunchIv);
        } else {
            mDefaultLaunchIv.setVisibility(View.VISIBLE);
            mLaunchIv.setVisibility(View.GONE);
            Glide.with(this).load(R.drawable.launch_gif).into(mDefaultLaunchIv);
        }

        //请求更新闪屏页
        downLoadRequest();
    }

    private void downLoadRequest() {
        Request request = HttpRequestManager.getLanchPage(new OnHttpResultHandler<LaunchPage>() {
            @Override
            public void onSuccess(LaunchPage result) {
                if (result != null) {
                    String pageTag = CacheUtils.getString("pageTag");
                    // A missing cached tag never equals the server tag, so the first successful
                    // response always triggers a download. The new tag is saved before the image
                    // arrives.
                    if (!result.getPageTag().equals(pageTag)) {
                        CacheUtils.putString("pageTag", result.getPageTag());
                        startDownloadImage(result.getImageUrl());
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.d("---", "" + message);
            }

            @Override
            public void onFinish() {
            }
        });
        addRequest(request, TAG);
    }

    public static void startDownloadImage(final String imageUrl) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Waits three seconds on its own thread before downloading; this launch has
                // already chosen its image, so the new file is used next time.
                SystemClock.sleep(3000);
                CacheUtils.downloadImage(imageUrl, parentPath, fileName);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed message so navigation cannot fire after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mLaunchIv.clearAnimation();
    }
}
