package com.selvivo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that asks for the next page when the user scrolls to its end. It is its own scroll
 * listener (subclasses override onScroll/onScrollStateChanged and call super), so callers must
 * not replace it with setOnScrollListener.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading = false;
    private int mScrollState = SCROLL_STATE_IDLE;
    private TextView footerTv;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOnScrollListener(this);
        // The footer text sits in a wrapper, so the row takes no height while the text is GONE.
        LinearLayout footer = new LinearLayout(context);
        footerTv = new TextView(context);
        footerTv.setText("正在加载...");
        footerTv.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerTv.setPadding(0, padding, 0, padding);
        footerTv.setVisibility(GONE);
        footer.addView(footerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called by the owner when the page it asked for has arrived (or failed).
     */
    public void onLoadMoreComplete() {
        isLoading = false;
        footerTv.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user reaching the last row loads more; a layout pass of a short
        // list does not.
        if (mScrollState != SCROLL_STATE_IDLE && onLoadMoreListener != null && !isLoading
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoading = true;
            footerTv.setVisibility(VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
