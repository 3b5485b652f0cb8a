/*
 * Shows a sequence of tip images over a screen, advancing one image per tap and closing after the
 * last. The tip_type extra selects the main or the radio sequence. onCreate shows the first image,
 * and mCount holds the index of the next one. Taps less than 500 ms apart are ignored.
 */
package com.selvivo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 首页提示
 */

public class TipMainActivity extends BaseActivity implements View.OnClickListener {
	private int[] mMainTipIcons = new int[] { R.drawable.main_tip_icon_2,
			R.drawable.main_tip_icon_3 };
	private int[] mRadioTipIcons = new int[] { R.drawable.radio_tip_icon_1_1,
			R.drawable.radio_tip_icon_2, R.drawable.radio_tip_icon_4 };
	private RelativeLayout mLayout;
	private ImageView mTipIv;

	private int mType; // 1:主页,2:电台,-1:都没有
	/**
	 * Starts at 1 because onCreate already shows index 0. For type 2, with three images, the first
	 * two taps show indexes 1 and 2, and the third tap finds mCount equal to 3 and finishes.
	 */
	private int mCount = 1;

	private long mCurrentTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_main);

		mLayout = (RelativeLayout) this.findViewById(R.id.tip_parent_layout);
		mTipIv = (ImageView) this.findViewById(R.id.tip_iv);
		mLayout.setOnClickListener(this);
		mTipIv.setOnClickListener(this);

		// Without the extra, the type is -1 and no image is set. Taps then change nothing but the
		// last-click time.
		mType = getIntent().getIntExtra("tip_type", -1);
		if (mType == 1) {
			mTipIv.setImageResource(mMainTipIcons[0]);
		} else if (mType == 2) {
			mTipIv.setImageResource(mRadioTipIcons[0]);
		}
	}

	@Override
	public void onClick(View v) {
		// 500ms内的重复点击忽略
		if (System.currentTimeMillis() - mCurrentTime >= 500) {
			mCurrentTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.tip_parent_layout:
			case R.id.tip_iv:
				if (mType == 1) {
					// Finishing when mCount reaches the length keeps the index inside the array.
					if (mCount == mMainTipIcons.length) {
						finish();
					} else {
						mTipIv.setImageResource(mMainTipIcons[mCount]);
						mCount++;
					}
				} else if (mType == 2) {
					if (mCount == mRadioTipIcons.length) {
						finish();
					} else {
						mTipIv.setImageResource(mRadioTipIcons[mCount]);
						mCount++;
					}
				}
				break;
			}
		}
	}

	public void finish() {
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onBackPressed(FragmentManager fm) {
		return true;
	}
}
