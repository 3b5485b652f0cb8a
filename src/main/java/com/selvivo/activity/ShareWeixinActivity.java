/*
 * Shows a WeChat share sheet and sends one article as a web page, either to a WeChat contact or to
 * Moments, through ShareSDK. onCreate reads the article fields from the launching intent and
 * decodes a logo bitmap that serves as the thumbnail when no server image is given. Tapping a
 * target builds the share parameters, checks that WeChat is installed, starts the share, hands the
 * bitmap over, records a share event and closes. Tapping the background closes without sharing.
 * The SDK callbacks post a result code to mHandler, handleMessage opens ShareDialogActivity with
 * the outcome, and onDestroy recycles the bitmap only if no share took it.
 */
package com.selvivo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selvivo.SelviVoApp;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.util.CommonUtils;
import com.selvivo.util.ToastUtils;

import java.util.HashMap;

public class ShareWeixinActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener,Handler.Callback {
	private RelativeLayout mBgIv;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private SelviVoApp mApp;

	private TextView mShareFriendsTv, mShareFriendsCircleTv;

	private String mShareImg,mArticleId,mTitle,mTag,mShareText;

	
	private int mTop;
	
	private Bitmap mBitmap;
            
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_weixin);
		
		// The handler is bound to the thread running onCreate, so the callbacks' results are
		// handled on that thread.
		mHandler = new Handler(this);
		
		ShareSDK.initSDK(this);
		
		mApp = (SelviVoApp) getApplication();

		mBgIv = (RelativeLayout) findViewById(R.id.share_weixin_bg_iv);
		mBgIv.setOnClickListener(this);

		mShareFriendsTv = (TextView) findViewById(R.id.share_weixin_friends_tv);
		mShareFriendsTv.setOnClickListener(this);

		mShareFriendsCircleTv = (TextView) findViewById(R.id.share_weixin_friends_circle_tv);
		mShareFriendsCircleTv.setOnClickListener(this);
		
		mArticleId = getIntent().getStringExtra("articleid");
		mTitle = getIntent().getStringExtra("title");
		mShareImg = getIntent().getStringExtra("shareImg");
		mTag = getIntent().getStringExtra("tag");
		mShareText = getIntent().getStringExtra("shareText");
		mTop = getIntent().getIntExtra("top", 0);
		// Decoded once as the fallback thumbnail for both targets. It is recycled in onDestroy
		// unless a share has taken it.
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo_icon);
	}
	
	/**
	 * Every close path fades the sheet out instead of using the default transition.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.share_weixin_bg_iv:
			 finish();
		     break;
		 case R.id.share_weixin_friends_tv:
			 Platform.ShareParams friendsSp = new Platform.ShareParams();
			 // With the web page type, the article link set by setUrl below is what gets shared,
			 // and no title URL is set.
			 friendsSp.setShareType(Platform.SHARE_WEBPAGE);
			 friendsSp.setTitle(mTitle);
			 friendsSp.setText(mShareText);
			 if(!TextUtils.isEmpty(mShareImg)){
				 friendsSp.setImageUrl(HttpURLUtil.getFullURL(mShareImg));
			 }else{
				 // Without a server image, the decoded logo bitmap is sent as image data rather
				 // than as a file path.
				 friendsSp.setImageData(mBitmap);
			 }
			 friendsSp.setUrl(HttpURLUtil.getShareWeixinURL() + mArticleId);
			 Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			 boolean wechatValid = wechat.isClientValid();
			 // When WeChat is missing, a hint image is shown and the sheet closes after 2000 ms.
			 // Returning before the hand-over leaves mBitmap with this screen, so onDestroy still
			 // recycles it.
			 if(!wechatValid){
					ToastUtils.showDialog(this, R.drawable.none_weixin);
					CommonUtils.delayFinish(this, 2000);
					return;
			 }
			 wechat.setPlatformActionListener(this);
			 wechat.share(friendsSp);
			 // The share goes on after this screen closes, so the bitmap now belongs to it.
			 mBitmap = null;
			 // Both WeChat targets are recorded under the same WEIXIN label.
			 addUmengShareEvent("WEIXIN",  mArticleId, mTitle, mTag, mTop);
			 finish();
			 break;
		 case R.id.share_weixin_friends_circle_tv:
			 Platform.ShareParams circleSp = new Platform.ShareParams();
			 circleSp.setShareType(Platform.SHARE_WEBPAGE);
			 circleSp.setTitle(mTitle);
			 circleSp.setText(mShareText);
			 if(!TextUtils.isEmpty(mShareImg)){
				 circleSp.setImageUrl(HttpURLUtil.getFullURL(mShareImg));
			 }else{
				 circleSp.setImageData(mBitmap);
			 }
			 circleSp.setUrl(HttpURLUtil.getShareWeixinURL() + mArticleId);
			 Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
			 boolean valid = wechatMoments.isClientValid();
			 if(!valid){
					ToastUtils.showDialog(this, R.drawable.none_weixin);
					CommonUtils.delayFinish(this, 2000);
					return;
			 }
			 wechatMoments.setPlatformActionListener(this);
			 wechatMoments.share(circleSp);
			 // Same hand-over as in the contact branch, so onDestroy will not recycle a bitmap
			 // that the Moments share is still using.
			 mBitmap = null;
			 addUmengShareEvent("WEIXIN",  mArticleId, mTitle, mTag, mTop);
			 finish();
			 break;
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hashMap) {
		// 1: 微信好友成功, 2: 朋友圈成功
		if (platform.getName().equals(Wechat.NAME)) {
            mHandler.sendEmptyMessage(1);
          } else if (platform.getName().equals(WechatMoments.NAME)) {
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
	 * Maps the posted code to a result word: 4 means failure, 1 and 2 mean success, and 3 means
	 * cancel. Any other code starts ShareDialogActivity with no msg extra. Returning false also
	 * runs the Handler's own empty handleMessage.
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
	 * Checks both for null and for showing, so result and lifecycle paths can call it without a
	 * shown dialog.
	 */
	private void dismissDialog(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A bitmap is still here only when no share ran, for example after a background tap or a
		// missing client.
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		dismissDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		dismissDialog();
	}
	
}
