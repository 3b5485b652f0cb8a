/*
 * Shows the user's gene preferences as floating round bubbles that can be tapped on or off, then
 * uploads the chosen ids. onCreate works out the bubble size and spacing, then initData requests
 * the current preferences. On success it records the ids already liked in mOldLikeIds and rebuilds
 * one animated bubble per GeneInfo. Each tap flips a bubble between type 1 and type 2 in the view
 * tag, in the shared GeneInfo object and in DB. The confirm button rebuilds the id string and
 * compares it with mOldLikeIds; it uploads only when they differ. A local network-enabled
 * broadcast repeats the load while hasData is still false.
 */
package com.selvivo.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.selvivo.database.DB;
import com.selvivo.fragment.BaseFragment;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.GeneInfo;
import com.selvivo.util.ScreenUtils;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.ToastUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class GeneRaidoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GeneRaidoActivity.class.getSimpleName();

    private FrameLayout mLayout;//背景图
    private ImageView mGoBackIv;//返回
    private ImageView mSetGeneStyleIv;//确定
    /**
     * Side length in pixels of each bubble's square FrameLayout.
     */
    private int mWh;//基因图标得宽高
    private int mMargin;//基因图标之间的外边距
    private int mTopHeight;//图标据顶部的顶度
    private int mYy;//Y轴方向上的偏移
    private int mXx;//X轴方向上的偏移
    private ArrayList<GeneInfo> mGeneInfoList = new ArrayList<>();
    private int mDelayTime = 500;
    /**
     * Size of one animation keyframe step; bubbles drift at most six steps from their slot.
     */
    private float mStep;//动画每一步的偏移量
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Ids not of type 2 from the last load, each followed by a comma; sendGeneLikeStyle compares
     * against it to detect a change.
     */
    private String mOldLikeIds;
    private ProgressDialog mProgressDialog;
    /**
     * Set only after a successful upload; while false, the network broadcast reloads the data.
     */
    private boolean hasData = false;
    /**
     * Keeps every started bubble animation, since each repeats forever and must be cancelled by
     * hand.
     */
    private final ArrayList<AnimatorSet> mAnimators = new ArrayList<AnimatorSet>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gene_radio_layout);

        mGoBackIv = (ImageView) findViewById(R.id.go_back_iv);//返回
        mGoBackIv.setOnClickListener(this);

        mSetGeneStyleIv = (ImageView) findViewById(R.id.gene_style_sure_iv);//确定
        mSetGeneStyleIv.setOnClickListener(this);

        mLayout = (FrameLayout) findViewById(R.id.layout);
        mWh = (int) getResources().getDimension(R.dimen.height);
        mMargin = (int) getResources().getDimension(R.dimen.margin);
        // The cast applies to the difference before the integer halving: 301px frame minus 100px
        // bubble gives 201, then 100.
        mTopHeight = (int) (getResources().getDimension(R.dimen.frame_layout_height) - getResources().getDimension(R.dimen.height)) / 2;
        mYy = (int) (Math.sin(Math.toRadians(60)) * mWh);
        // cos 60° is 0.5, so this is half of the bubble size plus five margins: mWh 100 and margin
        // 10 give 150, then 75, the horizontal shift per bubble index.
        mXx = (int) (Math.cos(Math.toRadians(60)) * (mWh + ((int) getResources().getDimension(R.dimen.margin) * 5)));
        // A 1080px-wide screen gives 1080 / 72 = 15, then 15 / 1.5 = 10 pixels per step.
        mStep = ScreenUtils.getScreenWidth(this) / 72 / 1.5F;

        initData();

        //网络变化广播
        registerMusicReceiver();
    }

    /**
     * Sends the request and returns; the bubbles are built later in onSuccess, so the layout stays
     * empty until the response arrives.
     */
    private void initData() {
        // 获取基因偏好
        Request geneStyleRequest = HttpRequestManager.getGeneStyleReslut(SettingUtil.getUid(GeneRaidoActivity.this), new OnHttpResultHandler<ArrayList<GeneInfo>>() {
            @Override
            public void onSuccess(ArrayList<GeneInfo> result) {
                // Runs before the finishing check, so the baseline for change detection is
                // recorded even if the screen is closing.
                saveOldLikeIds(result);
                if (!isFinishing()) {
                    mGeneInfoList.clear();
                    mGeneInfoList.addAll(result);
                    // A reload replaces the bubbles of the previous load.
                    cancelAnimators();
                    mLayout.removeAllViews();
                    initGeneRadioStyle(mGeneInfoList);
                    // Writes the loaded list to the database only when this count query returns a
                    // negative value.
                    if (DB.get().queryAllGeneInfo() < 0) {
                        DB.get().addGeneRadioStyle(result);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!isFinishing()) {
                    // An empty message, or the literal text "NULL", is replaced by the generic
                    // failure string.
                    message = TextUtils.isEmpty(message) || message.equals("NULL") ? getString(R.string.request_fail) : message;
                    String text = getString(R.string.http_fail, code, message);
                    ToastUtils.toast(getApplicationContext(), text, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                }
            }
        });

        addRequest(geneStyleRequest, TAG);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The 1-based index i drives placement. Odd positions sit at mTopHeight, even positions are
     * raised to mTopHeight / 2 - mMargin, and multiples of 6 are lowered to mTopHeight + mWh / 2 -
     * 3 * mMargin. leftMargin is mXx * (i - 1); with mXx 75, bubble 4 sits 225px from the left on
     * the raised row.
     */
    private void initGeneRadioStyle(ArrayList<GeneInfo> geneInfos) {
        for (int i = 1; i <= geneInfos.size(); i++) {
            final TextView view = new TextView(this);
            final GeneInfo geneInfo = geneInfos.get(i - 1);
            // The tag mirrors the type and is the state the click handler reads: 1 gives a red
            // background with large blue text, anything else gives gray with small white text.
            if (geneInfo.getType() == 1) {
                view.setTag(1);
                view.setBackgroundResource(R.drawable.red_round_shadow);
                view.setTextColor(getResources().getColor(R.color.setting_bar_blue));
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
            } else {
                view.setTag(2);
                view.setBackgroundResource(R.drawable.gray_round_shadow);
                view.setTextColor(Color.WHITE);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.width = mWh;
            layoutParams.height = mWh;

            if (i == 1) {
                view.setGravity(Gravity.CENTER);
                layoutParams.topMargin = mTopHeight;
            } else {
                if (i % 2 == 0) {//偶行
                    if (i % 6 == 0) {//第3层
                        view.setGravity(Gravity.CENTER);
                        layoutParams.leftMargin = mXx * (i - 1);
                        layoutParams.topMargin = mTopHeight + mWh / 2 - mMargin * 3;
                    } else {//第2层
                        view.setGravity(Gravity.CENTER);
                        layoutParams.leftMargin = mXx * (i - 1);
                        layoutParams.topMargin = mTopHeight / 2 - mMargin;
                    }
                } else {//奇行
                    view.setGravity(Gravity.CENTER);
                    layoutParams.leftMargin = mXx * (i - 1);
                    layoutParams.topMargin = mTopHeight;
                }
            }

            // Only type-2 bubbles drop the substring 流行 from their label; selected ones show the
            // full name.
            String geneName = geneInfo.getType() == 2 && geneInfo.getGeneName().contains("流行") ? geneInfo.getGeneName().replace("流行", "") : geneInfo.getGeneName();
            view.setText(geneName);

            setAnimator(view, geneInfo);

            // The fixed-size wrapper holds the position, while the text view is centred inside it,
            // so the animation's translation moves the bubble around its slot.
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams childLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            childLayoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(view, childLayoutParams);
            mLayout.addView(frameLayout);
        }
    }

    /**
     * 设置动画
     *
     * @param view
     * @param geneInfo
     */
    private void setAnimator(final TextView view, final GeneInfo geneInfo) {
        // With a linear interpolator the 13 keyframes are evenly spaced, 750 ms apart over 9000
        // ms. The bubble goes right six steps and back.
        ObjectAnimator obX = ObjectAnimator.ofFloat(view, "translationX", 0, mStep, mStep * 2, mStep * 3, mStep * 4, mStep * 5, mStep * 6, mStep * 5, mStep * 4, mStep * 3, mStep * 2, mStep, 0);
        // The 23 Y keyframes are about 409 ms apart, going up six steps, down to five below, then
        // back to 0. X and Y thus run out of step but both end at the origin each 9 s, so RESTART
        // does not jump.
        ObjectAnimator obY = ObjectAnimator.ofFloat(view, "translationY", 0, -mStep, -mStep * 2, -mStep * 3, -mStep * 4, -mStep * 5, -mStep * 6, -mStep * 5, -mStep * 4, -mStep * 3, -mStep * 2, -mStep, 0, mStep, mStep * 2, mStep * 3, mStep * 4, mStep * 5, mStep * 4, mStep * 3, mStep * 2, mStep, 0);
        obX.setInterpolator(new LinearInterpolator());
        obX.setRepeatMode(ObjectAnimator.RESTART);
        obX.setRepeatCount(ObjectAnimator.INFINITE);

        obY.setInterpolator(new LinearInterpolator());
        obY.setRepeatMode(ObjectAnimator.RESTART);
        obY.setRepeatCount(ObjectAnimator.INFINITE);

        obX.setDuration(9000);
        obY.setDuration(9000);

        // A separate one-second pulse shrinks the bubble to 95% and back, repeating forever
        // alongside the drift.
        ObjectAnimator oaX = ObjectAnimator.ofFloat(view, "scaleX", 1, 0.95f, 1);
        ObjectAnimator oaY = ObjectAnimator.ofFloat(view, "scaleY", 1, 0.95f, 1);

        oaX.setRepeatCount(ObjectAnimator.INFINITE);
        oaX.setDuration(1000);
        oaY.setRepeatCount(ObjectAnimator.INFINITE);
        oaY.setDuration(1000);

        AnimatorSet aSet = new AnimatorSet();
        aSet.playTogether(obX, obY, oaX, oaY);//播放动画
        aSet.start();
        mAnimators.add(aSet);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is always the Integer 1 or 2, set when the bubble was built or by an
                // earlier click.
                int type = (int) view.getTag();//1 原图=红字 2 缩小变淡

                if (type == 1) {
                    view.setTag(2);
                    view.setBackgroundResource(R.drawable.gray_round_shadow);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
                    String geneName = geneInfo.getGeneName().contains("流行") ? geneInfo.getGeneName().replace("流行", "") : geneInfo.getGeneName();
                    view.setText(geneName);
                    view.setTextColor(Color.WHITE);
                    // geneInfo is the same object held in mGeneInfoList, so sendGeneLikeStyle sees
                    // this change without a reload.
                    geneInfo.setType(2);
                    DB.get().updateGeneRadioStyleType(geneInfo.getGeneId(), 2);
                } else {
                    view.setTag(1);
                    view.setBackgroundResource(R.drawable.red_round_shadow);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
                    view.setText(geneInfo.getGeneName());
                    view.setTextColor(getResources().getColor(R.color.setting_bar_blue));
                    geneInfo.setType(1);
                    DB.get().updateGeneRadioStyleType(geneInfo.getGeneId(), 1);
                }
            }
        });
    }

    @Override
    public void finish() {
        // The progress dialog is closed before the activity goes away; the exit uses a slide-down
        // animation.
        dismissDialog();
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    /** Stops the bubbles' endless animations. */
    private void cancelAnimators() {
        for (AnimatorSet set : mAnimators) {
            set.cancel();
        }
        mAnimators.clear();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the infinite bubble animations and unregisters the receiver added in onCreate, so
        // neither outlives the activity.
        cancelAnimators();

        if (mLayout != null) {
            mLayout.removeAllViews();
            mLayout.clearAnimation();
        }

        mGeneInfoList.clear();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_back_iv) {//返回
            finish();
        } else if (v.getId() == R.id.gene_style_sure_iv) {//确定
            sendGeneLikeStyle();
        }
    }

    /**
     * Builds the ids of entries not of type 2 in list order, each followed by a comma: ids 5, 7, 9
     * with types 1, 2, 1 give "5,9,".
     */
    public void saveOldLikeIds(ArrayList<GeneInfo> result) {
        StringBuffer newSb = new StringBuffer();
        for (int i = 0, size = result.size(); i < size; i++) {
            GeneInfo geneInfo = result.get(i);
            if (geneInfo.getType() == 2) continue;
            newSb.append(geneInfo.getGeneId());
            newSb.append(",");
        }

        mOldLikeIds = newSb.toString();
    }

    /**
     * Uses the same format and order as saveOldLikeIds, so a plain string comparison tells whether
     * the selection changed.
     */
    public void sendGeneLikeStyle() {
        StringBuffer newSb = new StringBuffer();
        for (int i = 0, size = mGeneInfoList.size(); i < size; i++) {
            GeneInfo geneInfo = mGeneInfoList.get(i);
            if (geneInfo.getType() == 2) continue;
            newSb.append(geneInfo.getGeneId());
            newSb.append(",");
        }

        String newLikeIds = newSb.toString();

        // An empty string means no bubble is selected; the user stays on the screen.
        if (TextUtils.isEmpty(newLikeIds)) {
            ToastUtils.toast(getApplicationContext(), "请您至少选择一个基因");
            return;
        }

        if (mOldLikeIds.equals(newLikeIds)) {
            finish();
            return;
        }

        // Drops the trailing comma before upload: "5,9," becomes "5,9".
        String likeIds = newLikeIds.substring(0, newLikeIds.lastIndexOf(","));

        Request request = HttpRequestManager.uploadGeneStyle(SettingUtil.getUid(GeneRaidoActivity.this), likeIds, new OnHttpResultHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Set before the finishing check, so later network broadcasts no longer trigger a
                // reload.
                hasData = true;
                if (!isFinishing()) {
                    ToastUtils.toast(getApplicationContext(), "更改基因成功");

                    getApp().setmLoadGeneSong(true);
                    getApp().getSongListRequest();//获取基因歌曲
                    getApp().updateGeneStyleType(mGeneInfoList);
                    finish();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!isFinishing()) {
                    // On upload failure the stored gene info is deleted and the screen closes.
                    DB.get().deleteAllGeneInfo();
                    ToastUtils.toast(getApplicationContext(), "更改基因失败");
                    getApp().setmLoadGeneSong(false);
                    finish();
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {

                }
            }
        });

        // The dialog can be cancelled by the user, which cancels the pending upload; otherwise
        // finish dismisses it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
            }
        });

        addRequest(request, TAG);
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void registerMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BaseFragment.ACTION_NETWORK_ENABLE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads preferences when the network returns, but only until an upload has
            // succeeded.
            if (BaseFragment.ACTION_NETWORK_ENABLE.equals(intent.getAction())) {
                if (!hasData) {
                    initData();
                }
            }
        }
    };
}
