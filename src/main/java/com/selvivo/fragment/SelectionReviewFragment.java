/*
 * Shows one review article: it loads the article by id over HTTP, fills a header card (song cover,
 * name, singer, style icon, play button) and appends one inflated row per subtitle, content and
 * image entry. onCreate turns dimension resources into per-pixel ratios, and onViewCreated
 * captures the header's layout params and resting top margin, which scrollChanged then changes on
 * every scroll to shrink, slide and fade the header and move the background image. A local
 * broadcast receiver, registered in onCreate and unregistered in onDetach, retries the load when
 * the network comes back and keeps the play/pause icon in step with the music controller. The root
 * view is cached, so view lookup and listener setup happen once per fragment instance.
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
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivo.activity.GeneRaidoActivity;
import com.selvivo.activity.MainActivity;
import com.selvivo.activity.R;
import com.selvivo.activity.UnLoginTipActivity;
import com.selvivo.database.DB;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.models.Song;
import com.selvivo.player.MusicController;
import com.selvivo.player.MusicService;
import com.selvivo.util.GlobalVar;
import com.selvivo.util.ToastUtils;
import com.selvivo.view.SelectionNestedScrollView;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

/**
 * 评论详情页
 */

public class SelectionReviewFragment extends BaseFragment implements SelectionNestedScrollView.ScrollListener, View.OnClickListener {
    /**
     * Used as the tag for the detail request in addRequest and passed to collectArticle.
     */
    public static final String TAG = SelectionReviewFragment.class.getSimpleName();
    private View mRootView;
    private SelectionNestedScrollView mScrollView;
    // 子条目布局
    private LinearLayout mInfoLayout;
    private LinearLayout mSingerLayout;
    private LinearLayout mContentParentLayout;
    /**
     * Captured once in onViewCreated, then changed in place by scrollChanged and applied to the
     * views with setLayoutParams.
     */
    private ViewGroup.MarginLayoutParams mInfoLayoutParams;
    private ViewGroup.MarginLayoutParams mSingerBgIvParams;
    private ViewGroup.MarginLayoutParams mSongStyleIvParams;
    // 歌手背景Iv
    private ImageView mReviewSingerIv;
    // 播放/暂停图标
    private ImageView mReviewPlayIv;
    // 歌曲风格
    private ImageView mSongStyleIv;
    // 标题说明
    private TextView mReviewSongNameTv;
    private TextView mReviewSingerTv;
    // 渐变透明度
    private float mAlpha = 1;

    // 滑动过程中 渐变余量
    private float mAlphaOffset;
    /**
     * Scroll distance in pixels over which the header animation runs, taken from
     * review_top_layout_height.
     */
    private int mMoveTopEdge;
    /**
     * Resting top margin of the header card, read from the inflated layout; it is the upper clamp
     * for topMargin while scrolling.
     */
    private int mMoveBottomEdge;
    private float mMoveOffset;

    // 滑动结束布局左右间距
    private int mSeletionTopLayoutMargin;
    // 滑动结束布局高度
    private int mSeletionTopLayoutHeight;
    private float mChangeOffset;
    // 图标移动范围
    private float mSingerLayoutMoveOffset;
    /**
     * Subtracted from the singer layout's translation. At scroll 0, mMoveX equals this range, so
     * the translation is 0. At mMoveTopEdge it reaches minus this range, sliding the layout left.
     */
    private int mSingerLayoutOffsetRange;

    /**
     * Always 0 here; the lower clamp for margins, the style icon height and the translation terms.
     */
    private int mTopEdge;
    private float mInfoLayoutDeleteHeight;
    /**
     * Works like mSingerLayoutOffsetRange, but for the play button.
     */
    private int mPlayButtonOffsetRange;

    /**
     * Scratch value reused in turn for the singer layout and then the play button.
     */
    private float mMoveX = 0;
    private float mPlayButtonMoveOffset;

