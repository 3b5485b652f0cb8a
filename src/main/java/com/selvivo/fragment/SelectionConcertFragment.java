/*
 * Loads one concert article by id over HTTP and builds its page: a cover image, a horizontal strip
 * of date, place and week items, the author, and a column of subtitle, text and image blocks. As
 * the nested scroll view moves, scrollChanged slides and widens the floating info panel, fades its
 * bottom layout, and shifts and scales the cover, all from the scroll offset and dimensions read
 * in onCreate. Clicks handle going back, a double tap on the strip to return to the top,
 * collecting, sharing and the buy link. The hasData flag, set by the request callbacks, decides
 * whether a re-created view or a network-enabled local broadcast starts the load again. onCreate
 * must run before the view is built, and onViewCreated reads the panel's resting margin before any
 * scroll callback uses it.
 */
package com.selvivo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivo.activity.R;
import com.selvivo.adapter.RecyclerConcertAdapter;
import com.selvivo.database.DB;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.models.ConcertInfo;
import com.selvivo.util.GlobalVar;
import com.selvivo.util.ScreenUtils;
import com.selvivo.util.ToastUtils;
import com.selvivo.view.SelectionNestedScrollView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own scroll listener and click listener for every clickable view it wires up.
 */
public class SelectionConcertFragment extends BaseFragment implements SelectionNestedScrollView.ScrollListener, View.OnClickListener {

    public static final String TAG = SelectionConcertFragment.class.getSimpleName();
    private LinearLayout mContentParentLayout;
    private String mArticleId;
    private View mRootView;
    private SelectionNestedScrollView mScrollView;
    private FrameLayout mInfoLayout;
    private ViewGroup.MarginLayoutParams mInfoLayoutParams;
    /**
     * Set to 0 in onCreate; in the downward branch of scrollChanged the panel's side margins are
     * never allowed below it.
     */
    private int mTopEdge;
    /**
     * The cover image height in pixels: the scroll distance over which the margins narrow and the
     * bottom layout fades.
     */
    private int mMoveTopEdge;
    /**
     * The panel's resting top margin, read once from its layout params in onViewCreated before any
     * scrolling happens.
     */
    private int mMoveBottomEdge;
    /**
     * The panel's top margin may go no lower than the negative of this height.
     */
    private int mSeletionTopLayoutHeight;
    /**
     * The largest side margin the panel gets when scrolling back up.
     */
    private int mSeletionTopLayoutMargin;
    /**
     * Pixels of side margin per pixel of scroll. With a 20 px margin and a 400 px image it is
     * 0.05, so at y = 200 each margin is (400 - 200) * 0.05 = 10 px.
     */
    private float mOffset;
    private ImageView mTopBgIv, mCollectIv, mShareIv, mWeiboShareIv;
    private String mTitle, mTag, mShareImg, mBuyUrl;
    private String mShareText;
    private int mTop;
    private ArticleDetailInfo mArticleDetailInfo;
    private TextView authorTv, concertTitleTv, concertSubTitleTv;
    private LinearLayout mConcertInfoLinearLayout;
    private HorizontalScrollView mConcertInfoScrollView;
    /**
     * Filled only by initData, with the server entries that have a date, place or week, and then
     * rendered into the strip.
     */
    private List<ConcertInfo> mConcerInfos = new ArrayList<>();
    private RecyclerConcertAdapter mAdapter;
    /**
     * True after a successful load and false after an error; onViewCreated and the network
     * receiver only start a new load while it is false.
     */
    private boolean hasData = false;
    private RelativeLayout mBottomLayout;
    private Typeface typeFaceContent, typeFaceTitle;
    /**
     * Time of the last tap on the info strip that started a double-tap window.
     */
    private long lastTime = 0;
    private ImageView mGoBackIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle holding "articleid"; without
        // arguments getArguments returns null and this line throws.
        mArticleId = getArguments().getString("articleid");
        mTopEdge = 0;
        // getDimension returns pixels as a float; the int casts drop the fraction.
        mSeletionTopLayoutHeight = (int) getResources().getDimension(R.dimen.concert_top_layout_height);
        mSeletionTopLayoutMargin = (int) getResources().getDimension(R.dimen.selection_top_layot_lr_margin);
        mMoveTopEdge = (int) getResources().getDimension(R.dimen.selection_top_image_height);
        mOffset = getResources().getDimension(R.dimen.selection_top_layot_lr_margin)
                / getResources().getDimension(R.dimen.selection_top_image_height);
        typeFaceContent = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Regular.ttf");
        typeFaceTitle = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Black.ttf");

