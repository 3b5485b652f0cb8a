/*
 * Shows a dialog over the cached background bitmap in which the user can tick a "not show" option
 * and confirm. The tick state lives in the underline view's tag and flips between UNDERLINE_NORMAL
 * and UNDERLINE_SELECTED on each tap of the not-show text. Confirming while it is selected stores
 * the flag through SettingUtil.setShowTip, then returns RESULT_OK. Tapping the background closes
 * without calling setResult. Every close goes through finish(), which fades out.
 */
package com.selvivo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivo.SelviVoApp;
import com.selvivo.player.MusicController;
import com.selvivo.util.SettingUtil;

/**
 * 心形按钮对话框
 */
public class UnLikeSettingActivity extends BaseActivity implements View.OnClickListener {
	
	private MusicController mMusicController;
	private ImageView mUnlikeBgIv;
	private TextView mUnderlineTv;
	private TextView mNotShowTv,mSureTv;
	private RelativeLayout mRootView;
	private int mWidth;
	public static final int UNDERLINE_NORMAL = 1;		//未选中
	public static final int UNDERLINE_SELECTED = 2;	//选中
	private SelviVoApp mApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlike_setting);
		
		mApp = (SelviVoApp) this.getApplication();
		mMusicController = mApp.getMusicController();
		
		mUnlikeBgIv = (ImageView)findViewById(R.id.unlike_bg_iv);
		mUnlikeBgIv.setOnClickListener(this);
		mUnderlineTv = (TextView)findViewById(R.id.underline_tv);
		// The tag must hold an Integer before the first click, because onClick casts it
		// unconditionally.
		mUnderlineTv.setTag(UNDERLINE_NORMAL);
		mNotShowTv = (TextView)findViewById(R.id.not_show_tv);
		// The text's width is only known after layout, so it is read just before the first draw
		// and copied to the underline so both are the same width.
		mNotShowTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mWidth = mNotShowTv.getWidth();
				ViewGroup.LayoutParams lineLp = mUnderlineTv.getLayoutParams();
				lineLp.width = mWidth;
				mUnderlineTv.setLayoutParams(lineLp);
				// Removing the listener makes this run once; returning false skips this frame, so
				// the next frame draws with the new width.
				mNotShowTv.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		mNotShowTv.setOnClickListener(this);
		mSureTv = (TextView)findViewById(R.id.unlike_sure_tv);
		mSureTv.setOnClickListener(this);
		// Falls back to the default icon when the application has no cached background.
		onSmoothBitmapCompleted(mApp.getmCacheRaidoBg());
	}
	
	private void onSmoothBitmapCompleted(Bitmap bitmap) {
		if(bitmap != null){
			mUnlikeBgIv.setImageBitmap(bitmap);
		}else{
			mUnlikeBgIv.setImageResource(R.drawable.default_singer_icon);
		}
	}
	
	@Override
	public void finish() {   //finish方法回掉，执行fade_out。
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch, so each branch sees the state from before this tap.
		int underlineTag = (Integer)mUnderlineTv.getTag();
		switch (v.getId()) {
		case R.id.unlike_bg_iv:				//关闭
			finish();
			break;
		case R.id.not_show_tv:				//复选框
			if(underlineTag == UNDERLINE_NORMAL){
				mUnderlineTv.setBackgroundColor(getResources().getColor(R.color.underline_selected_color));
				mUnderlineTv.setTag(UNDERLINE_SELECTED);
			}else{
				mUnderlineTv.setBackgroundColor(getResources().getColor(R.color.cache_text_black));
				mUnderlineTv.setTag(UNDERLINE_NORMAL);
			}
			break;
		case R.id.unlike_sure_tv:						//确定
			if(underlineTag == UNDERLINE_SELECTED){
				SettingUtil.setShowTip(this, true);
			}
			setResult(RESULT_OK);
			finish();
			break;
		}	
	}
}
