/*
 * Shows one interview article, fetched by the article id passed in the arguments, in a
 * collapsing-header layout. onCreate turns dimension resources into scroll ratios and registers a
 * network receiver and a music receiver. onViewCreated caches the layout params that the scroll
 * handlers later change and starts the load. The success callback chooses the plain title header
 * or the song header, then appends one inflated block per paragraph. Scroll callbacks shrink and
 * slide that header and move the background image, music broadcasts switch the play icon, and taps
 * handle sharing, playing, collecting and going back.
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
import android.view.ViewGroup.MarginLayoutParams;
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
 * 单次访谈
 * 
 */
public class SelectionInterviewFragment extends BaseFragment implements SelectionNestedScrollView.ScrollListener, View.OnClickListener{
	/**
	 * Used as the tag for the detail request and for the collect request.
	 */
	public static final String TAG = SelectionInterviewFragment.class.getSimpleName();
	private String mArticleId;   //文章ID
	private SelectionNestedScrollView mScrollView;  //ScrollView
	private LinearLayout mInfoLayout; // 里面包含各种布局（TextView,ImageView...）
	private LinearLayout mSongInfoLayout;  //歌曲信息布局
	private ImageView mWeiboShareIv;  //微博分享
	private ImageView mWeixinShareIv; //微信分享
	private ImageView mQqShareIv;  //QQ分享
	private MarginLayoutParams mInfoLayoutParams;  //InfoLayout布局参数
	private MarginLayoutParams mSongInfoLayoutParams; //歌曲信息布局参数
	private int mMoveTopEdge; //HeaderView向上移动的边界值
	private float mOffset;  //偏移量
	private int mMoveTopEdge_song; //音乐文章HeaderView向上移动的边界值
	private float mOffset_song;
	private int mMoveBottomEdge;  //HeaderView向下移动的边界值
	private int mMoveBottomEdge_song;
	private int mTopEdge;   //向上移动的临界值,恢复HeaderView原始大小
	private View mRootView;
	private ImageView mTopBgIv;
	private TextView mInterviewTitle;
	private TextView mInterviewSubTilte;
	private LinearLayout mContentParentLayout;
	private Typeface mBlackTypeFace;
	private Typeface mRegularTypeFace;
	private LinearLayout mSingerLayout;
	private ImageView mShareIv;
	private ImageView mCollectIv;
	private ImageView mGoBackIv;
	private TextView mAuthorTv;
	private Song mSong;
	
	private TextView mReviewSongNameTv;		//歌曲名
	private TextView mReviewSingerTv;		//原唱名
	private ImageView mReviewPlayIv;		//播放按钮
	private ImageView mReviewSingerIv;		//原唱照片
	private ImageView mSongStyleIv;			//曲风类型
	/**
	 * Indexed by music type minus one, so type 1 gives the first drawable and type 18 the last;
	 * any type outside 1 to 18 leaves the style icon as it is.
	 */
	private int[] mSongType = {R.drawable.review_song_type_1,R.drawable.review_song_type_2,R.drawable.review_song_type_3,R.drawable.review_song_type_4,R.drawable.review_song_type_5,R.drawable.review_song_type_6,R.drawable.review_song_type_7, R.drawable.review_song_type_8, R.drawable.review_song_type_9, R.drawable.review_song_type_10, R.drawable.review_song_type_11, R.drawable.review_song_type_12, R.drawable.review_song_type_13, R.drawable.review_song_type_14, R.drawable.review_song_type_15, R.drawable.review_song_type_16, R.drawable.review_song_type_17, R.drawable.review_song_type_18};

	/**
	 * Also the largest side margin the header reaches, at scroll position zero.
	 */
	private int mSeletionTopLayoutMargin;  //音乐文章状态下,歌曲布局的最小留边值
	private int mSeletionTopLayoutHeight;	//音乐文章已播放歌曲布局高度
	private ViewGroup.MarginLayoutParams mSingerBgIvParams;
	
	private int mPlayButtonOffsetRange;		//播放按钮移动范围
	private float mPlayButtonMoveOffset;		//播放按钮移动偏移量
	
	private int mSingerLayoutOffsetRange;		//原唱布局偏移范围
	private float mSingerLayoutMoveOffset;	//原唱布局偏移量
	
	private float mSongStyleOffset;			//曲风图标相对高度偏移量
	
	private ViewGroup.MarginLayoutParams mSongStyleIvParams;
	
