/*
 * Shows a "not logged in" dialog over the cached background bitmap, or over a default icon if
 * there is none. Tapping either the background or the confirm text opens LoginRegisterActivity and
 * closes this dialog.
 */
package com.selvivo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivo.SelviVoApp;

/**
 * 未登录提示对话框
 */
public class UnLoginTipActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mUnloginBgIv;
	private TextView mSureTv;
	
	private SelviVoApp mApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlogin);
		
		mApp = (SelviVoApp) this.getApplication();
		mUnloginBgIv = (ImageView)findViewById(R.id.unlogin_bg_iv);
		mUnloginBgIv.setOnClickListener(this);
		mSureTv = (TextView) findViewById(R.id.unlogin_sure_tv);
		mSureTv.setOnClickListener(this);
		onSmoothBitmapCompleted(mApp.getmCacheRaidoBg());
	}
	
	private void onSmoothBitmapCompleted(Bitmap bitmap) {
		if(bitmap != null){
			mUnloginBgIv.setImageBitmap(bitmap);
		}else{
			mUnloginBgIv.setImageResource(R.drawable.default_singer_icon);
		}
	}
	
	@Override
	public void finish() {   //finish方法回掉，执行fade_out。
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids fall through to the same branch, so the whole dialog acts as one button.
		case R.id.unlogin_bg_iv:	//去登录页，关闭当前页
		case R.id.unlogin_sure_tv:
			Intent intent = new Intent(UnLoginTipActivity.this,LoginRegisterActivity.class);
			startActivity(intent);
			finish();
			// This comes after finish(), which has already asked for a fade-out, so this pair is
			// the last transition requested and lets the login page slide up.
			overridePendingTransition(R.anim.slide_in_up, 0);
			break;
		}
	}
}
