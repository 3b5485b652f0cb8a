/*
 * Shows a QQ share sheet over the current screen and sends one article either to a QQ contact or
 * to QZone through ShareSDK. onCreate reads the article id, title, image path, tag, text and a top
 * value from the launching intent. Tapping a target builds the share parameters from those fields,
 * checks that the QQ client is installed, starts the share, records a share event and closes the
 * sheet at once. Later, the platform reports the outcome through the listener callbacks, which
 * post a code to mHandler, and handleMessage turns that code into a result screen. Tapping the
 * background just closes the sheet.
 */
package com.selvivo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.selvivo.SelviVoApp;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.util.CommonUtils;
import com.selvivo.util.ToastUtils;

import java.util.HashMap;

public class ShareQQActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {
	private RelativeLayout mBgIv;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private SelviVoApp mApp;

	private TextView mShareFriendsTv, mShareQZoneTv;

	private String mShareImg, mArticleId, mTitle, mTag, mShareText;
	private int mTop;
            
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_qq);
		
		// The handler is bound to the thread running onCreate, so results posted by the listener
		// callbacks are handled on that thread, where the result activity is started.
		mHandler = new Handler(this);
		
		// The SDK is initialised here, before onClick asks it for a platform.
		ShareSDK.initSDK(this);
		
		mApp = (SelviVoApp) getApplication();

		mBgIv = (RelativeLayout) findViewById(R.id.share_qq_bg_iv);
		mBgIv.setOnClickListener(this);

		mShareFriendsTv = (TextView) findViewById(R.id.share_qq_friends_tv);
		mShareFriendsTv.setOnClickListener(this);

		mShareQZoneTv = (TextView) findViewById(R.id.share_qq_qzone_tv);
		mShareQZoneTv.setOnClickListener(this);
		
		mArticleId = getIntent().getStringExtra("articleid");
		mTitle = getIntent().getStringExtra("title");
		mShareImg = getIntent().getStringExtra("shareImg");
		mTag = getIntent().getStringExtra("tag");
		mShareText = getIntent().getStringExtra("shareText");
		// Top defaults to 0 when the extra is absent and is only passed on to the share event.
		mTop = getIntent().getIntExtra("top", 0);
	}
	
	/**
	 * The background tap and both share branches close through this method, so the sheet fades out
	 * instead of using the default transition.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.share_qq_bg_iv:
			 finish();
		     break;
		 case R.id.share_qq_friends_tv:
			 Platform.ShareParams friendsSp = new Platform.ShareParams();
			 friendsSp.setTitle(mTitle);
			 // The article link is the share base URL with the article id appended. It is used
			 // both as the title link and as the page link.
			 friendsSp.setTitleUrl(HttpURLUtil.getShareWeixinURL() + mArticleId);
			 friendsSp.setText(mShareText);
			 // A non-empty server image path is expanded into a full URL. Otherwise the app's
			 // local logo file is sent, so either branch supplies a picture.
			 if(!TextUtils.isEmpty(mShareImg)){
				 friendsSp.setImageUrl(HttpURLUtil.getFullURL(mShareImg));
			 }else{
				 friendsSp.setImagePath(getApp().getLogoPath());
			 }
			 friendsSp.setUrl(HttpURLUtil.getShareWeixinURL() + mArticleId);
			 Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
			 boolean qQvalid = qqPlatform.isClientValid();
			 // Without an installed QQ client, a hint image is shown and the sheet closes after
			 // 1500 ms. Returning here skips both the share and the share event.
			 if(!qQvalid){
					ToastUtils.showDialog(this, R.drawable.none_qq);
					CommonUtils.delayFinish(this, 1500);
					return;
			 }
			 // The listener is set before share is called, so the outcome callbacks reach this
			 // activity.
			 qqPlatform.setPlatformActionListener(this);
			 qqPlatform.share(friendsSp);
			 addUmengShareEvent("QQ",  mArticleId, mTitle, mTag, mTop);
			 // The sheet closes right after the share starts, and the outcome arrives later
			 // through the callbacks.
			 finish();
			 break;
		 case R.id.share_qq_qzone_tv:
			 // QZone分享
			 Platform.ShareParams qZoneSp = new Platform.ShareParams();
			 qZoneSp.setTitle(mTitle);
			 qZoneSp.setTitleUrl(HttpURLUtil.getShareWeixinURL() + mArticleId);
			 qZoneSp.setText(mShareText);
			 if(!TextUtils.isEmpty(mShareImg)){
				 qZoneSp.setImageUrl(HttpURLUtil.getFullURL(mShareImg));
			 }else{
				 qZoneSp.setImagePath(getApp().getLogoPath());
			 }
			 // The comment and site name are left empty, and the site URL reuses the article link.
			 qZoneSp.setComment("");
			 qZoneSp.setSite("");
			 qZoneSp.setSiteUrl(HttpURLUtil.getShareWeixinURL() + mArticleId);
			 
			 Platform qZonePlatform = ShareSDK.getPlatform(QZone.NAME);
			 boolean qZoneValid = qZonePlatform.isClientValid();
			 if(!qZoneValid){
					ToastUtils.showDialog(this, R.drawable.none_qq);
					CommonUtils.delayFinish(this, 1500);
					return;
			 }
			 qZonePlatform.setPlatformActionListener(this);
			 qZonePlatform.share(qZoneSp);
			 // QZone shares are recorded under the same QQ label as contact shares.
			 addUmengShareEvent("QQ",  mArticleId, mTitle, mTag, mTop);
			 finish();
			 break;
		}
	}

	

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hashMap) {
		// 1: QQ好友成功, 2: QQ空间成功
		if (platform.getName().equals(QQ.NAME)) {
                mHandler.sendEmptyMessage(1);
          } else if (platform.getName().equals(QZone.NAME)) {
        	  mHandler.sendEmptyMessage(2);
          }
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Code 4 marks an error, and the throwable's message travels in obj.
		Message msg = new Message();
	    msg.what = 4;
	    msg.obj = throwable.getMessage();
	    mHandler.sendMessage(msg);
	    throwable.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Code 3 marks a cancelled share.
		mHandler.sendEmptyMessage(3);
	}
    
	
	/**
	 * Maps the posted code to a result word for ShareDialogActivity: 4 means failure, 1 and 2 mean
	 * success, and 3 means cancel. Any other code starts the dialog with no msg extra. Returning
	 * false lets the Handler's own handleMessage run as well, and for a plain Handler that does
	 * nothing.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		dismissDialog();
		Intent intent = new Intent(this, ShareDialogActivity.class);
		switch (msg.what) {
		case 4:
			intent.putExtra("msg", "失败");
			break;
		case 1:
		case 2:
			intent.putExtra("msg", "成功");
			break;
		case 3:
			intent.putExtra("msg", "取消");
			break;
		}
		this.startActivity(intent);
		overridePendingTransition(0, android.R.anim.fade_in);
		return false;
	}

	/**
	 * Checks both for null and for showing, so every result and lifecycle path can call it even
	 * when no dialog was shown.
	 */
	private void dismissDialog(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dismissDialog();
	}
	
}
