package com.selvivo.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Scroll view of the article screens. It reports its scroll position to a ScrollListener (the
 * collapsing headers) and shows every touch to an OndispatchTouchEvent first (tap to open an
 * image); the touch then goes on to the scroll view as usual.
 */
public class SelectionNestedScrollView extends NestedScrollView {

    private ScrollListener scrollListener;
    private OndispatchTouchEvent ondispatchTouchEvent;

    public SelectionNestedScrollView(Context context) {
        super(context);
    }

    public SelectionNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOndispatchTouchEvent(OndispatchTouchEvent ondispatchTouchEvent) {
        this.ondispatchTouchEvent = ondispatchTouchEvent;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.scrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ondispatchTouchEvent != null) {
            ondispatchTouchEvent.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface ScrollListener {
        void scrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OndispatchTouchEvent {
        void dispatchTouchEvent(MotionEvent ev);
    }
}