    // 布局margin渐变余量
    private float mOffset;
    private float mSongStyleOffset;
    /**
     * Full height of the style icon; the upper clamp used when scrolling back up.
     */
    private int mSongStyleHeight;
    // 音乐背景
    private ImageView mTopBgIv;
    //返回按钮
    private ImageView mGoBackIv;
    //分享按钮
    private ImageView mShareIv;
    /**
     * Null until a load succeeds; it is handed to onScrolltoBottomListener on every scroll.
     */
    private ArticleDetailInfo mArticleDetailInfo;
    /**
     * Comes from the "articleid" argument. It keys the detail request, the collect lookup and
     * sharing, and the receiver compares it with the current song id.
     */
    private String mArticleId;
    //作者名字
    private TextView mAuthorTv;
    //分享相关
    private String mTitle;
    private String mShareText;
    private String mTag;
    private int mTop;
    private String coverImg;
    private String mImgUrl;
    private String mShareImg;
    private ImageView mCollectIv;
    /**
     * True after a successful load, false after an error. onViewCreated and the network broadcast
     * only reload when it is false.
     */
    private boolean hasData = false;
    private MusicController mMusicController;
    /**
     * Set only when the article carries music info; the play button plays nothing without it.
     */
    private Song mSong;
    private Typeface typeFaceContent;
    private Typeface typeFaceTitle;

    /**
     * Indexed by the song's music type minus one, so type 1 maps to the first drawable and type 18
     * to the last. onSuccess skips other types, which leaves the layout's own image.
     */
    private int mSongType[] = {
            R.drawable.review_song_type_1,
            R.drawable.review_song_type_2,
            R.drawable.review_song_type_3,
            R.drawable.review_song_type_4,
            R.drawable.review_song_type_5,
            R.drawable.review_song_type_6,
            R.drawable.review_song_type_7,
            R.drawable.review_song_type_8,
            R.drawable.review_song_type_9,
            R.drawable.review_song_type_10,
            R.drawable.review_song_type_11,
            R.drawable.review_song_type_12,
            R.drawable.review_song_type_13,
            R.drawable.review_song_type_14,
            R.drawable.review_song_type_15,
            R.drawable.review_song_type_16,
            R.drawable.review_song_type_17,
            R.drawable.review_song_type_18,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMusicController = getApp().getMusicController();
        // Registered here rather than in onCreateView, so it lives from creation until onDetach.
        registerMusicReceiver();
        mTopEdge = 0;
        mSeletionTopLayoutHeight = (int) getResources().getDimension(R.dimen.selection_top_layout_height);
        mSingerLayoutOffsetRange = (int) getResources().getDimension(R.dimen.selection_top_singerlayout_offset);
        mPlayButtonOffsetRange = (int) getResources().getDimension(R.dimen.selection_top_playbutton_offset);
        mSeletionTopLayoutMargin = (int) getResources().getDimension(R.dimen.selection_top_layot_lr_margin);
        mMoveTopEdge = (int) getResources().getDimension(R.dimen.review_top_layout_height);
        // Each ratio below divides a target size by mMoveTopEdge. Multiplying by (mMoveTopEdge -
        // t) then moves linearly from the full size at t = 0 to 0 at t = mMoveTopEdge.
        mOffset = getResources().getDimension(R.dimen.selection_top_layot_lr_margin) / getResources().getDimension(R.dimen.review_top_layout_height);
        // 计算滑动渐变余量
        mAlphaOffset = 1 / getResources().getDimension(R.dimen.review_top_layout_height);
        mMoveOffset = getResources().getDimension(R.dimen.selection_top_layout_height) / getResources().getDimension(R.dimen.review_top_layout_height);
        mSingerLayoutMoveOffset = getResources().getDimension(R.dimen.selection_top_singerlayout_offset) / getResources().getDimension(R.dimen.review_top_layout_height);
        mPlayButtonMoveOffset = getResources().getDimension(R.dimen.selection_top_playbutton_offset) / getResources().getDimension(R.dimen.review_top_layout_height);
        mInfoLayoutDeleteHeight = getResources().getDimension(R.dimen.selection_top_layout_review_top_height);
        mChangeOffset = getResources().getDimension(R.dimen.selection_top_layout_review_top_height) / getResources().getDimension(R.dimen.selection_top_layout_height);
        // With this ratio the style icon is song_style_height tall at scroll 0 and shrinks to 0 at
        // mMoveTopEdge.
        mSongStyleOffset = getResources().getDimension(R.dimen.song_style_height) / getResources().getDimension(R.dimen.review_top_layout_height);
        mSongStyleHeight = (int) getResources().getDimension(R.dimen.song_style_height);
        if (getArguments() != null) {
            mArticleId = getArguments().getString("articleid");
            coverImg = getArguments().getString("coverImg");
        }
        // Both typefaces are built once here and reused for every row added later.
        typeFaceContent = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Regular.ttf");
        typeFaceTitle = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Black.ttf");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the tree only on the first call; later calls reuse the same tree with
        // its loaded content and current scroll state.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.selection_review_detail, container, false);
            mGoBackIv = (ImageView) mRootView.findViewById(R.id.selection_go_back_iv);
            mGoBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops this fragment if the back stack has entries; otherwise it closes the
                    // hosting activity.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
            mTopBgIv = (ImageView) mRootView.findViewById(R.id.image_cover);
            mInfoLayout = (LinearLayout) mRootView.findViewById(R.id.info_layout);
            // Needs mInfoLayout to be set first, because the header's children are looked up
            // inside it.
            initInfoLayoutView();
            mScrollView = (SelectionNestedScrollView) mRootView.findViewById(R.id.scroll_view);
            mContentParentLayout = (LinearLayout) mRootView.findViewById(R.id.content_parent_layout);
            mShareIv = (ImageView) mRootView.findViewById(R.id.share);
            mAuthorTv = (TextView) mRootView.findViewById(R.id.review_author_tv);
            mCollectIv = (ImageView) mRootView.findViewById(R.id.review_collect_iv);
            mAuthorTv.setTypeface(typeFaceContent);
            mInfoLayout.setOnClickListener(this);
            mScrollView.setScrollViewListener(this);
            setOndispatchTouchEvent(mScrollView);
            mShareIv.setOnClickListener(this);
            mCollectIv.setOnClickListener(this);
        }

