/*
 * Shows the settings screen: it links to the liked-songs, collected-articles, feedback and
 * agreement screens, clears caches and downloaded music, logs out, and switches push messages on
 * or off. onCreate sets six views to half the screen width, and onResume sizes the bottom area,
 * refreshes the logout button and restores the push toggle. Cache clearing runs in two stages:
 * memory and WebView caches on the main thread, then the image disk cache and downloaded music in
 * a background task.
 */
package com.selvivo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.selvivo.database.DB;
import com.selvivo.http.HttpDownloader;
import com.selvivo.util.CacheUtils;
import com.selvivo.util.ScreenUtils;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.StorageUtil;
import com.selvivo.util.ToastUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mGoBackIv;

	private TextView mDeleteCahceTv;
	private TextView mSuggestionTv;
	private TextView mUserAgreementTv;
	private TextView mLoginOutTv;
	private ImageView mRadioIv;
	private ImageView mArticleIv;
	/**
	 * Set after a background clean completes; after that, later taps still show the dialog and
	 * clear the download list but skip the cache work.
	 */
	private boolean mCleanCache = false;
	private LinearLayout mTopLlt;
	private int mWidth;
	private ToggleButton mTogglePushBt;
	private RelativeLayout mBottomRlt;
	private FrameLayout articleFlt;
	private FrameLayout songFlt;
	/**
	 * CacheUtils key for the saved push choice; onResume reads it with a default of true.
	 */
	private static final String IS_OPEN_MIPUSH = "isOpenMiPush";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		mGoBackIv = (ImageView) findViewById(R.id.setting_goback_iv);
		mGoBackIv.setOnClickListener(this);

		mDeleteCahceTv = (TextView) findViewById(R.id.delete_cache_tv);
		mDeleteCahceTv.setOnClickListener(this);

		mSuggestionTv = (TextView) findViewById(R.id.suggestion_tv);
		mSuggestionTv.setOnClickListener(this);

		mUserAgreementTv = (TextView) findViewById(R.id.user_agreement_tv);
		mUserAgreementTv.setOnClickListener(this);

		mLoginOutTv = (TextView) findViewById(R.id.loginout_tv);
		mLoginOutTv.setOnClickListener(this);

		mRadioIv = (ImageView) findViewById(R.id.red_heart_radio_iv);
		mRadioIv.setOnClickListener(this);
		
		mArticleIv = (ImageView) findViewById(R.id.collect_article_iv);
		mArticleIv.setOnClickListener(this);
		
		mTogglePushBt = (ToggleButton) findViewById(R.id.toggle_push);
		
		mTopLlt = (LinearLayout) findViewById(R.id.top_llt);
		mBottomRlt = (RelativeLayout) findViewById(R.id.bottom_rlt);
		
		articleFlt = (FrameLayout) findViewById(R.id.collect_article_flt);
		songFlt = (FrameLayout) findViewById(R.id.collect_song_flt);
		initLayoutWidth();
		// setChecked in onResume fires this listener whenever the saved value differs from the
		// current state, so the push state is applied again.
		mTogglePushBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					MiPushClient.resumePush(SettingActivity.this, null);
					CacheUtils.putBoolen(getApplicationContext(), IS_OPEN_MIPUSH, true);
				}else{
					MiPushClient.pausePush(SettingActivity.this, null);
					CacheUtils.putBoolen(getApplicationContext(), IS_OPEN_MIPUSH, false);
				}
			}
		});
	}
	
	/**
	 * Params are changed in place before the first layout pass; a 1080 px wide screen gives each
	 * view 540 px.
	 */
	private void initLayoutWidth(){
		int screenWidth = ScreenUtils.getScreenWidth(this);
		ViewGroup.LayoutParams articleParam = articleFlt.getLayoutParams();
		ViewGroup.LayoutParams songParam = songFlt.getLayoutParams();
		ViewGroup.LayoutParams cacheParam = mDeleteCahceTv.getLayoutParams();
		ViewGroup.LayoutParams suggestionParam = mSuggestionTv.getLayoutParams();
		ViewGroup.LayoutParams userParam = mUserAgreementTv.getLayoutParams();
		ViewGroup.LayoutParams loginoutParam = mLoginOutTv.getLayoutParams();
		
		articleParam.width =screenWidth/2; 
		songParam.width = screenWidth/2;
		cacheParam.width = screenWidth/2;
		suggestionParam.width = screenWidth/2;
		userParam.width = screenWidth/2;
		loginoutParam.width = screenWidth/2;
	}
	
	private void initBottomImageHeigth(){
		// measure(0, 0) asks for unconstrained sizes, so the measured heights are the content
		// heights.
		mTopLlt.measure(0, 0);
		mBottomRlt.measure(0, 0);
		int topLinearLltHeight = mTopLlt.getMeasuredHeight();//获取布局的高
		int bottomRelativeLatHeight = mBottomRlt.getMeasuredHeight();
		
		int screenHeight = ScreenUtils.getScreenHeight(this);
		ViewGroup.LayoutParams layoutParam = mBottomRlt.getLayoutParams();
		// When the content is taller than the screen, a fixed dimension is used; otherwise the
		// bottom fills what is left, such as 1920 - 1200 - 72 = 648 px.
		if((topLinearLltHeight+bottomRelativeLatHeight)>screenHeight){
			layoutParam.height = (int) getResources().getDimension(R.dimen.setting_bottom_heigth) ;
		}else{
			layoutParam.height = screenHeight - topLinearLltHeight-getStatusBarHeight();
		}
	}
	
	public int getStatusBarHeight() { 
		int result = 0;
		// Reads the platform's status bar dimension, and returns 0 when that resource is not
		// found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } 
        return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initBottomImageHeigth();//初始化图片的高度
		
		// Logging out disables the button, so the logged-in branch must enable it again.
		if (!getApp().isLogined()) {
			mLoginOutTv.setClickable(false);
			mLoginOutTv
					.setTextColor(getResources()
							.getColor(R.color.setting_line_color_blue));
		} else {
			mLoginOutTv.setEnabled(true);
			mLoginOutTv.setClickable(true);
			mLoginOutTv.setTextColor(getResources().getColorStateList(
					R.color.setting_bar_blue));
		}
		
		boolean isOpen = CacheUtils.getBoolen(getApplicationContext(), IS_OPEN_MIPUSH,true);
		mTogglePushBt.setChecked(isOpen);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_goback_iv:
			finish();
			break;
		case R.id.red_heart_radio_iv:
			Intent redIntent = new Intent(getApplicationContext(),RedHeartRadioActivity.class);
			startActivity(redIntent);
			overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
			break;
		case R.id.collect_article_iv:
			Intent collectionIntent = new Intent(getApplicationContext(),CollectionRadioActivity.class);
			startActivity(collectionIntent);
			overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
			break;
		case R.id.delete_cache_tv:
			ToastUtils.showDialog(this, R.drawable.cache_clean);
			//清空下载列表
			if(CacheRadioActivity.mDownloadList !=null){
				CacheRadioActivity.mDownloadList.clear();
			}
			if (!mCleanCache) {
				// A temporary WebView exists only to clear the WebView cache, and is destroyed
				// right after.
				WebView webView = new WebView(getApp());
				webView.clearCache(true);
				webView.removeAllViews();
				webView.destroy();
					
				// Glide requires clearMemory on the main thread and clearDiskCache off it, so the
				// disk step runs in the task.
				Glide.get(getApp()).clearMemory();
					
				new CleanCacheTask().execute();
			}
			
			break;
		case R.id.suggestion_tv:
			Intent feedbackIntent = new Intent(getApplicationContext(),FeedbackActivity.class);
			startActivity(feedbackIntent);
			overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
			break;
		case R.id.user_agreement_tv:
			Intent agreementIntent = new Intent(getApplicationContext(),UserAgreementActivity.class);
			startActivity(agreementIntent);
			overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
			break;
		case R.id.loginout_tv:
			// After the app logout, pending downloads are cancelled and their unfinished database
			// records are removed.
			getApp().onLogout();
			mLoginOutTv.setEnabled(false);
			mLoginOutTv.setTextColor(getResources().getColor(
					R.color.setting_line_color_blue));
			ToastUtils.showDialog(this, R.drawable.exit_login);
			HttpDownloader.get().cancelAll();
			DB.get().deleteNotFinishDownload();
			break;
		}
	}

	private class CleanCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			Glide.get(getApp()).clearDiskCache();

			clearDownLoadMusic();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The flag is set only while the screen is still alive.
			if (!isFinishing()) {
				mCleanCache = true;
			}
		}
	}

	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_down);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void clearDownLoadMusic() {
		// Deletes the music folder's files and every download record, finished or not, then marks
		// the app as having no downloaded songs.
		StorageUtil.deleteSDCardFile(StorageUtil.getMusicDir());
		DB.get().deleteAllDownLoad();
		DB.get().deleteNotFinishDownload();
		SettingUtil.setHasSong(getApp(), false);
	}
	
}