	private MusicController mMusicController;
	
	private int mSongStyleHeight;			//曲风图标高度
	
	private String mImgUrl;  //图片Url
	private String mTitle;
	private String mTag;
	private int mTop;
	private String mShareImg;
	/**
	 * Stays false until a load succeeds; until then scroll events are ignored and a network
	 * broadcast starts the load again.
	 */
	private boolean hasData = false;
	private String mShareText;
	/**
	 * Time of the last tap on the info layout that was recorded, used to detect a second tap
	 * within 500 ms.
	 */
	private long lastTime = 0;
	private String coverImg = "";
	
    /**
     * Scratch value shared by the singer layout and play button translations in setSongInfoLayout.
     */
    private float mMoveX = 0;		//控件移动X坐标
    private float mAlpha = 1.0f;	//音乐控件透明度
    
    private float mAlphaOffset;		//透明度偏移量
    
    private ArticleDetailInfo mArticleDetailInfo;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mMusicController = getApp().getMusicController();
    	// Dimensions are read once here in pixels and only read later by the scroll handlers.
    	mSeletionTopLayoutHeight = (int)getResources().getDimension(R.dimen.selection_top_layout_height);
    	mSingerLayoutOffsetRange = (int)getResources().getDimension(R.dimen.selection_top_singerlayout_offset);
    	mPlayButtonOffsetRange = (int)getResources().getDimension(R.dimen.selection_top_playbutton_offset);
    	// Style icon height per pixel of scroll distance, so (edge minus scroll) times this gives
    	// the icon height; with a 40 px icon and a 200 px layout the ratio is 0.2, and 100 px from
    	// the edge gives a height of 20.
    	mSongStyleOffset = getResources().getDimension(R.dimen.song_style_height)/getResources().getDimension(R.dimen.review_top_layout_height);
    	mSongStyleHeight = (int)getResources().getDimension(R.dimen.song_style_height);
    	
    	// Ratios for the two horizontal slides: at a distance from the edge equal to the review
    	// top layout height the product equals the full range, which gives a translation of zero.
    	mSingerLayoutMoveOffset = getResources().getDimension(R.dimen.selection_top_singerlayout_offset)/getResources().getDimension(R.dimen.review_top_layout_height);
    	mPlayButtonMoveOffset = getResources().getDimension(R.dimen.selection_top_playbutton_offset)/getResources().getDimension(R.dimen.review_top_layout_height);
    	// Alpha falls from 1 to 0 as the distance to the edge goes from the review top layout
    	// height down to zero.
    	mAlphaOffset = 1f/getResources().getDimension(R.dimen.review_top_layout_height);
    	
