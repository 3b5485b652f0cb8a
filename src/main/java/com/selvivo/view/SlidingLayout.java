/*
 * Stacks two children, a top panel and a bottom panel placed beneath it, and lets a vertical drag
 * on a bound ListView move the bottom panel's top margin between 0 (panel covering the top one)
 * and the top panel's height (both shown). A drag is only taken while the list sits at its first
 * row. On release, distance and fling speed choose which edge to settle at, and ScrollTask
 * animates there. Margin changes from drags and from the animation are mirrored onto the ViewPager
 * pages held in the view map, shifting the neighbours of the current page sideways and shrinking
 * them vertically. setViewPager, setMainFragment and setScrollEvent must be called before touches
 * arrive.
 */
package com.selvivo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvivo.fragment.MainFragment;
import com.selvivo.util.ScreenUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.Map;

public class SlidingLayout extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Smallest vertical scale of a neighbour page, reached when the bottom panel is fully raised.
	 */
	private static final float SCALE_MAX = 0.8f;
	
	private int screenHeight;
	/**
	 * Margin limits for the bottom panel: topEdge stays 0, and bottomEdge is set in onLayout from
	 * the top panel's height.
	 */
	private int topEdge = 0;
	private int bottomEdge = 0;
	
	private int touchSlop;
	private boolean isSliding; 
	/**
	 * True when the top panel is fully shown; only ScrollTask changes it, at the end of each
	 * animation.
	 */
	private boolean isTopLayoutVisible = true;
	
	/**
	 * Fling speed in pixels per second above which a release snaps even if the drag was short.
	 */
	public static final int SNAP_VELOCITY = 200;
	private VelocityTracker mVelocityTracker;
	
	private float xDown;
	private float yDown;
	private float xMove;
	private float yMove;
	private float xUp;
	private float yUp;

	private View topLayout;
	private View bottomLayout;
	private MarginLayoutParams bottomLayoutParams;
	private MarginLayoutParams topLayoutParams;
	
	private View mBindView;
	
	/**
	 * Pages of the ViewPager keyed by adapter position, filled from outside through getViewMap;
	 * setViewTranslationX reads the current page and its neighbours from here.
	 */
	private Map<Integer, View> mViewMap = new HashMap<Integer, View>();
	
	private ViewPager mViewPager;
	
	private View view0;
	private View view1;
	private View view2;
	
	/**
	 * Drag offsets for the pages: mTotalToTopMove is passed as is and mToalToBottomMove negated,
	 * so either way the pages get the panel's margin minus bottomEdge, running from 0 when lowered
	 * to -bottomEdge when raised.
	 */
	private int mTotalToTopMove = 0;
	private int mToalToBottomMove = 0;
	
	/**
	 * Negated last offset, so it is positive while the panel is raised; it drives the neighbour
	 * scale.
	 */
	private int mTranslationX = 0;
	

	
	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Full screen height, later given to the bottom panel so it fills the screen once raised
		// to margin 0.
		screenHeight = ScreenUtils.getScreenHeight(context);
		// Minimum movement in pixels before a drag counts as a slide, per platform configuration.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public Map<Integer, View> getViewMap(){
		return mViewMap;
	}
	
	/**
	 * Routes the bound view's touches to onTouch, which casts it, so the view must be a ListView.
	 */
	public void setScrollEvent(View bindView) {//设置listview的touch事件
		mBindView = bindView;
		mBindView.setOnTouchListener(this);
	}
	
	public void scrollToBottomLayout() {//向下滑动
		// Positive step: the animation lowers the bottom panel 30px at a time until it rests at
		// bottomEdge with the top panel shown.
		new ScrollTask().execute(30);
	}
	
	public void scrollToTopLayout() {//向上滑动
		// Clears pending messages on the fragment's handler before collapsing, so mainFragment
		// must already be set.
		mainFragment.handler.removeCallbacksAndMessages(null);
		new ScrollTask().execute(-30);	
	}
	
	public boolean isTopLayoutVisible() {
		return this.isTopLayoutVisible;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only when the bounds change; each such change puts the bottom panel back below the
		// top panel.
		if (changed) {
			topLayout = getChildAt(0);//顶部布局
			topLayoutParams = (MarginLayoutParams) topLayout.getLayoutParams();
			// The drag range equals the top panel's declared height, so that child needs a fixed
			// pixel height in its layout params.
			bottomEdge = topLayoutParams.height;
			bottomLayout = getChildAt(1);//底部布局
			bottomLayoutParams = (MarginLayoutParams) bottomLayout.getLayoutParams();
			bottomLayoutParams.topMargin = bottomEdge;
			bottomLayoutParams.height = screenHeight;
			bottomLayout.setLayoutParams(bottomLayoutParams);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ListView listView = (ListView) mBindView;//触摸到的listView
		// Sliding only starts while the list is scrolled to its very top; a list with no rows is at
		// its top.
		if(listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() == 0)){//仅当列表到达顶部时才能滑动
			// Movements are only tracked while the list is at its top, so the velocity reflects
			// the slide gesture.
			createVelocityTracker(event);//滑动速度追踪
			if(topLayout.getVisibility() != View.VISIBLE){//如果顶部不可见
				topLayout.setVisibility(View.VISIBLE);//可见
			}
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDown = event.getRawX();
				yDown = event.getRawY();
				// A press clears pending messages on the fragment's handler; release and cancel
				// call autoRotate.
				mainFragment.handler.removeCallbacksAndMessages(null);
				break;
			case MotionEvent.ACTION_MOVE:
				xMove = event.getRawX();
				yMove = event.getRawY();
				int moveDistanceX = (int) (xMove - xDown);
				int distanceY = (int) (yMove - yDown);
				//当顶部不完全显示时，向下滑动
				if (!isTopLayoutVisible && distanceY >= touchSlop
						&& (isSliding || Math.abs(moveDistanceX) <= touchSlop)) {
					// Downward drag while the panel is raised: it counts once past touchSlop, and
					// a sideways drift beyond touchSlop blocks it unless sliding already began.
					// The margin follows the finger from 0: bottomEdge 400 and distanceY 100 give
					// margin 100 and a page offset of -300.
					isSliding = true;
					bottomLayoutParams.topMargin = distanceY;
					mToalToBottomMove = bottomEdge - distanceY;
					// Clamp at bottomEdge once the finger travels further than the top panel's
					// height.
					if (bottomLayoutParams.topMargin > bottomEdge) {
						bottomLayoutParams.topMargin = bottomEdge;
						mToalToBottomMove = 0;
					}
					bottomLayout.setLayoutParams(bottomLayoutParams);
					setViewTranslationX(-mToalToBottomMove);//设置viewpager的translationX
				}
				//当顶部完全显示时，向上滑动
				if (isTopLayoutVisible && -distanceY >= touchSlop) {
					// Upward drag while the top panel is shown: the margin is bottomEdge plus the
					// negative distance, clamped at 0, where the offset becomes -bottomEdge.
					isSliding = true;
					bottomLayoutParams.topMargin = bottomEdge + distanceY;
					mTotalToTopMove = distanceY;
					if (bottomLayoutParams.topMargin < topEdge) {
						bottomLayoutParams.topMargin = topEdge;
						mTotalToTopMove = -bottomEdge;
					}
					bottomLayout.setLayoutParams(bottomLayoutParams);
					setViewTranslationX(mTotalToTopMove);
					
				} else if (isTopLayoutVisible && bottomLayoutParams.topMargin < bottomEdge) {
					// The top panel is shown but the finger is back within touchSlop of its start
					// or below it, so the margin is restored and the pages unshifted.
					bottomLayoutParams.topMargin = bottomEdge;
					bottomLayout.setLayoutParams(bottomLayoutParams);
					setViewTranslationX(0);
				}
				break;
			case MotionEvent.ACTION_UP:
				mainFragment.autoRotate();
				xUp = event.getRawX();
				yUp = event.getRawY();
				int upDistanceY = (int) (yUp - yDown);
				// A slide settles at one of the two edges. A drag toward the other state flips
				// only past half the top height or on a fast fling, otherwise it returns; a drag
				// in the opposite direction goes by the sign of its travel.
				if (isSliding) {
					if (wantToShowTopLayout()) {//下滑完全显示顶部
						if (shouldScrollToTopLayout()) {
							scrollToBottomLayout();
						} else {
							scrollToTopLayout();
						}
					} else if (wantToShowBottomLayout()) {//上滑完全显示底部
						if (shouldScrollToBottomLayout()) {
							scrollToTopLayout();
						} else {
							scrollToBottomLayout();
						}
					} else {//到了中间地带
						if (upDistanceY > 0) {//下拉到中间地带需要向下滑动
							scrollToBottomLayout();
						} else {
							scrollToTopLayout();
						}
					}
				} else {
					// With no slide and a release less than touchSlop below the press while the
					// top panel is shown, the event is left unhandled for the list.
					if (upDistanceY < touchSlop && isTopLayoutVisible) {
						return false;
					}
				}
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				mainFragment.autoRotate();
				break;
			default:
				break;
			}
			// Consumes the event while sliding (clearing the list's pressed and focus state) or
			// while the top panel is shown, and always when the list is disabled; otherwise the
			// list scrolls normally.
			if (v.isEnabled()) {
				if (isSliding) {
					unFocusBindView();
					return true;
				} else if (isTopLayoutVisible) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	private boolean wantToShowBottomLayout() {//up to show bottom layout
		return yUp - yDown < 0 && isTopLayoutVisible;
	}
	
	private boolean wantToShowTopLayout() {//down to show top layout
		return yUp - yDown > 0 && !isTopLayoutVisible;
	}
	
	private boolean shouldScrollToTopLayout() {
		// Past half the top height (400 gives 200px) or a vertical fling faster than 200 px/s.
		return yUp - yDown > topLayoutParams.height / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}
	
	private boolean shouldScrollToBottomLayout() {
		return yDown - yUp > topLayoutParams.height / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}
	
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}
	
	private int getScrollVelocity() {
		// Units are pixels per second; the sign is dropped, so only speed matters for snapping.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		return Math.abs(velocity);
	}
	
	private void recycleVelocityTracker() {
		// Called on ACTION_UP after getScrollVelocity, so the tracker is dropped only once the
		// snap decision is made.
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
	
	/**
	 * Paces the animation loop on ScrollTask's background thread; an interrupt is only logged and
	 * the loop goes on.
	 */
	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void setViewPager(ViewPager viewPager){
		mViewPager = viewPager;
	}
	
	/**
	 * Shifts and shrinks the pages beside the current one by the given offset: 0 restores them,
	 * and -bottomEdge is the full raise. Scale is 0.8 + 0.2 times (1 - mTranslationX /
	 * bottomEdge); offset -200 with bottomEdge 400 gives mTranslationX 200 and scale 0.9.
	 */
	private void setViewTranslationX(int translationX){
		mTranslationX = -translationX;
		int position = mViewPager.getCurrentItem();
		if(mViewMap == null || mViewMap.size() == 0){//还没给view赋值
			return;
		}
		// The first page has only a right neighbour, which moves by the offset, leftward when
		// raising; the current page is brought to the front so it draws over it.
		if(position == 0){//第0项只有中间和最右侧
			view0 = mViewMap.get(0);
			view1 = mViewMap.get(1);
			if(view1 != null && view0 != null){
				view1.setTranslationX(translationX);
				view0.bringToFront();
			}
			
			if(mTranslationX != 0){//translationX不是0
				if(view1 != null){
					ViewHelper.setScaleY(view1, SCALE_MAX + (1 - SCALE_MAX) * (1 - mTranslationX * 1.0f / bottomEdge));
				}
			}else{
				if(view1 != null){
					ViewHelper.setScaleY(view1, 1.0f);
				}
			}
			
		}else if(position == mViewMap.size() - 1){
			// Treated as the last page when the position equals the map size minus one; its left
			// neighbour moves by the negated offset, rightward when raising.
			view0 = mViewMap.get(position);
			view1 = mViewMap.get(position - 1);
			if(view0 == null || view1 == null){//相邻页还不在map中
				return;
			}
			view1.setTranslationX(-translationX);
			view0.bringToFront();
			
			if(mTranslationX != 0){//translationX不是0
				ViewHelper.setScaleY(view1, SCALE_MAX + (1 - SCALE_MAX) * (1 - mTranslationX * 1.0f / bottomEdge));
			}else{
				ViewHelper.setScaleY(view1, 1.0f);
			}
			
		}else{
			// Middle page: the left and right neighbours move in opposite directions, both toward
			// the current page when raising, and share the same scale.
			view0 = mViewMap.get(position - 1);
			view1 = mViewMap.get(position);
			view2 = mViewMap.get(position + 1);
			
			if(view0 == null || view1 == null || view2 == null){//相邻页还不在map中
				return;
			}
			view0.setTranslationX(-translationX);
			view1.bringToFront();
			view2.setTranslationX(translationX);
			
			if(mTranslationX != 0){//translationX不是0
				ViewHelper.setScaleY(view0, SCALE_MAX + (1 - SCALE_MAX) * (1 - mTranslationX * 1.0f / bottomEdge));
				ViewHelper.setScaleY(view2, SCALE_MAX + (1 - SCALE_MAX) * (1 - mTranslationX * 1.0f / bottomEdge));
			}else{
				ViewHelper.setScaleY(view0, 1.0f);
				ViewHelper.setScaleY(view2, 1.0f);
			}
		}
	}

	/**
	 * Animates the bottom panel's margin to an edge. The background loop steps by the given speed
	 * and sleeps 30ms, each step reaches the UI thread through publishProgress, and the clamped
	 * end value is applied in onPostExecute. From 0 at speed 30 with bottomEdge 400, margins 30 to
	 * 390 are published, then 420 clamps to 400.
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {
		private int scrollSpeed = 0;
		@Override
		protected Integer doInBackground(Integer... speed) {
			scrollSpeed = speed[0];//正数向下，负数向上
			int topMargin = bottomLayoutParams.topMargin;//bottomLayout的top position
			while (true) {
				topMargin = topMargin + speed[0];
				if (topMargin > bottomEdge) {//到bottomLayout的底部
					topMargin = bottomEdge;
					break;
				} else if (topMargin < topEdge) {//到顶部topLayout
					topMargin = topEdge;
					break;
				}
				publishProgress(topMargin);//publishProgress触发onProgressUpdate对UI进行操作
				sleep(30);
			}
			// The direction alone decides the final state, and isSliding is cleared for the next
			// gesture.
			if (speed[0] > 0) {
				isTopLayoutVisible = true;
			} else {
				isTopLayoutVisible = false;
			}
			isSliding = false;
			return topMargin;
		}
		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			
			bottomLayoutParams.topMargin = topMargin[0];
			bottomLayout.setLayoutParams(bottomLayoutParams);
			// Same offset as during a drag: margin minus bottomEdge.
			mTotalToTopMove = topMargin[0] - bottomEdge;
			setViewTranslationX(mTotalToTopMove);
			unFocusBindView();
		}
		@Override
		protected void onPostExecute(Integer topMargin) {
			bottomLayoutParams.topMargin = topMargin;
			bottomLayout.setLayoutParams(bottomLayoutParams);
			// The final page offset matches the edge reached: 0 with the top panel shown,
			// -bottomEdge with it covered.
			if(scrollSpeed > 0){
				setViewTranslationX(0);
			}else{
				setViewTranslationX(-bottomEdge);
			}
		}	
	}
	
	/**
	 * Must be set before any touch or collapse, since onTouch and scrollToTopLayout use its
	 * handler and autoRotate.
	 */
	private MainFragment mainFragment;
	
	public void setMainFragment(MainFragment mainFragment){
		this.mainFragment = mainFragment;
	}
	
}