        // A cached view still attached to an earlier container must be detached, because a view
        // can have only one parent and adding it again would throw.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Looks up the header card's children and makes the play icon report to this fragment's
     * onClick.
     */
    private void initInfoLayoutView() {
        mSingerLayout = (LinearLayout) mInfoLayout.findViewById(R.id.singer_layout);
        mReviewSingerIv = (ImageView) mInfoLayout.findViewById(R.id.review_singer_bg_iv);
        mReviewSongNameTv = (TextView) mInfoLayout.findViewById(R.id.review_song_name_tv);
        mReviewSingerTv = (TextView) mInfoLayout.findViewById(R.id.review_singer_tv);
        mReviewPlayIv = (ImageView) mInfoLayout.findViewById(R.id.review_song_play_iv);
        mSongStyleIv = (ImageView) mInfoLayout.findViewById(R.id.song_style_iv);
        mReviewPlayIv.setOnClickListener(this);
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
        // At this point the params still hold the XML values, so topMargin is the resting position
        // that mMoveBottomEdge keeps as its upper clamp.
        mInfoLayoutParams = (ViewGroup.MarginLayoutParams) mInfoLayout.getLayoutParams();
        mMoveBottomEdge = mInfoLayoutParams.topMargin;
        mSingerBgIvParams = (ViewGroup.MarginLayoutParams) mReviewSingerIv.getLayoutParams();
        mSongStyleIvParams = (ViewGroup.MarginLayoutParams) mSongStyleIv.getLayoutParams();
        startLoadDataTask();
        // Starts the background at the scale scrollChanged gives at alpha 1 (1.5), so the first
        // scroll event does not make it jump.
        setMaxTopBgIv();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a collect change made on another screen shows when the user
        // returns.
        if (DB.get().queryCollectArticleById(mArticleId)) {
            mCollectIv.setSelected(true);
        } else {
            mCollectIv.setSelected(false);
        }
    }

