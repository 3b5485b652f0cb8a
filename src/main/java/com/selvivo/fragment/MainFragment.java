package com.selvivo.fragment;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivo.activity.R;
import com.selvivo.adapter.MyBaseAdapter;
import com.selvivo.adapter.MyGridViewAdapter;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleInfo;
import com.selvivo.models.ArticleInfoList;
import com.selvivo.models.Category;
import com.selvivo.util.GlobalVar;
import com.selvivo.view.LoadMoreListView;
import com.selvivo.view.MyListView;
import com.selvivo.view.PagerPointerView;

import java.util.ArrayList;

/**
 * 首页: the category tabs (MyGridViewAdapter), the featured carousel (shown on 首页精选 only, as the
 * list's header) and the article list with paging. A tap on an article opens its screen inside
 * ParentManagerFragment.
 */
public class MainFragment extends BaseFragment {

    public static final String TAG = MainFragment.class.getSimpleName();
    private static final int MESSAGE_ROTATE = 0;
    private static final int ROTATE_DELAY = 3000;

    /** Number of list articles already loaded; sent as the next page's start. */
    public int mOffset = 0;
    public ArrayList<ArticleInfo> mDataList = new ArrayList<>();
    /** true: 首页精选 (with carousel); false: the category mCategoryTag. */
    public boolean isDefultType = true;
    private String mCategoryTag;
    private boolean hasData = false;
    /** false until the category request has succeeded; the network's return asks again. */
    private boolean hasCategory = false;

    private View mRootView;
    private GridView mGridView;
    private MyGridViewAdapter mGridViewAdapter;
    private MyListView mListView;
    private ArticleAdapter mArticleAdapter;
    private ViewPager mViewPager;
    private PagerPointerView mPagerPointerView;
    private ArrayList<ArticleInfo> mTopList = new ArrayList<>();
    private TopPagerAdapter mTopPagerAdapter;

    /**
     * Turns the carousel one page on, then asks for the next turn.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mViewPager != null && mTopList.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mTopList.size(), true);
            }
            autoRotate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new home starts on 首页精选, the tab MyGridViewAdapter marks from GlobalVar.selectItem.
        GlobalVar.selectItem = 0;
        registerNetWorkReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; coming back from an article keeps the tabs, list and carousel.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main, container, false);
            mGridView = (GridView) mRootView.findViewById(R.id.main_top_gridview);
            mListView = (MyListView) mRootView.findViewById(R.id.main_listview);

            View header = inflater.inflate(R.layout.fragment_main_header, mListView, false);
            mViewPager = (ViewPager) header.findViewById(R.id.main_viewpager);
            mPagerPointerView = (PagerPointerView) header.findViewById(R.id.main_pager_pointer);
            mTopPagerAdapter = new TopPagerAdapter();
            mViewPager.setAdapter(mTopPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mPagerPointerView.setIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A finger on the carousel stops the rotation until it lets go.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        handler.removeCallbacksAndMessages(null);
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        autoRotate();
                    }
                }
            });
            // MyListView needs the height before addHeaderView.
            mListView.setHeaderHeigth((int) getResources().getDimension(R.dimen.main_header_height));
            mListView.addHeaderView(header);

            mArticleAdapter = new ArticleAdapter();
            mArticleAdapter.setDdata(mDataList);
            mListView.setAdapter(mArticleAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header and footer rows give null here.
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof ArticleInfo) {
                        openArticle((ArticleInfo) item);
                    }
                }
            });
            mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    mOffset = mDataList.size();
                    if (isDefultType) {
                        startLoadDataTask(false);
                    } else {
                        startLoadCategoryDataTask(false, mCategoryTag);
                    }
                }
            });
            mListView.setOnPullListener(new MyListView.OnPullListener() {
                @Override
                public void pullDownStart() {
                    handler.removeCallbacksAndMessages(null);
                }

                @Override
                public void pullDownEnd() {
                    // 下拉刷新: the current tab from its first page.
                    mOffset = 0;
                    if (isDefultType) {
                        startLoadDataTask(true);
                    } else {
                        startLoadCategoryDataTask(true, mCategoryTag);
                    }
                }
            });

            loadCategory();
            startLoadDataTask(true);
        }

        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        autoRotate();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterNetWorkReceiver();
        cancelRequest(TAG);
    }

    /**
     * (Re)starts the carousel's timer; it runs only on 首页精选 with more than one page.
     */
    public void autoRotate() {
        handler.removeCallbacksAndMessages(null);
        if (isDefultType && mTopList.size() > 1) {
            handler.sendEmptyMessageDelayed(MESSAGE_ROTATE, ROTATE_DELAY);
        }
    }

