/*
 * Shows a confirm/cancel screen that pauses music whenever it resumes. Confirm resumes playback,
 * turns on the app's GPRS-play flag and returns KEEP_PLAY; cancel keeps playback paused and
 * returns STOP_PLAY. Finishing always clears MainActivity.runing and fades the screen out.
 */
package com.selvivo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

public class NetListenrDialogActivity extends BaseActivity implements View.OnClickListener{
	public static final int KEEP_PLAY = 100;
	public static final int STOP_PLAY = 101;
	
	private TextView confirmTv,cancleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_no_wifi_dialog);
		confirmTv = (TextView) findViewById(R.id.confirm_tv);
		cancleTv = (TextView) findViewById(R.id.cancle_tv);
		
		confirmTv.setOnClickListener(this);
		cancleTv.setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pausing here means playback stays stopped for as long as the screen is visible,
		// whichever button ends it.
		getApp().getMusicController().pause();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The flag is cleared on every exit path, including back presses that finish the activity.
		MainActivity.runing = false;
		overridePendingTransition(0, android.R.anim.fade_out);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_tv:
			setResult(KEEP_PLAY);
			getApp().getMusicController().play();
			getApp().setUseGprsPlay(true);
			finish();
			break;
		case R.id.cancle_tv:
			setResult(STOP_PLAY);
			getApp().getMusicController().pause();
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected boolean onBackPressed(FragmentManager fm) {
		getApp().getMusicController().pause();
		// Back pauses the music like cancel, but sets no result code.
		return super.onBackPressed(fm);
	}
}