    private void startLoadDataTask() {
        // The callbacks check isFragmentDetach before touching views, because the response can
        // arrive after the fragment has left.
        Request<ArticleDetailInfo> request = HttpRequestManager.getArticleDetailInfo(mArticleId, new OnHttpResultHandler<ArticleDetailInfo>() {
            @Override
            public void onSuccess(ArticleDetailInfo result) {
                // Result and flag are stored before the detach check, so a late success still
                // stops later retries.
                mArticleDetailInfo = result;
                hasData = true;
                if (isFragmentDetach()) {
                    return;
                }
                setTopBgIv(result.getBgImg());
                if (result.getMusicInfo() != null) {
                    setDataToInfoLayoutView(result.getMusicInfo());
                    mSong = result.getMusicInfo();
                    // Keeps the index inside mSongType: only types 1 to 18 change the icon.
                    if (mSong.getMusic_type() > 0 && mSong.getMusic_type() <= mSongType.length) {
                        mSongStyleIv.setImageResource(mSongType[mSong.getMusic_type() - 1]);
                    }
                    //如果当前播放曲目和获取的信息相同， 更改播放/暂停状态
                    Song song = mMusicController.getCurrentSong();
                    // The icon is synced with the controller's state only when the loaded song is
                    // the one currently held by the controller.
                    if (song != null && song.getMusic_id().equals(mSong.getMusic_id())) {
                        onStateChanged(mMusicController.getState());
                    }
                }
                List<String> subtitleList = result.getSubtitle();
                List<String> contentList = result.getContent();
                // The first content paragraph becomes the share text, with a string resource used
                // when it is empty.
                mShareText = contentList.get(0);
                if (TextUtils.isEmpty(mShareText)) {
                    mShareText = getActivity().getString(R.string.deful_share_text);
                }
                List<String> imgList = result.getImg();
                // The loop runs over the subtitle count and reads content and image at the same
                // index, so those lists must be at least as long as the subtitle list.
                int size = subtitleList.size();
                for (int i = 0; i < size; i++) {
                    String subTitle = subtitleList.get(i);
                    String content = contentList.get(i);
                    String img = imgList.get(i);
                    // A row is added when any of its three parts is non-empty; an index with all
                    // three empty adds nothing.
                    if (!TextUtils.isEmpty(subTitle) || !TextUtils.isEmpty(content) || !TextUtils.isEmpty(img)) {
                        addView(subTitle, content, img);
                    }
                }
                mTitle = result.getTitle();
                mTag = result.getTag();
                mTop = result.getTop();
                mImgUrl = result.getCoverImg();
                mShareImg = result.getShareImg();
                mAuthorTv.setText(result.getAuthor());
                addUmengArticleClickCount(result);
            }

            @Override
            public void onError(int code, String message) {
                // Clearing the flag lets the next network-enable broadcast or view re-creation try
                // again.
                hasData = false;
                if (isFragmentDetach()) {
                    return;
                }
            }

            @Override
            public void onFinish() {
                if (isFragmentDetach()) {
                    return;
                }
            }
        });
        // Queued under TAG through the base class.
        addRequest(request, TAG);
    }