        // Registered here and unregistered in onDetach, so the receiver stays active while the
        // fragment is attached, even if its view is destroyed.
        registerNetWorkReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on every resume so the collect icon matches the local database after changes made
        // on other screens.
        if (DB.get().queryCollectArticleById(mArticleId)) {
            mCollectIv.setSelected(true);
        } else {
            mCollectIv.setSelected(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated and wired only once per fragment instance and then reused when
        // the view is re-created.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.selection_concert_detail, container, false);

            authorTv = (TextView) mRootView.findViewById(R.id.concert_author);
            authorTv.setTypeface(typeFaceContent);
            mTopBgIv = (ImageView) mRootView.findViewById(R.id.image_cover);
            mContentParentLayout = (LinearLayout) mRootView.findViewById(R.id.content_container_layout);
            mRootView.findViewById(R.id.selection_go_back_iv).setOnClickListener(this);
            mRootView.findViewById(R.id.concert_qq_share_iv).setOnClickListener(this);
            mRootView.findViewById(R.id.concert_weixin_share_iv).setOnClickListener(this);
            mRootView.findViewById(R.id.concert_buy_tv).setOnClickListener(this);

            mCollectIv = (ImageView) mRootView.findViewById(R.id.collect_iv);
            mCollectIv.setOnClickListener(this);

            mWeiboShareIv = (ImageView) mRootView.findViewById(R.id.concert_weibo_share_iv);
            mShareIv = (ImageView) mRootView.findViewById(R.id.share);
            mWeiboShareIv.setOnClickListener(this);
            mShareIv.setOnClickListener(this);

            mScrollView = (SelectionNestedScrollView) mRootView.findViewById(R.id.scroll_view);
            mInfoLayout = (FrameLayout) mRootView.findViewById(R.id.info_layout);

            mBottomLayout = (RelativeLayout) mInfoLayout.findViewById(R.id.concert_bottom_layout);

            mConcertInfoScrollView = (HorizontalScrollView) mInfoLayout.findViewById(R.id.concert_info_scrollview);

            mConcertInfoLinearLayout = (LinearLayout) mInfoLayout.findViewById(R.id.concert_info_linearLayout);

            concertTitleTv = (TextView) mInfoLayout.findViewById(R.id.concert_title);
            concertSubTitleTv = (TextView) mInfoLayout.findViewById(R.id.concert_subTitle);

            mScrollView.setScrollViewListener(this);

            setOndispatchTouchEvent(mScrollView);

            mConcertInfoLinearLayout.setOnClickListener(this);//双击演出信息栏回到顶部
        }

        // A view can have only one parent, so the cached root is removed from its previous
        // container before it is returned to be attached again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view re-created from the back stack reuses the cached root, which already holds the
        // content, the resting margin and the scale, so these are set up only once.
        if (mInfoLayoutParams != null) {
            // Only a load that has not succeeded runs again.
            if (!hasData) {
                startLoadDataTask();
            }
            return;
        }
        // The same params object is later changed in place by scrollChanged and set back on the
        // panel.
        mInfoLayoutParams = (ViewGroup.MarginLayoutParams) mInfoLayout.getLayoutParams();
        mMoveBottomEdge = mInfoLayoutParams.topMargin;

        startLoadDataTask();

        // Starts the cover at 1.5x, the same scale scrollChanged gives at y = 0, where the bottom
        // alpha is 1 and 1 + 0.5 * 1 = 1.5.
        setMaxTopBgIv();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate.
        unregisterNetWorkReceiver();
    }

