/*
 * Extends a load-more list with a header that fades and slides while the list scrolls up, and
 * stretches and scales while the user drags down at the top. addHeaderView wraps the given view in
 * a transparent LinearLayout whose rest height comes from setHeaderHeigth, so that height must be
 * set first. onScroll records whether the first row sits exactly at the top. onTouchEvent uses
 * that flag to resize the wrapper during a drag, restores it on up or cancel, and notifies an
 * optional OnPullListener.
 */
package com.selvivo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.selvivo.util.ScreenUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * 自定义的listview，添加下拉放大效果
 **/
public class MyListView extends LoadMoreListView implements
		AbsListView.OnScrollListener {

	/**
	 * Rest height of the wrapper and the divisor for both the fade ratio and the stretch ratio.
	 */
	private float headerViewHeight;// headerview的高度
	private View headerView;//作用在headerView上面的动画
	private boolean isTop = false;// 滑动条是否在最顶部
	private boolean isActionUp = false;
	private boolean isPullDownStart = false;
	float downY = 0;
	private float top;// 滚动的top
	OnPullListener onPullListener;// 下拉监听
	private Context context;
	public LinearLayout linearLayout;
	private int firstVisibleItem;
	private int scrollState;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 方法设置高度
	 * 
	 * @param height 图片高度
	 */
	public void setHeaderHeigth(int height) {
		this.headerViewHeight = height;
	}

	
	/**
	 * 隐藏或重新显示HeaderView
	 * @param hide
	 */
	public void setHeaderViewHide(boolean hide){
		if(hide){
			removeHeaderView(linearLayout);
		}else{
			// Removing first keeps the wrapper from being added twice, and calling super skips the
			// wrapping that this class's override would apply again.
			removeHeaderView(linearLayout);
			super.addHeaderView(linearLayout);
		}
	}
	
	/**
	 * 方法为listview添加headerview
	 * 
	 * @param headerView
	 */
	@Override
	public void addHeaderView(View headerView) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.height=(int) headerViewHeight;
		linearLayout=new LinearLayout(context);
		//设置MyListView背景透明,否则变大后会将全部的MyListView覆盖
		linearLayout.setBackgroundColor(Color.TRANSPARENT);
		linearLayout.addView(headerView,layoutParams);
		this.headerView=headerView;
		super.addHeaderView(linearLayout);
	}

	/**
	 * @param onPullListener
	 *            监听方法
	 */
	public void setOnPullListener(OnPullListener onPullListener) {
		this.onPullListener = onPullListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.firstVisibleItem = firstVisibleItem;
		// While the first row is visible, the header moves down by half the scrolled distance and
		// fades; with headerViewHeight 400 and top -200, offset is 0.5, translation 100 and alpha
		// 0.5.
		if (getChildAt(0) != null && firstVisibleItem == 0) {
			//获取到listview第一个childView的top负方向的距离
			top = getChildAt(0).getTop();
			//小于等于headerViewHeight
			if (Math.abs(top) <= headerViewHeight) {
				float offset = Math.abs(top) / headerViewHeight;
				ViewHelper.setTranslationY(headerView, headerViewHeight*offset*0.5f);
				ViewHelper.setAlpha(headerView, 1 - offset);
			}
			// Touch handling stretches the header only while this flag shows the list resting
			// exactly at its start.
			if (top == 0) {
				isTop = true;
			} else {
				isTop = false;
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			downY = 0;
			isActionUp = true;
			if (isTop) {
				ViewGroup.LayoutParams lps = linearLayout
						.getLayoutParams();
				lps.height = (int) headerViewHeight;
				ViewHelper.setScaleX(linearLayout, 1f);
				ViewHelper.setScaleY(linearLayout, 1f);
				linearLayout.setLayoutParams(lps);
			}
			if (onPullListener != null && isPullDownStart) {
				onPullListener.pullDownEnd();
				isPullDownStart = false;
			}

		
			break;
		case MotionEvent.ACTION_MOVE:
			isActionUp = false;
			// A downY of 0 means no drag origin yet; it is taken from the first move and cleared
			// again on up and cancel.
			if (downY == 0) {
				downY = event.getY();
			}

			float moveY = event.getY();
			float pullheigth = moveY - downY;
			// Past a 100 dp pull at the top, pullDownStart fires on every further move, while
			// isPullDownStart makes pullDownEnd fire only once on release.
			if (pullheigth > ScreenUtils.dip2px(context, 100) && isTop
					&& onPullListener != null) {
				onPullListener.pullDownStart();
				isPullDownStart = true;
			}

			// Height grows by 0.3 of the pull and scale by 0.6 of pull over header height; a 200
			// px pull on a 400 px header gives height 460 and scale 1.3, and setSelection(0) keeps
			// the list pinned at the top.
			if (isTop && pullheigth > 0) {
				float proportion = pullheigth / headerViewHeight;
				ViewGroup.LayoutParams lps = linearLayout
						.getLayoutParams();
				lps.height = (int) (headerViewHeight + pullheigth * 0.3);
				ViewHelper.setScaleX(linearLayout, 1f+0.3f *
						 proportion*2);
				ViewHelper.setScaleY(linearLayout, 1f+0.3f *
						 proportion*2);
				linearLayout.setLayoutParams(lps);
				// 设置selection
				setSelection(0);
			}
			break;
		// Cancel restores the header the same way up does, so an intercepted gesture does not
		// leave it stretched.
		case MotionEvent.ACTION_CANCEL:
			downY = 0;
			isActionUp = true;
			if (isTop) {
				ViewGroup.LayoutParams lps = linearLayout
						.getLayoutParams();
				lps.height = (int) headerViewHeight;
				ViewHelper.setScaleX(linearLayout, 1f);
				ViewHelper.setScaleY(linearLayout, 1f);
				linearLayout.setLayoutParams(lps);
			}
			if (onPullListener != null && isPullDownStart) {
				onPullListener.pullDownEnd();
				isPullDownStart = false;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public interface OnPullListener {
		void pullDownStart();

		void pullDownEnd();
	}

}
