/*
 * Shows a swipeable set of guide pages, each a GuideView built from the same index of three
 * parallel resource arrays, with a dot indicator following the current page. Every page change
 * goes through showPage, which moves the dots and shows the enter button only on the last page.
 * That button starts MainActivity with a fade and finishes this activity.
 */
package com.selvivo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.selvivo.view.GuideView;
import com.selvivo.view.PagerPointerView;

/**
 * First-run guide (LaunchActivity opens it once): pages of GuideView with dots; the last page's
 * button opens MainActivity.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = GuideActivity.class.getSimpleName();
    /**
     * TITLES1, TITLES2 and IMAGES are read at the same position, so they must keep the same
     * length; the page count comes from IMAGES alone, so a shorter title array would throw on its
     * last page.
     */
    private static final int[] TITLES1 = {R.string.guide_title1_1, R.string.guide_title1_2, R.string.guide_title1_3};
    private static final int[] TITLES2 = {R.string.guide_title2_1, R.string.guide_title2_2, R.string.guide_title2_3};
    private static final int[] IMAGES = {R.drawable.ui_guide_1, R.drawable.ui_guide_2, R.drawable.ui_guide_3};

    private ViewPager mViewPager;
    private PagerPointerView mPagerPointerView;
    private View mEnterTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mPagerPointerView = (PagerPointerView) findViewById(R.id.guide_pager_pointer);
        mEnterTv = findViewById(R.id.guide_enter_tv);
        mEnterTv.setOnClickListener(this);

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a page matches its
                // key only when they are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built only when the pager asks for them and removed again in
                // destroyItem.
                GuideView guideView = new GuideView(GuideActivity.this);
                guideView.setImage(TITLES1[position], TITLES2[position], IMAGES[position]);
                container.addView(guideView);
                return guideView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        mPagerPointerView.setCount(IMAGES.length);
        // The listener was added after the adapter had already put page 0 on screen, so page 0's
        // dots and button state are set here by hand.
        showPage(0);
    }

    private void showPage(int position) {
        mPagerPointerView.setIndex(position);
        // With three pages, position 2 shows the button and positions 0 and 1 hide it.
        mEnterTv.setVisibility(position == IMAGES.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_enter_tv:
                startActivity(new Intent(this, MainActivity.class));
                // Called right after startActivity, so the fade applies to this switch.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // The guide is closed, so Back from MainActivity does not return to it.
                finish();
                break;
            default:
                break;
        }
    }
}
