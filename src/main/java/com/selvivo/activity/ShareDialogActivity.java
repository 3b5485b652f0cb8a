/*
 * Shows a share result image picked by the "msg" extra, then closes itself with a fade after 1000
 * ms.
 */
package com.selvivo.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.selvivo.util.CommonUtils;

public class ShareDialogActivity extends BaseActivity{

	private ImageView dialogIv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_dialog);
		dialogIv = (ImageView)findViewById(R.id.dialog_iv);
		String msg = getIntent().getStringExtra("msg");
		// A value other than the three cases leaves the image set by the layout.
		switch(msg){
			case "成功":
				dialogIv.setImageResource(R.drawable.share_success);
				break;
			case "取消":
				dialogIv.setImageResource(R.drawable.share_canle);
				break;
			case "失败":
				dialogIv.setImageResource(R.drawable.share_fail);
				break;
		}
		
		CommonUtils.delayFinish(this, 1000);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