    @Override
    public void scrollChanged(int x, int y, int oldx, int oldy) {

        // Runs on every scroll event past 2000 px, with the key "concert".
        if (y > 2000) {
            showGuideDialog("concert");
        }

        // Scrolling up while the previous offset was within the resting margin: the margin grows
        // by the scroll delta and is capped at the resting margin. From a margin of 100, going
        // from oldy 150 to y 130 gives 120.
        if (oldy > y && oldy <= mMoveBottomEdge) {
            mInfoLayoutParams.topMargin = mInfoLayoutParams.topMargin + (oldy - y);

            if (mInfoLayoutParams.topMargin > mMoveBottomEdge) {
                mInfoLayoutParams.topMargin = mMoveBottomEdge;
            }
            // Side margins shrink linearly with scroll; this branch caps them only from above, at
            // the full side margin.
            mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - y) * mOffset);
            mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - y) * mOffset);

            if (mInfoLayoutParams.leftMargin > mSeletionTopLayoutMargin || mInfoLayoutParams.rightMargin > mSeletionTopLayoutMargin) {
                mInfoLayoutParams.leftMargin = mSeletionTopLayoutMargin;
                mInfoLayoutParams.rightMargin = mSeletionTopLayoutMargin;
            }
            // The fraction of the cover height scrolled, capped at 1. Half the image height
            // scrolled leaves the bottom layout at 0.5 opacity.
            float alpha = y * 1.0f / mMoveTopEdge;

            if (alpha > 1) {
                alpha = 1;
            }
            mBottomLayout.setAlpha(1 - alpha);
        } else {
            // Any other move ties the margin straight to the offset. With a resting margin of 300
            // and y = 500 it would be -200; with a top layout height of 150 it is held at -150.
            mInfoLayoutParams.topMargin = mMoveBottomEdge - y;

            if (mInfoLayoutParams.topMargin < -mSeletionTopLayoutHeight) {
                mInfoLayoutParams.topMargin = -mSeletionTopLayoutHeight;
            }
            mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - y) * mOffset);
            mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - y) * mOffset);

            // This branch limits the side margins only from below, at mTopEdge.
            if (mInfoLayoutParams.leftMargin < mTopEdge || mInfoLayoutParams.rightMargin < mTopEdge) {
                mInfoLayoutParams.leftMargin = mTopEdge;
                mInfoLayoutParams.rightMargin = mTopEdge;
            }

            float alpha = y * 1.0f / mMoveTopEdge;

            if (alpha > 1) {
                alpha = 1;
            }
            mBottomLayout.setAlpha(1 - alpha);
        }

        // Setting the changed params back on the panel makes it lay out again with the new
        // margins.
        mInfoLayout.setLayoutParams(mInfoLayoutParams);

        //根据信息面板的左边距调整concert_info_linearLayout的左右边距
        FrameLayout.LayoutParams stripParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The strip's inset grows as the panel's margin shrinks. With a 30 px maximum and a 20 px
        // panel margin the strip is inset 10 px on each side; at a panel margin of 0 it is inset
        // 30 px.
        int stripMargin = (int) (getResources().getDimension(R.dimen.concert_panel_maxmargin) - mInfoLayoutParams.leftMargin);
        stripParams.setMargins(stripMargin, 0, stripMargin, 0);
        mConcertInfoLinearLayout.setLayoutParams(stripParams);

        //顶部头图的下移与缩放操作
        float alpha = mBottomLayout.getAlpha();
        int height = mTopBgIv.getHeight();
        // At alpha 1 the cover is not moved; at alpha 0 it is moved up by half its height.
        ViewHelper.setTranslationY(mTopBgIv, -height * 0.5f + height * alpha * 0.5f);
        // The scale is 1.5 times alpha and is applied only above 1, that is for alpha above 2/3.
        // Alpha 0.8 gives 1.2; at lower alpha the last scale set stays.
        alpha = alpha + 0.5f * alpha;
        if (alpha > 1) {
            ViewHelper.setScaleY(mTopBgIv, alpha);
            ViewHelper.setScaleX(mTopBgIv, alpha);
        }

        // Passes the loaded article, which is null until the first successful load.
        onScrolltoBottomListener(mScrollView, mArticleDetailInfo);
    }


    private void setMaxTopBgIv() {
        ViewHelper.setScaleY(mTopBgIv, 1.5f);
        ViewHelper.setScaleX(mTopBgIv, 1.5f);
    }

    /**
     * Expects a JSON string with concertTitle, concertSubTitle and a data array. A missing key
     * throws JSONException, which the catch below absorbs, so the strip is skipped and the titles
     * may be set only in part.
     */
    private void initData(String dataJson) {

        try {
            JSONObject json = new JSONObject(dataJson);
            String title = json.getString("concertTitle");
            String subTitle = json.getString("concertSubTitle");
            concertTitleTv.setText(title);
            concertSubTitleTv.setText(subTitle);

            String data = json.getString("data");
            List<ConcertInfo> conertInfoList = JSON.parseArray(data, ConcertInfo.class);
            int size = conertInfoList.size();

            for (int i = 0; i < size; i++) {
                String date = conertInfoList.get(i).getDate();
                String place = conertInfoList.get(i).getPlace();
                String week = conertInfoList.get(i).getWeek();

                if (!TextUtils.isEmpty(date) || !TextUtils.isEmpty(place) || !TextUtils.isEmpty(week)) {
                    mConcerInfos.add(conertInfoList.get(i));
                }
            }

            addScrollViewItemView(mConcerInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one item per entry. Items are sized from the screen width minus the two panel
     * margins: one item fills the width, two take half each, three or more take a third each, so
     * any beyond three are reached by scrolling the horizontal strip.
     */
    private void addScrollViewItemView(List<ConcertInfo> list) {

        // All items share this one params object; its width depends only on the list size, so
        // every item gets the same value.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams weekParams;

        // For example, a 1080 px screen with 40 px margins gives 1000 px, and three or more items
        // are 333 px wide each.
        int panelWidth = (int) (ScreenUtils.getScreenWidth(getActivity()) - 2 * getResources().getDimension(R.dimen.selection_top_layot_lr_margin));

        for (int i = 0; i < list.size(); i++) {

            // Inflating with a null parent drops the item layout's own root params, which is why
            // itemParams is set on the view below.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_concert_info_item, null);
            TextView placeTv = (TextView) view.findViewById(R.id.place_tv);
            TextView dateTv = (TextView) view.findViewById(R.id.date_tv);
            LinearLayout weekLayout = (LinearLayout) view.findViewById(R.id.week_llt);
            TextView weekTv1 = (TextView) view.findViewById(R.id.week_tv1);
            TextView weekTv2 = (TextView) view.findViewById(R.id.week_tv2);
            TextView weekTv3 = (TextView) view.findViewById(R.id.week_tv3);

            ConcertInfo info = list.get(i);
            placeTv.setText(info.getPlace());
            dateTv.setText(info.getDate());

            String week = TextUtils.isEmpty(info.getWeek()) ? "" : info.getWeek().trim();

            // A measure spec of 0 is UNSPECIFIED, so this gives the place text's natural width,
            // which the week column then takes.
            placeTv.measure(0, 0);
            int placeWidth = placeTv.getMeasuredWidth();

            weekParams = new LinearLayout.LayoutParams(placeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            weekLayout.setLayoutParams(weekParams);

            String[] weekChars = week.split("");

            // Week labels are only set when the split gives at least three characters. Otherwise
            // the three week views keep their layout text.
            if (weekChars.length >= 3) {
                weekTv1.setText(weekChars[0]);
                weekTv2.setText(weekChars[1]);
                weekTv3.setText(weekChars[2]);
            }

            if (list.size() == 1) {
                itemParams.width = panelWidth;
            } else if (list.size() <= 2) {
                itemParams.width = panelWidth / 2;
            } else {
                itemParams.width = panelWidth / 3;
            }

            itemParams.gravity = 4;
            view.setLayoutParams(itemParams);

            mConcertInfoLinearLayout.addView(view);
        }
    }

    /**
     * Builds the article request with its callbacks and queues it under TAG through the base
     * class.
     */
    private void startLoadDataTask() {
        Request<ArticleDetailInfo> request = HttpRequestManager.getArticleDetailInfo(mArticleId,
                new OnHttpResultHandler<ArticleDetailInfo>() {

                    @Override
                    public void onSuccess(ArticleDetailInfo result) {

                        mArticleDetailInfo = result;

                        // Set before the detach check, so a result that arrives after detach still
                        // stops further retries.
                        hasData = true;

                        if (!isFragmentDetach()) {
                            setTopBgIv(result.getBgImg());
                            //解析演出信息
                            initData(result.getConcernInfo());

                            List<String> subtitleList = result.getSubtitle();
                            List<String> contentList = result.getContent();

                            // The first content paragraph becomes the share text, with a string
                            // resource used when it is empty. This reads index 0, so the content
                            // list must not be empty.
                            mShareText = contentList.get(0);
                            if (TextUtils.isEmpty(mShareText)) {
                                mShareText = getActivity().getString(R.string.deful_share_text);
                            }

                            List<String> imgList = result.getImg();

                            // The id from the server replaces the one from the arguments and is
                            // the one used later for collecting and sharing.
                            mArticleId = result.getArticleId();
                            mTitle = result.getTitle();
                            mTag = result.getTag();
                            mTop = result.getTop();
                            mShareImg = result.getShareImg();
                            mBuyUrl = result.getBuyUrl();

                            authorTv.setText(result.getAuthor());
                            //解析服务端返回的文章内容
                            int size = subtitleList.size();

                            for (int i = 0; i < size; i++) {
                                String subTitle = subtitleList.get(i);
                                String content = contentList.get(i);
                                String imgUrl = imgList.get(i);

                                if (!TextUtils.isEmpty(subTitle) || !TextUtils.isEmpty(content) || !TextUtils.isEmpty(imgUrl)) {
                                    addView(subTitle, content, imgUrl);
                                }
                            }
                            // Counts the article view through a base-class helper, only after the
                            // page has been filled.
                            addUmengArticleClickCount(result);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // Clearing the flag lets the network receiver or a re-created view start
                        // the request again.
                        hasData = false;
                        if (isFragmentDetach()) {

                        } else {
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isFragmentDetach()) {

                        } else {
                        }
                    }
                });

        addRequest(request, TAG);
    }

    /**
     * An empty url shows the default cover directly. Otherwise Glide loads the full URL, caches it
     * on disk, shows a placeholder while loading and falls back to the same default cover on
     * error.
     */
    private void setTopBgIv(String url) {

        if (!TextUtils.isEmpty(url)) {
            //如果有数据，根据url设置背景图片
            Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(url)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.content_default_icon)
                    .error(R.drawable.content_bg_default_icon).into(mTopBgIv);
        } else {
            //设置默认图片
            mTopBgIv.setImageResource(R.drawable.content_bg_default_icon);
        }

    }

    /**
     * Builds one content block and hides each part whose value is empty, so a block may show only
     * a title, only text or only an image.
     */
    private void addView(String subTitle, String content, String imgUrl) {
        View fullContent = LayoutInflater.from(getActivity()).inflate(R.layout.content_child_item, null);
        LinearLayout titleLayout = (LinearLayout) fullContent.findViewById(R.id.title_layout);
        TextView subTitleTv = (TextView) fullContent.findViewById(R.id.title_tv);
        TextView contentTv = (TextView) fullContent.findViewById(R.id.content_tv);
        ImageView contentImgIv = (ImageView) fullContent.findViewById(R.id.content_iv);

        //设置数据
        if (!TextUtils.isEmpty(subTitle)) {
            titleLayout.setVisibility(View.VISIBLE);
            subTitleTv.setTypeface(typeFaceTitle);
            subTitleTv.setText(subTitle);
        } else {
            titleLayout.setVisibility(View.GONE);
            subTitleTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            contentTv.setTypeface(typeFaceContent);
            //处理换行符
            content = "\t\t\t" + content.replace("\n", "\n\t\t\t");
            contentTv.setText(content);
        } else {
            contentTv.setVisibility(View.GONE);
        }

        // Attached before the empty-url check, so the image view gets the listener even when it is
        // hidden.
        setOnTouchListener(contentImgIv, imgUrl);

        if (!TextUtils.isEmpty(imgUrl)) {
            // Urls are added to the shared global list in the same order the blocks are added.
            GlobalVar.imageUrlList.add(imgUrl);
            Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(imgUrl)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.content_default_icon).error(R.drawable.content_default_icon).into(contentImgIv);
        } else {
            contentImgIv.setVisibility(View.GONE);
        }
        mContentParentLayout.addView(fullContent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selection_go_back_iv:
                // Goes back within the fragment back stack when it has entries; otherwise it
                // closes the hosting activity.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.concert_info_linearLayout://双击回到顶部

                // A tap more than 500 ms after the recorded time only starts a new window. A tap
                // within it scrolls to the top without resetting the time, so further quick taps
                // also scroll.
                if (System.currentTimeMillis() - lastTime > 500) {
                    lastTime = System.currentTimeMillis();
                } else {
                    //回到顶部
                    mScrollView.fullScroll(SelectionNestedScrollView.FOCUS_UP);
                }
                break;
            case R.id.collect_iv:
                // Without a login only a prompt is shown, and nothing is collected.
                if (!getApp().isLogined()) {
                    ToastUtils.showDialog(getActivity(), R.drawable.login_please);
                    return;
                }
                collectArticle(mArticleId, TAG);
                // The icon and toast follow the database lookup made right after collectArticle.
                if (DB.get().queryCollectArticleById(mArticleId)) {
                    mCollectIv.setSelected(false);
                    ToastUtils.showDialog(getActivity(), R.drawable.collect_cancle);
                } else {
                    mCollectIv.setSelected(true);
                    ToastUtils.showDialog(getActivity(), R.drawable.collect_success);
                }
                break;
            case R.id.share:
                // The share fields stay null until a load succeeds, and all four share actions
                // pass the same values.
                share(mArticleId, mTitle, mShareImg, mTag, mTop, mShareText);
                break;
            case R.id.concert_qq_share_iv:
                shareQQ(mArticleId, mTitle, mShareImg, mTag, mTop, mShareText);
                break;
            case R.id.concert_weixin_share_iv:
                shareWeixin(mArticleId, mTitle, mShareImg, mTag, mTop, mShareText);
                break;
            case R.id.concert_weibo_share_iv:
                shareWeibo(mArticleId, mTitle, mShareImg, mTag, mTop, mShareText);
                break;
            case R.id.concert_buy_tv:
                // The link opens only when the loaded article has a non-empty buy URL.
                if (!TextUtils.isEmpty(mBuyUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBuyUrl));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private void registerNetWorkReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens only on the local broadcast manager, for the base class's network-enabled
        // action.
        filter.addAction(ACTION_NETWORK_ENABLE);
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    private void unregisterNetWorkReceiver() {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Held in a field so that the same instance is both registered and unregistered.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!hasData) {
                startLoadDataTask();//如果现在有网络了，而且之前没有请求成功啊过信息，那么再重新请求一下
            }
        }
    };
}
