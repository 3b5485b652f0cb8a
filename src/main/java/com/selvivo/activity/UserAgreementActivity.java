/*
 * Shows the user agreement page, with the title and body drawn in two fonts loaded from assets.
 * The back arrow closes the page. Because finish() is overridden, both the back arrow and the
 * system back key leave with a slide to the right.
 */
package com.selvivo.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class UserAgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);
		
		ImageView mGobackIv = (ImageView) findViewById(R.id.useragreement_goback_iv);
		TextView agreementTitle = (TextView) findViewById(R.id.useragreement_title_tv); 
		TextView agreementContent = (TextView) findViewById(R.id.useragreement_content_tv);
		
		//字体 ttf文件，放在 assets文件夹中；
		Typeface titleTypeface = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Black.ttf");
		agreementTitle.setTypeface(titleTypeface);
		
		// Each call reads the font file again; the two typefaces are not shared between pages.
		Typeface contentTypeface = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Regular.ttf");
		agreementContent.setTypeface(contentTypeface);

		mGobackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
}
