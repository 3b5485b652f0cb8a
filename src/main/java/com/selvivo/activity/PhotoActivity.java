/*
 * Shows a list of image paths in a horizontal pager, one full-screen ImageView per path loaded
 * through Glide from its full URL, with an "n/total" counter above. The list is copied from
 * GlobalVar once in onCreate; an empty list falls back to the clicked image alone, and with
 * nothing at all the activity closes before any layout is set. Each call to finish, including the
 * one a tap on an image makes, ends with a fade.
 */
package com.selvivo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.util.GlobalVar;

import java.util.ArrayList;

/**
 * Full-screen viewer of an article's images (BaseFragment.openImage): GlobalVar.imageUrlList,
 * starting at the tapped GlobalVar.clickImage. A tap closes it.
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = PhotoActivity.class.getSimpleName();
    private final ArrayList<String> mImageList = new ArrayList<>();
    private TextView mIndexTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy: a fragment leaving its activity clears the global list.
        mImageList.addAll(GlobalVar.imageUrlList);
        // When the global list is empty but a single image was clicked, the viewer shows just that
        // image.
        if (mImageList.isEmpty() && !TextUtils.isEmpty(GlobalVar.clickImage)) {
            mImageList.add(GlobalVar.clickImage);
        }
        if (mImageList.isEmpty()) {
            // Returns before setContentView, so mIndexTv is never set and no page is built; the
            // overridden finish still fades.
            finish();
            return;
        }
        setContentView(R.layout.activity_photo);
        mIndexTv = (TextView) findViewById(R.id.photo_index_tv);
        ViewPager viewPager = (ViewPager) findViewById(R.id.photo_viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoActivity.this);
                // FIT_CENTER keeps the whole image in view, scaled down to the screen and centred.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(PhotoActivity.this);
                // The stored path is turned into a full URL first; the placeholder and the error
                // image are the same drawable, so a failed load looks like one still loading.
                Glide.with(PhotoActivity.this).load(Uri.parse(HttpURLUtil.getFullURL(mImageList.get(position))))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.content_default_icon)
                        .error(R.drawable.content_default_icon).into(imageView);
                // MATCH_PARENT in both directions makes each page fill the pager.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // indexOf gives -1 when the clicked image is not in the list, and max turns that into 0;
        // with [a, b, c] a click on b opens at 1 and shows "2/3", while an unknown image opens at
        // 0 and shows "1/3".
        int index = Math.max(0, mImageList.indexOf(GlobalVar.clickImage));
        // false jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(index, false);
        // The listener is not told of a move to page 0, which is already current, so the counter
        // is set here directly as well.
        showIndex(index);
    }

    private void showIndex(int position) {
        // position counts from 0, so 1 is added to show page numbers from 1.
        mIndexTv.setText((position + 1) + "/" + mImageList.size());
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade is used for the closing of this activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