    /**
     * The list fades in after a tab change (MyGridViewAdapter calls this when the old tab's line
     * has shrunk).
     */
    public void startObjectAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mListView, "alpha", 0f, 1f);
        animator.setDuration(400);
        animator.start();
    }

    // 分类标签: which tabs have articles; the tab strip is built when the answer is in
    private void loadCategory() {
        Request<Category> request = HttpRequestManager.getCategory(new OnHttpResultHandler<Category>() {
            @Override
            public void onSuccess(Category result) {
                if (!isFragmentDetach()) {
                    hasCategory = true;
                    initGridView(result != null ? result : new Category());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!isFragmentDetach()) {
                    initGridView(new Category());
                }
            }

            @Override
            public void onFinish() {
            }
        });
        addRequest(request, TAG + "_category");
    }

    private void initGridView(Category category) {
        mGridViewAdapter = new MyGridViewAdapter(getActivity(), this, mGridView, category);
        // One row: a column per tab.
        mGridView.setNumColumns(mGridViewAdapter.getCount());
        mGridView.setAdapter(mGridViewAdapter);
    }

    /**
     * 首页精选: the carousel's top articles and the list.
     *
     * @param first true for the first page (tab change, refresh), false to append the next page
     */
    public void startLoadDataTask(final boolean first) {
        if (first) {
            resetList();
            mListView.setHeaderViewHide(false);
        }
        Request<ArticleInfoList> request = HttpRequestManager.getArticleList(mOffset, new ArticleListHandler(first) {
            @Override
            public void onSuccess(ArticleInfoList result) {
                super.onSuccess(result);
                if (first && result != null && !isFragmentDetach()) {
                    showTopArticles(result.getTopArticleList());
                }
            }
        });
        addRequest(request, TAG);
    }

    /**
     * One category's articles (no carousel).
     */
    public void startLoadCategoryDataTask(boolean first, String tag) {
        mCategoryTag = tag;
        if (first) {
            resetList();
            handler.removeCallbacksAndMessages(null);
            mListView.setHeaderViewHide(true);
        }
        Request<ArticleInfoList> request = HttpRequestManager.getCategoryArticleList(mOffset, tag,
                new ArticleListHandler(first));
        addRequest(request, TAG);
    }

    private void resetList() {
        // Answers still on their way are for the tab or page shown before; drop them.
        cancelRequest(TAG);
        mListView.onLoadMoreComplete();
        // The caller may have emptied mDataList; the list must learn that before its next layout.
        mArticleAdapter.notifyDataSetChanged();
    }

    private void showTopArticles(ArrayList<ArticleInfo> topList) {
        mTopList.clear();
        if (topList != null) {
            mTopList.addAll(topList);
        }
        mTopPagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        mPagerPointerView.setCount(mTopList.size());
        mPagerPointerView.setIndex(0);
        autoRotate();
    }

    /**
     * 打开文章: the screen of the article's tag, as MainActivity opens a pushed article.
     */
    private void openArticle(ArticleInfo articleInfo) {
        BaseFragment baseFragment = newSelectionFragment(articleInfo.getTag());
        if (baseFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("articleid", articleInfo.getArticleId());
            bundle.putString("coverImg", articleInfo.getCoverImg());
            baseFragment.setArguments(bundle);
            ((ParentManagerFragment) getParentFragment()).replaceFragment(baseFragment, true);
        }
    }

    private void loadImage(String coverImg, ImageView imageView) {
        Glide.with(this).load(Uri.parse(HttpURLUtil.getFullURL(coverImg)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.content_default_icon)
                .error(R.drawable.content_default_icon).into(imageView);
    }

    /**
     * Adds a page of articles to the list; the first page replaces it.
     */
    private class ArticleListHandler implements OnHttpResultHandler<ArticleInfoList> {
        private final boolean first;

        ArticleListHandler(boolean first) {
            this.first = first;
        }

        @Override
        public void onSuccess(ArticleInfoList result) {
            if (first) {
                hasData = true;
                mDataList.clear();
            }
            if (result != null && result.getMainArticleList() != null) {
                mDataList.addAll(result.getMainArticleList());
            }
            mArticleAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int code, String message) {
            if (first) {
                hasData = false;
            }
        }

        @Override
        public void onFinish() {
            mListView.onLoadMoreComplete();
        }
    }

    private class ArticleAdapter extends MyBaseAdapter<ArticleInfo> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_list_item, parent, false);
            }
            ImageView coverIv = (ImageView) view.findViewById(R.id.article_cover_iv);
            loadImage(list.get(position).getCoverImg(), coverIv);
            return view;
        }
    }

    private class TopPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mTopList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ArticleInfo articleInfo = mTopList.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadImage(articleInfo.getCoverImg(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(articleInfo);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The pages are rebuilt when a new set of top articles arrives.
            return POSITION_NONE;
        }
    }

    private void registerNetWorkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NETWORK_ENABLE);
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    private void unregisterNetWorkReceiver() {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络恢复: load what could not be loaded before.
            if (!hasCategory) {
                loadCategory();
            }
            if (!hasData && mListView != null) {
                mOffset = 0;
                if (isDefultType) {
                    startLoadDataTask(true);
                } else {
                    startLoadCategoryDataTask(true, mCategoryTag);
                }
            }
        }
    };
}
