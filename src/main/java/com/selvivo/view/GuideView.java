/*
 * Inflates a guide page layout into this RelativeLayout, and setImage fills its two titles and
 * content image from resource IDs. The image spans the screen width and keeps its aspect ratio.
 * When the second title ends in one specific marker character, that character is shown smaller
 * than the rest.
 */
package com.selvivo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivo.activity.R;
import com.selvivo.util.ScreenUtils;

public class GuideView extends RelativeLayout {

	private TextView imageTitle1;
	private TextView imageTitle2;
	private ImageView imageContent;

	public GuideView(Context context) {
		super(context);
		init(context);
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors call this, so the three child views are found before setImage can run.
	 */
	private void init(Context context) {
		// 调用LayoutInflate的from方法获取LayoutInflate对象
		LayoutInflater.from(context).inflate(R.layout.layout_guide, this);
		imageTitle1 = (TextView) findViewById(R.id.image_title1);
		imageTitle2 = (TextView) findViewById(R.id.image_title2);
		imageContent = (ImageView) findViewById(R.id.image_content);
	}

	public void setImage(int image_title1, int image_title2, int image_content) {
		// 设置第一个标题部分的值
		imageTitle1.setText(image_title1);
		// 设置第二个标题的值
		imageTitle2.setText(image_title2);
		// 按屏幕宽度等比计算图片高度
		Drawable contentDrawable = getResources().getDrawable(image_content);
		int width = ScreenUtils.getScreenWidth(getContext());
		// Scales the drawable's minimum height by screen width over its minimum width; a 540x300
		// drawable on a 1080-pixel-wide screen gives 1080 / 540 * 300 = 600.
		int height = (int) ((float) width / contentDrawable.getMinimumWidth() * contentDrawable.getMinimumHeight());
		// 设置图片布局
		imageContent.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height));
		// 设置图片的值
		imageContent.setImageDrawable(contentDrawable);

		String contentStr = getResources().getString(image_title2);
		// Reads the last character of the second title, so that string resource must be non-empty.
		char endText = contentStr.charAt(contentStr.length() - 1);
		if("汓".equals(""+endText)){
			Spannable wordtoSpan = new SpannableString(contentStr);
			int size14 = (int) getResources().getDimension(R.dimen.text_size_14);
			int size11 = (int) getResources().getDimension(R.dimen.text_size_11);
			// Every character but the last gets the 14 size and the last gets the 11 size; this
			// spanned text replaces the plain text set earlier.
			wordtoSpan.setSpan(new AbsoluteSizeSpan(size14), 0, contentStr.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
			wordtoSpan.setSpan(new AbsoluteSizeSpan(size11), contentStr.length()-1, contentStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
			// 设置第二个标题
			imageTitle2.setText(wordtoSpan);  
		}
		
	}

}
