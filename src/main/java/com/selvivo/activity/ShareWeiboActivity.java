/*
 * Shares one article to Sina Weibo without showing a layout of its own: onCreate reads the article
 * fields from the launching intent and calls share immediately. share builds the post text, picks
 * an image, checks that the Weibo client is installed, and then either starts the share or shows a
 * toast. It finishes the activity in both cases. As on the other share screens, the listener
 * callbacks post a result code to mHandler, and handleMessage opens ShareDialogActivity with the
 * outcome.
 */
package com.selvivo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.selvivo.SelviVoApp;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.util.CommonUtils;
import com.selvivo.util.GlobalVar;
import com.selvivo.util.ToastUtils;

import java.util.HashMap;

public class ShareWeiboActivity extends BaseActivity implements PlatformActionListener,Handler.Callback {
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private SelviVoApp mApp;

	private String mShareImg,mArticleId,mTitle,mTag,mShareText;

	
	private int mTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new Handler(this);
		
		ShareSDK.initSDK(this);
		
		mApp = (SelviVoApp) getApplication();

		
		mArticleId = getIntent().getStringExtra("articleid");
		mTitle = getIntent().getStringExtra("title");
		mShareImg = getIntent().getStringExtra("shareImg");
		mTag = getIntent().getStringExtra("tag");
		// Prefixing an empty string makes mShareText non-null even when the extra is missing, so
		// the length check in share cannot dereference null.
		mShareText =  ""+getIntent().getStringExtra("shareText");
		mTop = getIntent().getIntExtra("top", 0);
		// The share starts as soon as the screen is created, with no tap needed.
		share();
	}
	
	public void finish() {
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}
	
	private void share() {
		Platform.ShareParams weiboSp = new Platform.ShareParams();
		weiboSp.setTitle(mTitle);
		weiboSp.setTitleUrl(HttpURLUtil.getShareWeixinURL() + mArticleId);
		// This suffix goes at the end of every post: a mention followed by the article link. Its
		// length sets how much share text fits.
		String subjoin = "@SampleAccount "+HttpURLUtil.getShareWeixinURL() + mArticleId;
		// 微博正文限制140字, 超出部分截断
		int length = subjoin.length();
		// For example, a 60-char suffix leaves 80. A 100-char text then becomes its first 77 chars
		// plus "...", which is 140 chars once the suffix is added.
		int len = 140 - length;
		if(mShareText.length() > len){
			mShareText = mShareText.substring(0, len - 3)+"...";
		}
		// Only the morningSong tag posts the trimmed share text. Every other tag posts the title
		// plus the suffix, so for those tags the trimming above has no effect on the post.
		if("morningSong".equals(mTag)){
			mShareText += subjoin;
			weiboSp.setText(mShareText);
		}else{
			weiboSp.setText(mTitle + subjoin);
		}
		// A drawable left in GlobalVar.shareDrawable is converted to a bitmap and sent as image
		// data. When none is set, the app's logo file is used instead.
		if(GlobalVar.shareDrawable != null){
			Bitmap bitmap = CommonUtils.drawableToBitamp(GlobalVar.shareDrawable, 0,0);
			weiboSp.setImageData(bitmap);
		}else{
			weiboSp.setImagePath(getApp().getLogoPath());
		}
		weiboSp.setComment("");
		weiboSp.setSite("");
		weiboSp.setSiteUrl(HttpURLUtil.getShareWeixinURL() + mArticleId);
		Platform weiboPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
		boolean valid = weiboPlatform.isClientValid();
		// When the client is missing, a toast is shown and the screen finishes, skipping both the
		// share and the share event.
		if(!valid){
			ToastUtils.toast(getApplicationContext(), "您没有安装新浪微博");
			finish();
		}else{
			weiboPlatform.setPlatformActionListener(this);
			weiboPlatform.share(weiboSp);
			addUmengShareEvent("WEIBO",  mArticleId, mTitle, mTag, mTop);
			finish();
		}
		
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hashMap) {
		// Only a completion from Weibo posts code 1. Completions from any other platform post
		// nothing.
		if (platform.getName().equals(SinaWeibo.NAME)) {
                mHandler.sendEmptyMessage(1);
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
		mHandler.sendEmptyMessage(3);
	}
    
	/**
	 * The codes are 4 for failure, 1 for success and 3 for cancel. Any other code starts the
	 * dialog without a msg extra, and returning false lets the Handler's own empty handleMessage
	 * run too.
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
	 * Checks both for null and for showing before dismissing, so each result and lifecycle path
	 * can call it.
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
