/*
 * Places a top page sized to the screen minus the status bar and a radio strip's height, with the
 * radio layout below it, and moves the radio layout's top margin with vertical drags on a bound
 * view. Margins run from minus the strip height up to the top page's height. On release,
 * direction, distance and fling speed pick an edge, and ScrollTask animates there in 100px steps.
 * mIsRadioLayoutVisible, flipped only at the end of an animation, decides which drag direction is
 * accepted and whether the bound view keeps its touches.
 */
package com.selvivo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.selvivo.activity.R;
import com.selvivo.util.ScreenUtils;

public class SlidingUpLayout extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Usable height: the screen minus the status bar.
	 */
	private int screenHeight;
	
	/**
	 * Margin limits for the radio layout: mTopEdge is minus the radio height, so the layout can
	 * rise that far above the container top; mBottomEdge is set in onLayout.
	 */
	private int mTopEdge = 0;
	private int mBottomEdge = 0;
	
	private int touchSlop;
	private boolean isSliding; 
	
	/**
	 * Starts false, so the first accepted drag is downward; ScrollTask sets it from its direction.
	 */
	private boolean mIsRadioLayoutVisible;
	public static final int SNAP_VELOCITY = 200;
	private VelocityTracker mVelocityTracker;
	
	private float xDown;
	private float yDown;
	private float xMove;
	private float yMove;
	private float xUp;
	private float yUp;

	private View topLayout;
	private View mRadioLayout;
	private MarginLayoutParams mRaidolayoutParams;
	private MarginLayoutParams topLayoutParams;
	
	private View mBindView;
	
	public SlidingUpLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenHeight = ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusHeight(context);
		Resources resources = getResources();
		mTopEdge = -((int)resources.getDimension(R.dimen.radio_height));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public void setScrollEvent(View bindView) {//设置listview的touch事件
		mBindView = bindView;
		mBindView.setOnTouchListener(this);
	}
	
	public void scrollToBottomLayout() {
		new ScrollTask().execute(100);
	}
	
	public void scrollToTopLayout() {
		new ScrollTask().execute(-100);	
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			topLayout = getChildAt(0);//顶部布局
			topLayoutParams = (MarginLayoutParams) topLayout.getLayoutParams();
			// The top page takes the space above the strip: 1860 usable px and a 120px radio
			// height give 1740, which is also the strip's resting margin.
			mBottomEdge = (int) (screenHeight - getResources().getDimension(R.dimen.radio_height));
			topLayoutParams.height = mBottomEdge;
			topLayout.setLayoutParams(topLayoutParams);
			mRadioLayout = getChildAt(1);//底部布局
			mRaidolayoutParams = (MarginLayoutParams) mRadioLayout.getLayoutParams();
			mRaidolayoutParams.topMargin = mBottomEdge;
			mRadioLayout.setLayoutParams(mRaidolayoutParams);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event is tracked, with no check on the bound view's scroll position.
		createVelocityTracker(event);//滑动速度追踪
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			yMove = event.getRawY();
			int moveDistanceX = (int) (xMove - xDown);
			int distanceY = (int) (yMove - yDown);
			//当顶部不完全显示时，向下滑动
			if (!mIsRadioLayoutVisible && distanceY >= touchSlop) {
				// Downward drag while the flag is false: the margin follows the finger from 0,
				// clamped at mBottomEdge.
				isSliding = true;
				mRaidolayoutParams.topMargin = distanceY;
				if (mRaidolayoutParams.topMargin > mBottomEdge) {
					mRaidolayoutParams.topMargin = mBottomEdge;
				}
				mRadioLayout.setLayoutParams(mRaidolayoutParams);
			}
			//当顶部完全显示时，向上滑动
			if (mIsRadioLayoutVisible && -distanceY >= touchSlop) {
				// Upward drag while the flag is true: the margin is mBottomEdge plus the negative
				// distance, clamped at mTopEdge.
				isSliding = true;
				mRaidolayoutParams.topMargin =  mBottomEdge +distanceY;
				if (mRaidolayoutParams.topMargin < mTopEdge) {
					mRaidolayoutParams.topMargin = mTopEdge;
				}
				mRadioLayout.setLayoutParams(mRaidolayoutParams);
			} else if (mIsRadioLayoutVisible && mRaidolayoutParams.topMargin < mTopEdge) {
				mRaidolayoutParams.topMargin = mTopEdge;
				mRadioLayout.setLayoutParams(mRaidolayoutParams);

			}
			break;
		case MotionEvent.ACTION_UP:
			xUp = event.getRawX();
			yUp = event.getRawY();
			int upDistanceY = (int) (yUp - yDown);
			// Flipping the state needs more than half the top page's height or a fast fling, else
			// the layout returns; other directions go by the sign of the travel.
			if(isSliding){
				if (wantToShowRadioLayout()) {//底部要完全显示
					if (shouldScrollToTopLayout()) {
						scrollToTopLayout();
					} else {
						scrollToBottomLayout();
					}
				} else if (wantToHideRadioLayout()) {//顶部页面要完全显示
					if (shouldScrollToBottomLayout()) {
						scrollToBottomLayout();
					} else {
						scrollToTopLayout();
					}
				} else {//到了中间地带
					if (upDistanceY > 0) {//下拉到中间地带需要向下滑动
						scrollToBottomLayout();
					} else {
						scrollToTopLayout();
					}
				}
			}else{
				// Without a slide, a release less than touchSlop below the press while the flag is
				// false sends the layout up.
				if (upDistanceY < touchSlop && !mIsRadioLayoutVisible) {
					scrollToTopLayout();

				}
			}
			
			recycleVelocityTracker();
			break;

		default:
			break;
		}
		// With the view enabled, the event is consumed while sliding, passed to the view while the
		// flag is true, and consumed otherwise; a disabled view's events are always consumed.
		if (v.isEnabled()) {
			Log.e("111111", "11111");
			if (isSliding) {
				Log.e("22222", "2222");
				unFocusBindView();
				return true;
			} else if (mIsRadioLayoutVisible) {
				Log.e("444444", "4444444");
				return false;
			}else{
				Log.e("333333", "33333");
				return true;
			}
		}else{
			Log.e("5555555", "5555555");
		}
		return true;
	}

	
	private boolean wantToHideRadioLayout() {
		return yUp - yDown > 0 && !mIsRadioLayoutVisible;
	}
	
	private boolean wantToShowRadioLayout() {
		return yUp - yDown < 0 && mIsRadioLayoutVisible;
	}
	
	private boolean shouldScrollToTopLayout() {
		// Half the top page height (1600 gives 800px), or a vertical fling faster than 200 px/s.
		return yDown - yUp > topLayoutParams.height / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}
	
	private boolean shouldScrollToBottomLayout() {
		return yUp - yDown > topLayoutParams.height / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}
	
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}
	
	private int getScrollVelocity() {
		// Pixels per second, with the sign dropped.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		return Math.abs(velocity);
	}
	
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}
	
	public void unFocusBindView() {
		if (mBindView != null) {
			mBindView.setPressed(false);//按下状态，用于触摸模式下。true：被点击，false：释放。
			mBindView.setFocusable(false);//可编辑，在键盘输入模式下。
			mBindView.setFocusableInTouchMode(false);//触摸模式下是否可编辑
		}
	}
	
	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps the margin by the given speed every 10ms, publishing each value to the UI thread and
	 * applying the clamped edge in onPostExecute. From 1740 upward with mTopEdge -120, margins
	 * 1640 down to -60 are published, then -160 clamps to -120.
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... speed) {
			int topMargin = mRaidolayoutParams.topMargin;//bottomLayout的top position
			while (true) {
				topMargin = topMargin + speed[0];
				if (topMargin < mTopEdge) {
					topMargin = mTopEdge;
					break;
				}else if (topMargin > mBottomEdge) {//到底部
					topMargin = mBottomEdge;
					break;
				}
				
				publishProgress(topMargin);//publishProgress触发onProgressUpdate对UI进行操作
				sleep(10);
			}
		
			// Scrolling down leaves the radio layout at mBottomEdge with the top page fully shown,
			// where an upward drag starts; scrolling up clears it. Either direction clears sliding.
			mIsRadioLayoutVisible = speed[0] > 0;
			isSliding = false;
			return topMargin;
		}
		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			mRaidolayoutParams.topMargin = topMargin[0];
			mRadioLayout.setLayoutParams(mRaidolayoutParams);
			unFocusBindView();
			invalidate();
		}
		@Override
		protected void onPostExecute(Integer topMargin) {
			// The clamped edge is never published, so it is applied here.
			mRaidolayoutParams.topMargin = topMargin;
			mRadioLayout.setLayoutParams(mRaidolayoutParams);
		}	
	}
	
}
