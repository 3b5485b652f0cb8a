/*
 * Hosts the fragment for one collected article, built from the tag and articleid extras that
 * CollectionRadioActivity puts in its intent.
 */
package com.selvivo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.selvivo.fragment.BaseFragment;
import com.selvivo.fragment.SelectionReviewFragment;

/**
 * 收藏详情
 * 
 */
public class DetailCollectActivity extends BaseActivity {
	public final static String TAG = DetailCollectActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the fragment in layout_fragment is replaced anew each time.
		enterSelectionFragment();
	}

	private void enterSelectionFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		String tag = intent.getStringExtra("tag");
		String articleid = intent.getStringExtra("articleid");
		// If either extra is missing or empty, no fragment is added.
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(articleid)) {
			Bundle bundle = new Bundle();
			bundle.putString("articleid", articleid);
			bundle.putString("tag", tag);
			BaseFragment baseFragment = BaseFragment.newSelectionFragment(tag);
			// When newSelectionFragment returns nothing for this tag, SelectionReviewFragment is
			// used instead, and it gets the same arguments.
			if (baseFragment == null) {
				baseFragment = new SelectionReviewFragment();
			}
			baseFragment.setArguments(bundle);
			fragmentManager.beginTransaction().replace(R.id.layout_fragment, baseFragment).commit();
		}
	}
}