    	// Zero, used as the lower bound for margins, heights, translations and the header top
    	// margin.
    	mTopEdge = 0;
    	mSeletionTopLayoutMargin = (int)getResources().getDimension(R.dimen.selection_top_layot_lr_margin);
    	mMoveTopEdge = (int) getResources().getDimension(R.dimen.interview_top_layout_height);
		mMoveTopEdge_song = (int) getResources().getDimension(R.dimen.interview_top_layout_height_song);
    	// Side margin per pixel, so (edge minus scroll) times this equals the full side margin at
    	// scroll 0; with a 20 px margin and a 200 px edge, scroll 50 gives 150 times 0.1, which is
    	// 15.
    	mOffset = getResources().getDimension(R.dimen.selection_top_layot_lr_margin)/getResources().getDimension(R.dimen.interview_top_layout_height);
		mOffset_song = getResources().getDimension(R.dimen.selection_top_layot_lr_margin)/getResources().getDimension(R.dimen.interview_top_layout_height_song);
    	Bundle arguments = getArguments();
    	// Arguments must have been set; getString on missing arguments would throw here.
    	mArticleId = arguments.getString("articleid");
    	coverImg = arguments.getString("coverImg");
    	mBlackTypeFace  = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Black.ttf");
    	mRegularTypeFace = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Regular.ttf");
    	// Both receivers stay registered until onDetach, so broadcasts can arrive while no view
    	// exists.
    	registerNetWorkReceiver();
    	registerMusicReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume so that a change to the collection made elsewhere shows;
		// mCollectIv already exists because onCreateView runs before onResume.
		if (DB.get().queryCollectArticleById(mArticleId)) {
			mCollectIv.setSelected(true);
		}else {
			mCollectIv.setSelected(false);
		}
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept and reused when the view is created again, so the views, their
		// listeners and the added content survive.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.selection_interview_detail, container, false);
			mGoBackIv = (ImageView) mRootView.findViewById(R.id.selection_go_back_iv);
			mGoBackIv.setOnClickListener(this);
			mTopBgIv = (ImageView) mRootView.findViewById(R.id.interview_image_cover);
	    	mScrollView = (SelectionNestedScrollView) mRootView.findViewById(R.id.scroll_view);
	    	mScrollView.setScrollViewListener(this);
	    	mInfoLayout = (LinearLayout) mRootView.findViewById(R.id.info_layout);    //包含各种布局
			mSongInfoLayout = (LinearLayout) mRootView.findViewById(R.id.info_layout_song);
			mInfoLayout.setOnClickListener(this);
	    	initInfoLayout();
	    	initSongInfoLayout();
			mContentParentLayout = (LinearLayout) mRootView.findViewById(R.id.content_parent_layout);
			//初始化分享布局
			mShareIv = (ImageView) mRootView.findViewById(R.id.share);
			mShareIv.setOnClickListener(this);
			//初始化收藏布局
			mCollectIv = (ImageView) mRootView.findViewById(R.id.collect_iv);
			mCollectIv.setOnClickListener(this);
			mAuthorTv = (TextView) mRootView.findViewById(R.id.interview_author_tv);
			mAuthorTv.setTypeface(mRegularTypeFace);
			setOndispatchTouchEvent(mScrollView);
		}
		// A cached root may still be attached to its old parent, and Android refuses to add a view
		// that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	
	/**
	 * 初始化布局View
	 */
	private void initInfoLayout() {
		mInterviewTitle = (TextView) mInfoLayout.findViewById(R.id.interview_title_tv);
		mInterviewSubTilte = (TextView) mInfoLayout.findViewById(R.id.interview_subtitle_tv);
	}
	
	private void initSongInfoLayout() {
		mSingerLayout = (LinearLayout) mSongInfoLayout.findViewById(R.id.singer_layout);
		mReviewSingerIv = (ImageView) mSongInfoLayout.findViewById(R.id.review_singer_bg_iv);
		mReviewSongNameTv = (TextView) mSongInfoLayout.findViewById(R.id.review_song_name_tv);
		mReviewSingerTv = (TextView) mSongInfoLayout.findViewById(R.id.review_singer_tv);
		mReviewPlayIv = (ImageView) mSongInfoLayout.findViewById(R.id.review_song_play_iv);
		mSongStyleIv = (ImageView) mSongInfoLayout.findViewById(R.id.song_style_iv);
		
		mReviewPlayIv.setOnClickListener(this);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A view re-created from the back stack reuses the cached root, which already holds the
		// content and the scale, so these are set up only once.
		if (mInfoLayoutParams != null) {
			// Only a load that has not succeeded runs again.
			if (!hasData) {
				startLoadDataTask();
			}
			return;
		}
		// Scroll handlers change these same objects and assign them back; scrolling is ignored
		// until hasData is true, which only happens after this point.
		mInfoLayoutParams = (ViewGroup.MarginLayoutParams) mInfoLayout.getLayoutParams();
		mSongInfoLayoutParams = (MarginLayoutParams) mSongInfoLayout.getLayoutParams();
		// Same dimension as mMoveTopEdge, so the header top margin and the side margins reach
		// their limits at the same scroll position.
		mMoveBottomEdge = (int)getResources().getDimension(R.dimen.interview_top_layout_height);
		mMoveBottomEdge_song = (int)getResources().getDimension(R.dimen.interview_top_layout_height_song);
		
		mSingerBgIvParams = (MarginLayoutParams) mReviewSingerIv.getLayoutParams();
		mSongStyleIvParams = (MarginLayoutParams) mSongStyleIv.getLayoutParams();
		startLoadDataTask();
		// The image starts at a scale of 1.5, the same value setTopBgAnim gives when oldy equals
		// mMoveBottomEdge.
		setMaxTopBgIv();
	}

	@Override
	public void scrollChanged(int scrollX, int scrollY, int oldx, int oldy) {
		if(hasData){
			if(scrollY>2000){
				// Shown on every scroll event past 2000 px; the helper in the base class receives
				// the key that names this screen.
				showGuideDialog("interview");
			}
			// The song header takes the place of the plain header whenever the article carries
			// music info.
			if (mSong == null) {
				// When scrolling back up from within the bottom edge, the top margin grows by the
				// scroll delta and stops at the edge.
				if (oldy > scrollY && oldy <= mMoveBottomEdge) { // 上滑
					mInfoLayoutParams.topMargin+=(oldy - scrollY);
					if (mInfoLayoutParams.topMargin > mMoveBottomEdge) {
						mInfoLayoutParams.topMargin = mMoveBottomEdge;
					}
					// Side margin follows the scroll position rather than the delta, capped at the
					// full margin.
					mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - scrollY) * mOffset);
					mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - scrollY) * mOffset);
					if (mInfoLayoutParams.leftMargin > mSeletionTopLayoutMargin || mInfoLayoutParams.rightMargin > mSeletionTopLayoutMargin) {
						mInfoLayoutParams.leftMargin = mSeletionTopLayoutMargin;
						mInfoLayoutParams.rightMargin = mSeletionTopLayoutMargin;
					}
					// oldy is reused to carry the new top margin into setTopBgAnim; the previous
					// scroll value is no longer needed.
					oldy = mInfoLayoutParams.topMargin;
				} else { // 下滑
					// In every other case the top margin is set directly from the position, for
					// example an edge of 300 and scroll 120 give 180, with zero as the floor.
					mInfoLayoutParams.topMargin = mMoveBottomEdge - scrollY;
					if (mInfoLayoutParams.topMargin < mTopEdge) {
						mInfoLayoutParams.topMargin = mTopEdge;
					}
					mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - scrollY) * mOffset);
					mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - scrollY) * mOffset);
					if (mInfoLayoutParams.leftMargin<mTopEdge || mInfoLayoutParams.rightMargin<mTopEdge) {
						mInfoLayoutParams.leftMargin = mTopEdge;
						mInfoLayoutParams.rightMargin = mTopEdge;
					}
					oldy = mInfoLayoutParams.topMargin;
				}
				mInfoLayout.setLayoutParams(mInfoLayoutParams);
				setTopBgAnim(oldy);
				onScrolltoBottomListener(mScrollView,mArticleDetailInfo);
			}else {
				setSongInfoLayout(scrollX, scrollY, oldx, oldy);
			}
		}
	}

	/**
	 * Same margin logic as the plain header, using the song edge values, and it also resizes the
	 * layout, resizes the style icon, slides the singer layout and play button, and fades the
	 * images.
	 */
	private void setSongInfoLayout(int scrollX, int scrollY, int oldx, int oldy) {
		if (oldy > scrollY && oldy <= mMoveTopEdge_song) { // 上滑
			mSongInfoLayoutParams.topMargin+=(oldy - scrollY);
			if (mSongInfoLayoutParams.topMargin > mMoveBottomEdge_song) {
				mSongInfoLayoutParams.topMargin = mMoveBottomEdge_song;
			}
			mSongInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge_song - scrollY) * mOffset_song);
			mSongInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge_song - scrollY) * mOffset_song);
			if (mSongInfoLayoutParams.leftMargin > mSeletionTopLayoutMargin || mSongInfoLayoutParams.rightMargin > mSeletionTopLayoutMargin) {
				mSongInfoLayoutParams.leftMargin = mSeletionTopLayoutMargin;
				mSongInfoLayoutParams.rightMargin = mSeletionTopLayoutMargin;
			}
			// The layout loses twice what each side margin gives up: full height 200, full margin
			// 20 and margin 15 give 200 minus 10, which is 190.
			mSongInfoLayoutParams.height = mSeletionTopLayoutHeight - (mSeletionTopLayoutMargin - mSongInfoLayoutParams.leftMargin) * 2;
			
			// Grows with the distance to the edge and is capped at the icon's own height.
			mSongStyleIvParams.height = (int) ((mMoveTopEdge_song - scrollY) * mSongStyleOffset);
        	if (mSongStyleIvParams.height > mSongStyleHeight) {
				mSongStyleIvParams.height = mSongStyleHeight;
        	}
			// Keeps the style icon's top gap equal to the layout's side margin.
			mSongStyleIvParams.topMargin = mSongInfoLayoutParams.leftMargin;
			
			// Slides from minus the full range at the edge up to zero one review-layout height
			// away; the value is capped at the top layout height before the range is subtracted.
			mMoveX = (mMoveTopEdge_song - scrollY) * mSingerLayoutMoveOffset;
			if(mMoveX>mSeletionTopLayoutHeight){
            	mMoveX = mSeletionTopLayoutHeight; 
        	}
			ViewHelper.setTranslationX(mSingerLayout, mMoveX - mSingerLayoutOffsetRange);
			
			mMoveX = (mMoveTopEdge_song - scrollY) * mPlayButtonMoveOffset;
			if(mMoveX>mSeletionTopLayoutHeight){
            	mMoveX = mSeletionTopLayoutHeight; 
        	}
			ViewHelper.setTranslationX(mReviewPlayIv, mMoveX - mPlayButtonOffsetRange);
			
			oldy = mSongInfoLayoutParams.topMargin;
		} else { // 下滑
			// Downward branch: the same computations floored at zero instead of capped.
			mSongInfoLayoutParams.topMargin = mMoveBottomEdge_song - scrollY;
			if (mSongInfoLayoutParams.topMargin < mTopEdge) {
				mSongInfoLayoutParams.topMargin = mTopEdge;
			}
			mSongInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge_song - scrollY) * mOffset_song);
			mSongInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge_song - scrollY) * mOffset_song);
			if (mSongInfoLayoutParams.leftMargin < mTopEdge || mSongInfoLayoutParams.rightMargin < mTopEdge) {
				mSongInfoLayoutParams.leftMargin = mTopEdge;
				mSongInfoLayoutParams.rightMargin = mTopEdge;
			}
			
			mSongInfoLayoutParams.height = mSeletionTopLayoutHeight - (mSeletionTopLayoutMargin - mSongInfoLayoutParams.leftMargin) * 2;
			
			mSongStyleIvParams.height = (int) ((mMoveTopEdge_song - scrollY) * mSongStyleOffset);
			if (mSongStyleIvParams.height < mTopEdge) {
				mSongStyleIvParams.height = mTopEdge;
			}
			mSongStyleIvParams.topMargin = mSongInfoLayoutParams.leftMargin;
			
			mMoveX = (mMoveTopEdge_song - scrollY) * mSingerLayoutMoveOffset;
			if(mMoveX<mTopEdge){
            	mMoveX = mTopEdge; 
        	}
			ViewHelper.setTranslationX(mSingerLayout, mMoveX - mSingerLayoutOffsetRange);
			
			mMoveX = (mMoveTopEdge_song - scrollY) * mPlayButtonMoveOffset;
			if(mMoveX<mTopEdge){
            	mMoveX = mTopEdge; 
        	}
			ViewHelper.setTranslationX(mReviewPlayIv, mMoveX - mPlayButtonOffsetRange);
			
			oldy = mSongInfoLayoutParams.topMargin;
		}
		// Example: edge 300, review height 200 and scroll 200 give 0.5, and the play button is
		// then scaled to 0.875; values are clamped to the range 0 to 1.
		mAlpha = (mMoveTopEdge_song - scrollY) * mAlphaOffset;
		if(mAlpha<0f){
        	mAlpha = 0;
        }else if (mAlpha>1) {
			mAlpha = 1.0f;
		}
		
		mReviewSingerIv.setAlpha(mAlpha);
		mSongStyleIv.setAlpha(mAlpha);
		mSongStyleIv.setLayoutParams(mSongStyleIvParams);
		mSongInfoLayout.setLayoutParams(mSongInfoLayoutParams);
		// The play button shrinks to three quarters of its size as the header fades out.
		ViewHelper.setScaleX(mReviewPlayIv, 0.75f + 0.25f*mAlpha);
		ViewHelper.setScaleY(mReviewPlayIv, 0.75f + 0.25f*mAlpha);
		// Uses mMoveBottomEdge, the plain header edge, as its reference for the image motion in
		// this song branch as well.
		setTopBgAnim(oldy);
		onScrolltoBottomListener(mScrollView,mArticleDetailInfo);
	}
	
	/**
	 * 设置动画
	 * @param oldy
	 */
	private void setTopBgAnim(float oldy) {
		// Example: edge 300 and oldy 300 give a scale of 1 and no shift; oldy 0 shifts the image
		// up by 150.
		float scale = oldy * 1.0f / mMoveBottomEdge * 1.0f;	// 缩放比例
		ViewHelper.setTranslationY(mTopBgIv,0.5f * -mMoveBottomEdge + 0.5f * mMoveBottomEdge * scale);
		// Scaled by 1.5 and applied only when above 1, which is when oldy is above two thirds of
		// the edge; oldy 250 gives 1.25, while oldy 150 gives 0.75, which is not applied, so the
		// last scale above 1 stays.
		scale = scale + scale * 0.5f; 	// 缩放比例累计计算
		if (scale > 1) {
			ViewHelper.setScaleY(mTopBgIv, scale);
			ViewHelper.setScaleX(mTopBgIv, scale);
		}
	}

	/**
	 * 设置最大图片
	 */
	private void setMaxTopBgIv(){
		float  scale = 1.5f;
		ViewHelper.setScaleY(mTopBgIv, scale);
		ViewHelper.setScaleX(mTopBgIv, scale);
	}
	
	private void startLoadDataTask() {
		// The request is added under TAG, and its callbacks return early once the fragment is
		// detached.
		Request<ArticleDetailInfo> request = HttpRequestManager.getArticleDetailInfo(mArticleId, new OnHttpResultHandler<ArticleDetailInfo>() {

			@Override
			public void onSuccess(ArticleDetailInfo articleDetailInfo) {
				// Stored before the detach check, so the field holds the latest result even when
				// nothing is shown.
				mArticleDetailInfo = articleDetailInfo;
				if(isFragmentDetach()){
					return;
				}
				mSong = articleDetailInfo.getMusicInfo();
				if (mSong != null) {
					// Moves the back and share buttons only for song articles.
					setMagin();
					mInfoLayout.setVisibility(View.GONE);
					mSongInfoLayout.setVisibility(View.VISIBLE);
					setDataToInfoLayoutView(mSong);
				}else {
					mInfoLayout.setVisibility(View.VISIBLE);
					mSongInfoLayout.setVisibility(View.GONE);
				}
				setTopBgIv(articleDetailInfo.getBgImg());
				mInterviewTitle.setText(articleDetailInfo.getInterviewTitle());
				mInterviewSubTilte.setText(articleDetailInfo.getInterviewSubTitle());
				List<String> subtitleList = articleDetailInfo.getSubtitle();
				List<String> contentList = articleDetailInfo.getContent();
				// The first content entry becomes the share text, which requires the content list
				// to hold at least one entry; when that text is empty, a string resource is used
				// instead.
				mShareText = contentList.get(0);
				if(TextUtils.isEmpty(mShareText)){
					mShareText = getActivity().getString(R.string.deful_share_text);
				}
				List<String> imgList = articleDetailInfo.getImg();
				// The subtitle list sets the block count, so the content and image lists must be
				// at least as long; an entry is skipped only when its title, content and image are
				// all empty.
				int size = subtitleList.size();
				for (int i = 0; i < size; i++) {
					String title = subtitleList.get(i);
					String content = contentList.get(i);
					String imgUrl = imgList.get(i);
					if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || !TextUtils.isEmpty(imgUrl)){
						addView(title, content, imgUrl);
					}
				}
				//文章信息初始化标题、标签、置顶信息
				mTitle = articleDetailInfo.getTitle();
			    mTag = articleDetailInfo.getTag();
				mTop = articleDetailInfo.getTop();
				mImgUrl = articleDetailInfo.getCoverImg();
				mShareImg = articleDetailInfo.getShareImg();
				mAuthorTv.setText(articleDetailInfo.getAuthor());
				addUmengArticleClickCount(articleDetailInfo);
				// This is set last. While it stays false, the network receiver restarts the load when the
				// network becomes available.
				hasData = true;
			}

			@Override
			public void onError(int code, String msg) {
				// Keeps the reload open, so the next network broadcast retries.
				hasData = false;
				if(isFragmentDetach()){
					return;
				}
			}

			@Override
			public void onFinish() {
				if(isFragmentDetach()){
					return;
				}
			}
		});
		addRequest(request, TAG);
	}
	/**
	 * Back button gets left and top margins, and the share button the mirror, right and top, from
	 * the same two dimensions.
	 */
	private void setMagin(){
		int top_magin = (int) getResources().getDimension(R.dimen.goback_top_magin);
		int left_magin = (int) getResources().getDimension(R.dimen.goback_left_magin);
		MarginLayoutParams gobackMarginparams = (MarginLayoutParams)mGoBackIv.getLayoutParams();
		MarginLayoutParams sharelayoutParams = (MarginLayoutParams)mShareIv.getLayoutParams();
		gobackMarginparams.setMargins(left_magin, top_magin, 0, 0);
		sharelayoutParams.setMargins(0, top_magin, left_magin, 0);
		mGoBackIv.setLayoutParams(gobackMarginparams);
		mShareIv.setLayoutParams(sharelayoutParams);
	}
	/**
	 * 根据歌曲数据设置歌曲信息布局
	 * @param song 已播放歌曲
	 */
	private void setDataToInfoLayoutView(Song song){
		// The cover is loaded through Glide from the full URL and cached on disk; an empty URL
		// shows the default icon directly.
		String coverUrl = song.getCover();
	    if (!TextUtils.isEmpty(coverUrl)) {
			Glide.with(getActivity())
			.load(Uri.parse(HttpURLUtil.getFullURL(coverUrl)))
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.content_song_default_icon)
			.error(R.drawable.content_song_default_icon)
			.into(mReviewSingerIv);
		}else {
			mReviewSingerIv.setImageResource(R.drawable.content_song_default_icon);
		}
	    
	    mReviewSongNameTv.setText(song.getMusic_name());
	    mReviewSingerTv.setText(song.getSinger());
	    
	    // A type outside 1 to the table length keeps whatever icon the layout already shows.
	    if (song.getMusic_type()>0 && song.getMusic_type()<=mSongType.length) {
	    	mSongStyleIv.setImageResource(mSongType[song.getMusic_type()-1]);
		}
	}
	
	/**
	 * 设置顶部背景图片
	 * @param imgUrl 图片地址
	 */
	private void setTopBgIv(String imgUrl) {
		if (!TextUtils.isEmpty(imgUrl)) {
			Glide.with(getActivity())
			.load(Uri.parse(HttpURLUtil.getFullURL(imgUrl)))
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.content_default_icon)
			.error(R.drawable.content_bg_default_icon)
			.into(mTopBgIv);
		}else {
			mTopBgIv.setImageResource(R.drawable.content_bg_default_icon);
		}
	}	
	/**
	 * 添加View
	 * @param title 标题
	 * @param content 内容
	 * @param imgUrl 图片地址
	 */
	private void addView(String title,String content,String imgUrl){
		// Inflated without a parent, so layout parameters from the item's root are not applied.
		View childView = LayoutInflater.from(getActivity()).inflate(R.layout.content_child_item, null);
		LinearLayout titleLayout = (LinearLayout) childView.findViewById(R.id.title_layout);
		TextView titleTv = (TextView) childView.findViewById(R.id.title_tv);
		TextView contentTv = (TextView) childView.findViewById(R.id.content_tv);
		ImageView contentIv = (ImageView) childView.findViewById(R.id.content_iv);
		if (!TextUtils.isEmpty(title)) {
			titleLayout.setVisibility(View.VISIBLE);
			titleTv.setTypeface(mBlackTypeFace);
			titleTv.setText(title);
		}else {
			titleLayout.setVisibility(View.GONE);
			titleTv.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(content)) {
			contentTv.setTypeface(mRegularTypeFace);
			// Every line is indented by three tabs: "a\nb" becomes "\t\t\ta\n\t\t\tb".
			contentTv.setText("\t\t\t"+content.replace("\n", "\n\t\t\t"));
		}else {
			contentTv.setVisibility(View.GONE);
		}
		// The touch listener is attached even when the image URL is empty.
		setOnTouchListener(contentIv,imgUrl);
		if (!TextUtils.isEmpty(imgUrl)) {
			// Each non-empty image URL is appended to a shared global list, in the order the
			// blocks are added.
			GlobalVar.imageUrlList.add(imgUrl);
			Glide.with(getActivity())
			.load(Uri.parse(HttpURLUtil.getFullURL(imgUrl)))
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.content_default_icon)
			.error(R.drawable.content_default_icon)
			.into(contentIv);
		}else {
			contentIv.setVisibility(View.GONE);
		}
		mContentParentLayout.addView(childView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			share(mArticleId, mTitle, mShareImg, mTag, mTop, mShareText);
			break;
		case R.id.review_song_play_iv:
			if (!getApp().isLogined()) {
				Intent intent = new Intent(getActivity(), UnLoginTipActivity.class);
				// A user who is not logged in is sent to the login tip screen with request code 1,
				// and nothing is played.
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(0, android.R.anim.fade_in);
			}else {
				//已登录但无基因信息
				if (DB.get().queryAllGeneInfoById()<0) {
					Intent intent = new Intent(getActivity(), GeneRaidoActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_up, 0);
				}else {
					if(!getApp().checkNetWorkEnable()){
						// The toast does not stop the flow; playback is still requested below.
						ToastUtils.toast(getActivity().getApplicationContext(), "网络不可用，请稍后再试");
					}
					
					if (mSong != null) {
						mMusicController.playSong(mSong);
						if(getActivity() instanceof MainActivity) {
							// keepPlayTag is set to the opposite of whether the host activity
							// reported that it was playing.
							if(((MainActivity)getActivity()).statePlaying){
								((MainActivity)getActivity()).keepPlayTag = false;
							}else {
								((MainActivity)getActivity()).keepPlayTag = true;
							}
							
						}
					}
					
				}
			}
			break;
		case R.id.collect_iv:
			if (!getApp().isLogined()) {
				ToastUtils.showDialog(getActivity(), R.drawable.login_please);
			}else {
				
				// The icon and toast are set to the opposite of what the local database reports
				// right after the call.
				collectArticle(mArticleId,TAG);
				if (DB.get().queryCollectArticleById(mArticleId)) {
					mCollectIv.setSelected(false);
					ToastUtils.showDialog(getActivity(), R.drawable.collect_cancle);
				}else{
					mCollectIv.setSelected(true);
					ToastUtils.showDialog(getActivity(), R.drawable.collect_success);
				}
			
			}
			break;
		case R.id.info_layout:
			// A second tap within 500 ms scrolls to the top and leaves lastTime unchanged, so a
			// tap at 1300 ms after one at 1000 ms scrolls, and a third tap at 1400 ms scrolls too.
			if ((System.currentTimeMillis()-lastTime)>500) {
				lastTime = System.currentTimeMillis();
			}else {
				mScrollView.fullScroll(View.FOCUS_UP);
			}
			break;
		case R.id.selection_go_back_iv:
			// Leaves by popping the back stack when it has an entry, otherwise by finishing the
			// host activity.
			if (getFragmentManager().getBackStackEntryCount()>0) {
				getFragmentManager().popBackStack();
			}else {
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registrations made in onCreate.
		unregisterNetWorkReceiver();
		unregisterMusicReceiver();
	}
	private void registerNetWorkReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_NETWORK_ENABLE);
		localBroadcastManager.registerReceiver(receiver, intentFilter);
	}
	
	private void unregisterNetWorkReceiver() {
		localBroadcastManager.unregisterReceiver(receiver);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a load that has not succeeded is started again.
			if (!hasData) {
				startLoadDataTask();
			}
		}
	};
	
	private void registerMusicReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chrrs.cherrymusic.action.STATE_UPDATE");
        filter.addAction("com.chrrs.cherrymusic.action.BUFFER_UPDATE");
	    filter.addAction("com.chrrs.cherrymusic.action.TIME_UPDATE");
	    filter.addAction("com.chrrs.cherrymusic.action.COMPLETION");
	    filter.addAction("com.chrrs.cherrymusic.action.UPDATE_SONG");
	    filter.addAction("com.chrrs.cherrymusic.action.UPDATE_SONG_DETAIL");
	    filter.addAction("com.chrrs.cherrymusic.action.ACTION_HAS_NOT_SONG");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, filter);
    }
	
	private void unregisterMusicReceiver(){
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }
	
	/**
	 * Matches the playing song against this article by comparing the article id with the current
	 * song id; mArticleId must not be null.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if (mMusicController == null) {
        		return;
        	}
        	
        	int state = 0;
        	
        	if (!mArticleId.equals(mMusicController.getCurrentSongID())) {
        		// When another song is loaded, every action resets this button to the play icon.
        		onStateChanged(MusicService.STATE_STOPPED);//没有播放歌曲，播放按钮显示播放
        		return;
			}else{
				// Only state updates are handled when the song matches; the other registered
				// actions are ignored.
				switch (intent.getAction()) {
		    	case "com.chrrs.cherrymusic.action.STATE_UPDATE":
					// A missing extra gives -1, which onStateChanged leaves without effect.
					state = intent.getIntExtra("state", -1);
					onStateChanged(state);
					break;
		    	}
			}
	    	
        }
    };
    /**
     * Stopped and paused show the play icon, preparing and playing the pause icon. Any other value
     * leaves the icon unchanged.
     */
    private void onStateChanged(int state) {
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