    private void setDataToInfoLayoutView(Song song) {
        String cover = song.getCover();
        // An empty cover shows the default icon directly; for a URL, the same icon is also the
        // placeholder and error image.
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(cover))).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.content_song_default_icon).error(R.drawable.content_song_default_icon).into(mReviewSingerIv);

        } else {
            mReviewSingerIv.setImageResource(R.drawable.content_song_default_icon);
        }
        mReviewSongNameTv.setText(song.getMusic_name());
        mReviewSingerTv.setText(song.getSinger());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate, so the receiver stays active while the fragment
        // is attached.
        unregisterMusicReceiver();
    }

    @Override
    public void scrollChanged(int l, int t, int oldl, int oldt) {
        // Past 2000 px of scroll, this asks the base class for the "main" guide dialog, and it
        // does so on every scroll event while t stays above 2000.
        if (t > 2000) {
            showGuideDialog("main");
        }

        // Scrolling up from inside the animation range adds the scroll delta to topMargin and
        // clamps each value at its full size. Any other move recomputes the values from t and
        // clamps them at 0. Because t < oldt ≤ mMoveTopEdge here, mMoveTopEdge - t is positive.
        if (oldt > t && oldt <= mMoveTopEdge) {
            // Adds the delta instead of recomputing, so this relies on topMargin already matching
            // the previous position; the clamp below caps it at the resting margin.
            mInfoLayoutParams.topMargin = mInfoLayoutParams.topMargin + (oldt - t);
            if (mInfoLayoutParams.topMargin > mMoveBottomEdge) {
                mInfoLayoutParams.topMargin = mMoveBottomEdge;
            }

            mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - t) * mOffset);
            mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - t) * mOffset);
            if (mInfoLayoutParams.leftMargin > mSeletionTopLayoutMargin || mInfoLayoutParams.rightMargin > mSeletionTopLayoutMargin) {
                mInfoLayoutParams.leftMargin = mSeletionTopLayoutMargin;
                mInfoLayoutParams.rightMargin = mSeletionTopLayoutMargin;
            }
            // Height follows the side margin. With lr margin m and top height H: margin m gives H,
            // margin m/2 gives H − m, and margin 0 gives H − 2m.
            mInfoLayoutParams.height = mSeletionTopLayoutHeight - (mSeletionTopLayoutMargin - mInfoLayoutParams.leftMargin) * 2;

            mSongStyleIvParams.height = (int) ((mMoveTopEdge - t) * mSongStyleOffset);
            if (mSongStyleIvParams.height > mSongStyleHeight) {
                mSongStyleIvParams.height = mSongStyleHeight;
            }
            // The style icon's top margin tracks the card's side margin, so both shrink together.
            mSongStyleIvParams.topMargin = mInfoLayoutParams.leftMargin;

            mMoveX = (mMoveTopEdge - t) * mSingerLayoutMoveOffset;
            if (mMoveX > mSeletionTopLayoutHeight) {
                mMoveX = mSeletionTopLayoutHeight;
            }
            // At t = 0, mMoveX equals mSingerLayoutOffsetRange and the translation is 0. At t =
            // mMoveTopEdge, the translation is −mSingerLayoutOffsetRange.
            ViewHelper.setTranslationX(mSingerLayout, mMoveX - mSingerLayoutOffsetRange);

            mMoveX = (mMoveTopEdge - t) * mPlayButtonMoveOffset;
            if (mMoveX > mSeletionTopLayoutHeight) {
                mMoveX = mSeletionTopLayoutHeight;
            }
            ViewHelper.setTranslationX(mReviewPlayIv, mMoveX - mPlayButtonOffsetRange);
        } else {
            // The card moves one to one with the scroll. For example, with a resting margin of
            // 300, t = 120 gives 180, and t = 400 gives −100, clamped to 0.
            mInfoLayoutParams.topMargin = mMoveBottomEdge - t;
            if (mInfoLayoutParams.topMargin < mTopEdge) {
                mInfoLayoutParams.topMargin = mTopEdge;
            }

            // Past mMoveTopEdge this goes negative, and the clamp below pins both margins at 0.
            mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - t) * mOffset);
            mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - t) * mOffset);
            if (mInfoLayoutParams.leftMargin < mTopEdge || mInfoLayoutParams.rightMargin < mTopEdge) {
                mInfoLayoutParams.leftMargin = mTopEdge;
                mInfoLayoutParams.rightMargin = mTopEdge;
            }
            mInfoLayoutParams.height = mSeletionTopLayoutHeight - (mSeletionTopLayoutMargin - mInfoLayoutParams.leftMargin) * 2;

            // Below 0 once t passes mMoveTopEdge, so it is clamped to 0.
            mSongStyleIvParams.height = (int) ((mMoveTopEdge - t) * mSongStyleOffset);
            if (mSongStyleIvParams.height < mTopEdge) {
                mSongStyleIvParams.height = mTopEdge;
            }
            mSongStyleIvParams.topMargin = mInfoLayoutParams.leftMargin;

            //移动 歌手图标 和音乐播放图标
            mMoveX = (mMoveTopEdge - t) * mSingerLayoutMoveOffset;
            if (mMoveX < mTopEdge) {
                mMoveX = mTopEdge;
            }
            ViewHelper.setTranslationX(mSingerLayout, mMoveX - mSingerLayoutOffsetRange);

            mMoveX = (mMoveTopEdge - t) * mPlayButtonMoveOffset;
            if (mMoveX < mTopEdge) {
                mMoveX = mTopEdge;
            }
            ViewHelper.setTranslationX(mReviewPlayIv, mMoveX - mPlayButtonOffsetRange);
        }
        //渐变歌手图片
        mAlpha = (mMoveTopEdge - t) * mAlphaOffset;
        if (mAlpha < 0) {
            mAlpha = 0;
        } else if (mAlpha > 1) {
            mAlpha = 1;
        }
        mReviewSingerIv.setAlpha(mAlpha);
        mSongStyleIv.setAlpha(mAlpha);
        // Changing the params objects alone does not re-lay the views, so they are set back onto
        // the views after either branch.
        mSongStyleIv.setLayoutParams(mSongStyleIvParams);
        mInfoLayout.setLayoutParams(mInfoLayoutParams);
        // The play button scales from 0.75 at alpha 0 up to 1 at alpha 1.
        ViewHelper.setScaleX(mReviewPlayIv, 0.75f + 0.25f * mAlpha);
        ViewHelper.setScaleY(mReviewPlayIv, 0.75f + 0.25f * mAlpha);
        //音乐背景渐变
        int topBgIvHeight = mTopBgIv.getHeight();
        // The offset is −h/2 + h·alpha/2: 0 at alpha 1 and −h/2 at alpha 0, so the image rises by
        // up to half its height.
        ViewHelper.setTranslationY(mTopBgIv, -topBgIvHeight * 0.5F + topBgIvHeight * mAlpha * 0.5F);
        // Scale is 1.5·alpha and is applied only above 1, which means alpha above 2/3. For
        // example, alpha 0.8 gives 1.2. Below that, the last scale applied stays in place.
        float scale = mAlpha + (mAlpha * 0.5F);
        if (scale > 1) {
            ViewHelper.setScaleY(mTopBgIv, scale);
            ViewHelper.setScaleX(mTopBgIv, scale);
        }
        // Called on every scroll event; the article info is null until a load succeeds.
        onScrolltoBottomListener(mScrollView, mArticleDetailInfo);
    }

    private void setMaxTopBgIv() {
        // Matches 1.5 · mAlpha at alpha 1 in scrollChanged.
        ViewHelper.setScaleY(mTopBgIv, 1.5f);
        ViewHelper.setScaleX(mTopBgIv, 1.5f);
    }

    private void setTopBgIv(String bgImg) {
        if (!TextUtils.isEmpty(bgImg)) {
            // Unlike the song cover, this uses different drawables for placeholder and error; an
            // empty URL goes straight to the error drawable.
            Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(bgImg))).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.content_default_icon).error(R.drawable.content_bg_default_icon).into(mTopBgIv);
        } else {
            mTopBgIv.setImageResource(R.drawable.content_bg_default_icon);
        }
    }

    /**
     * 添加布局
     */
    private void addView(String subTitle, String content, String img) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.content_child_item, null);
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        // A row with no subtitle hides both the title block and the title text.
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
        ImageView imageView = (ImageView) view.findViewById(R.id.content_iv);

        if (!TextUtils.isEmpty(subTitle)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTv.setTypeface(typeFaceTitle);
            titleTv.setText(subTitle);
        } else {
            titleLayout.setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentTv.setTypeface(typeFaceContent);
            // Indents the start of the text and every line after a newline by three tabs. For
            // example, "a\nb" becomes "\t\t\ta\n\t\t\tb".
            contentTv.setText("\t\t\t" + content.replace("\n", "\n\t\t\t"));
        } else {
            contentTv.setVisibility(View.GONE);
        }
        setOnTouchListener(imageView, img);
        if (!TextUtils.isEmpty(img)) {
            // Each non-empty image URL is appended to the shared global list in row order.
            GlobalVar.imageUrlList.add(img);
            Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(img))).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.content_default_icon).error(R.drawable.content_default_icon).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Rows are appended after any rows already in the container.
        mContentParentLayout.addView(view);
    }

    /**
     * Time of the last tap on the header that was not part of a double tap.
     */
    private long lastTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                share(mArticleId, mTitle, mShareImg, mTag, mTop, mShareText);
                break;
            case R.id.review_song_play_iv:
                // A user who is not logged in gets the login tip screen (request code 1) with a
                // fade-in, and nothing is played.
                if (!getApp().isLogined()) {
                    Intent loginTipIntent = new Intent(getActivity(), UnLoginTipActivity.class);
                    startActivityForResult(loginTipIntent, 1);
                    getActivity().overridePendingTransition(0, android.R.anim
                            .fade_in);
                    return;
                }
                // A negative result from queryAllGeneInfoById opens GeneRaidoActivity sliding up
                // instead of playing.
                if (DB.get().queryAllGeneInfoById() < 0) {
                    Intent geneRaidoIntent = new Intent(getActivity(), GeneRaidoActivity.class);
                    startActivity(geneRaidoIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, 0);
                    return;
                }
                // Without network only a toast is shown; the code still goes on to play.
                if (!getApp().checkNetWorkEnable()) {
                    ToastUtils.toast(getActivity().getApplicationContext(), "网络不可用，请稍后再试");
                }
                if (mSong != null) {
                    mMusicController.playSong(mSong);
                    //修改owner 中的play_button状态
                    if (getActivity() instanceof MainActivity) {
                        // keepPlayTag is set to the opposite of the activity's current
                        // statePlaying value.
                        if (((MainActivity) getActivity()).statePlaying) {
                            ((MainActivity) getActivity()).keepPlayTag = false;
                        } else {
                            ((MainActivity) getActivity()).keepPlayTag = true;
                        }
                    }
                }
                break;
            case R.id.info_layout:
                // 双击回到顶部
                if ((System.currentTimeMillis() - lastTime) > 500) {
                    lastTime = System.currentTimeMillis();
                } else {
                    mScrollView.fullScroll(View.FOCUS_UP);
                }
                break;
            case R.id.review_collect_iv:
                if (!getApp().isLogined()) {
                    ToastUtils.showDialog(getActivity(), R.drawable.login_please);
                    return;
                }
                // The icon and dialog follow the local DB state read right after collectArticle. A
                // found article gets a deselected icon and the cancel image; otherwise the icon is
                // selected and the success image shows.
                collectArticle(mArticleId, TAG);
                if (DB.get().queryCollectArticleById(mArticleId)) {
                    mCollectIv.setSelected(false);
                    ToastUtils.showDialog(getActivity(),R.drawable.collect_cancle);
                } else {
                    mCollectIv.setSelected(true);
                    ToastUtils.showDialog(getActivity(),R.drawable.collect_success);
                }
                break;
        }
    }

    /**
     * Subscribes to seven player actions plus the base class's network-enable action, through
     * LocalBroadcastManager, so only in-process broadcasts arrive.
     */
    private void registerMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chrrs.cherrymusic.action.STATE_UPDATE");
        filter.addAction("com.chrrs.cherrymusic.action.BUFFER_UPDATE");
        filter.addAction("com.chrrs.cherrymusic.action.TIME_UPDATE");
        filter.addAction("com.chrrs.cherrymusic.action.COMPLETION");
        filter.addAction("com.chrrs.cherrymusic.action.UPDATE_SONG");
        filter.addAction("com.chrrs.cherrymusic.action.UPDATE_SONG_DETAIL");
        filter.addAction("com.chrrs.cherrymusic.action.ACTION_HAS_NOT_SONG");
        filter.addAction(ACTION_NETWORK_ENABLE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filter);
    }

    private void unregisterMusicReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A network-enable broadcast reloads only while no data has loaded, and it still falls
            // through to the play-state handling below.
            if (ACTION_NETWORK_ENABLE.equals(intent.getAction()) && !hasData) {
                startLoadDataTask();
            }

            if (mMusicController != null) {
                // When mArticleId differs from the controller's current song id, every action
                // resets the icon to stopped. On a match, only the state-update action changes it,
                // using the "state" extra, whose default of −1 leaves the icon as it is.
                if (!mArticleId.equals(mMusicController.getCurrentSongID())) {
                    //如果自己播放的歌曲不是当前播放列表的歌曲，就加载成无效状态
                    onStateChanged(MusicService.STATE_STOPPED);
                } else {
                    switch (action) {
                        case "com.chrrs.cherrymusic.action.STATE_UPDATE":
                            int state = intent.getIntExtra("state", -1);
                            onStateChanged(state);
                            break;
                    }
                }
            }
        }
    };

    private void onStateChanged(int state) {
        // Stopped and paused show the play image, preparing and playing the pause image. Any other
        // value leaves the icon as it is.
        switch (state) {
            case MusicService.STATE_STOPPED:
                mReviewPlayIv.setImageResource(R.drawable.review_play_icon2);
                break;
            case MusicService.STATE_PREPARING:
                mReviewPlayIv.setImageResource(R.drawable.review_pause_icon2);
                break;
            case MusicService.STATE_PLAYING:
                mReviewPlayIv.setImageResource(R.drawable.review_pause_icon2);
                break;
            case MusicService.STATE_PAUSED:
                mReviewPlayIv.setImageResource(R.drawable.review_play_icon2);
                break;
        }
    }
}
