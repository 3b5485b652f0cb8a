package com.selvivo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SelvivoSlidingUpLayout extends SlidingUpPanelLayout {
	
	private ListView listView;
	private boolean isListViewTop;
	public SelvivoSlidingUpLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 处理listview和SlidingUpPanelLayout的冲突
	 * @param listView
	 * @param isListViewTop
	 */
	public void setdispatchTouchEvent(ListView listView,boolean isListViewTop){
		// isListViewTop is a snapshot. The caller must call this again whenever the list's top
		// state changes.
		this.listView=listView;
		this.isListViewTop=isListViewTop;
	}
	
	float preMoveY=0;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			preMoveY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = ev.getY();
			if(listView!=null&&isListViewTop){
				// A move of more than 5 px downward since the last event disables the list so the
				// panel receives the drag. Each gesture measures from its own down.
				if (moveY - preMoveY > 5) {  
				    listView.setEnabled(false);  
				} else if (moveY - preMoveY < 5)
				    listView.setEnabled(true);
			}
			preMoveY = moveY;  
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
