/*
 * Shows one article's detail screen: it loads the article by the id passed in its arguments and
 * fills a title card, a cover image and one content block per section of the response. While the
 * page scrolls, scrollChanged moves and narrows the title card from its resting top margin toward
 * the top and shifts and scales the cover image with it. Taps on the card, buy, collect and share
 * views go through onClick. A local broadcast receiver, registered in onCreate and removed in
 * onDetach, retries the load when the network returns and no load has yet succeeded.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivo.activity.R;
import com.selvivo.database.DB;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.util.GlobalVar;
import com.selvivo.util.ToastUtils;
import com.selvivo.view.SelectionNestedScrollView;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class SelectionEvaluationFragment extends BaseFragment implements SelectionNestedScrollView.ScrollListener, View.OnClickListener {

	public static final String TAG = SelectionEvaluationFragment.class.getSimpleName();

	private View mRootView;
	private ImageView mTopBgIv;
	private SelectionNestedScrollView mScrollView;
	private FrameLayout mInfoLayout;
	private ViewGroup.MarginLayoutParams mInfoLayoutParams;
	private LinearLayout mContentParentLayout;
	
	private TextView mEvaluationTitle,mEvaluationSubTilte,mAuthorTv;
	private TextView mBuyTv;
	
	private String mBuyUrl;
	
	/**
	 * Lower bound for the card's top margin and the side margins while scrolling down; set to 0 in
	 * onCreate.
	 */
	private int mTopEdge;
	private int mSeletionTopLayoutMargin;
	/**
	 * Resting top margin of the info card, read from its layout params in onViewCreated; scroll
	 * distance is measured against it.
	 */
	private int mMoveBottomEdge;
	private int mMoveTopEdge;
	/**
	 * Side margin per pixel of scroll. For example, a 30 px margin over a 300 px top layout gives
	 * 0.1, so at y = 100 each side margin is (300 - 100) * 0.1 = 20 px.
	 */
	private float mOffset;
	
	private Typeface mBlackTypeFace,mRegularTypeFace;
	
	private int mTop;
	private String mTitle, mShareText;
	private String mImgUrl, mShareImg;
	private String mTag;
	
	
	private ImageView mCollectIv;
	
	private ImageView mWeiboShareIv;
	
	private String mArticleId;
	private ArticleDetailInfo mArticleDetailInfo;
	
	private long lastTime = 0;
	private ImageView mGoBackIv;
	
	
	private String coverImg = "";

	/**
	 * Set only by a successful load; the back-stack path and the network receiver use it to decide
	 * whether to request again.
	 */
	private boolean hasData = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTopEdge = 0;
		mSeletionTopLayoutMargin = (int) getResources().getDimension(R.dimen.selection_top_layot_lr_margin);
		mMoveTopEdge = (int) getResources().getDimension(R.dimen.evaluation_top_layout_height);
		mOffset = getResources().getDimension(R.dimen.selection_top_layot_lr_margin) / getResources().getDimension(R.dimen.evaluation_top_layout_height);
		mArticleId = getArguments().getString("articleid");
		coverImg = getArguments().getString("coverImg");
		mBlackTypeFace = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Black.ttf");
		mRegularTypeFace = Typeface.createFromAsset(getResources().getAssets(), "STSongti-SC-Regular.ttf");
		registerNetWorkReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads collect state from the local database on every resume, so a change made on another
		// screen shows here; mCollectIv exists because onCreateView runs before onResume.
		if(DB.get().queryCollectArticleById(mArticleId)){
			mCollectIv.setSelected(true);
		}else{
			mCollectIv.setSelected(false);
		}
	}
	
	
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept across view re-creation, so the views and the content already
		// added survive a trip through the back stack.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.selection_evaluation_detail, container, false);
			mGoBackIv = (ImageView) mRootView.findViewById(R.id.selection_go_back_iv);
			mGoBackIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves through the back stack when there is an entry, otherwise closes the
					// whole activity.
					if(getFragmentManager().getBackStackEntryCount() > 0){
						getFragmentManager().popBackStack();
					}else{
						getActivity().finish();
					}
				}
			});
			mTopBgIv = (ImageView) mRootView.findViewById(R.id.evaluation_image_cover);
			mScrollView = (SelectionNestedScrollView) mRootView.findViewById(R.id.scroll_view);
			mScrollView.setScrollViewListener(this);
			mInfoLayout = (FrameLayout) mRootView.findViewById(R.id.info_layout);
			mInfoLayout.setOnClickListener(this);
			initInfoLayout();
			mContentParentLayout = (LinearLayout) mRootView.findViewById(R.id.content_parent_layout);
			
			mCollectIv = (ImageView) mRootView.findViewById(R.id.collect_iv);
			mCollectIv.setOnClickListener(this);
			mRootView.findViewById(R.id.share).setOnClickListener(this);
			mAuthorTv = (TextView) mRootView.findViewById(R.id.evaluation_author_tv);
			mAuthorTv.setTypeface(mRegularTypeFace);
			setOndispatchTouchEvent(mScrollView);
		}
		// A view can have only one parent, so the cached root is removed from its old container
		// before being returned again; otherwise attaching it throws.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	
	private void initInfoLayout() {
		mEvaluationTitle = (TextView) mInfoLayout.findViewById(R.id.evaluation_title_tv);
		mEvaluationSubTilte = (TextView) mInfoLayout.findViewById(R.id.evaluation_subtitle_tv);
		mBuyTv = (TextView) mInfoLayout.findViewById(R.id.evaluation_buy_tv);
		mBuyTv.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A view re-created from the back stack reuses the cached root, which already holds the
		// content, the resting margin and the scale, so these are set up only once.
		if(mInfoLayoutParams != null){
			// Only a load that has not succeeded runs again.
			if(!hasData){
				startLoadDataTask();
			}
			return;
		}
		// The card's resting position is taken from the inflated layout once; later scroll math
		// writes into these same params.
		mInfoLayoutParams = (ViewGroup.MarginLayoutParams) mInfoLayout.getLayoutParams();
		mMoveBottomEdge = mInfoLayoutParams.topMargin;
		startLoadDataTask();
		// 1.5 matches the scale scrollChanged gives when the card rests at its full top margin
		// (ratio 1, times 1.5).
		setMaxTopBgIv();
	}

	
	@Override
	public void scrollChanged(int x, int y, int oldx, int oldy) {
		// Asks for the guide dialog keyed "evaluation" on every scroll event past 2000 px.
		if (y > 2000) {
			showGuideDialog("evaluation");
		}
		int topMargin = 0;
		// Grows the margin by the scroll delta only while the previous position was within the
		// card's travel, capping it at the resting margin.
		if(oldy > y && oldy <= mMoveBottomEdge){
			//向上滑动
			mInfoLayoutParams.topMargin = mInfoLayoutParams.topMargin + (oldy - y);
			if(mInfoLayoutParams.topMargin > mMoveBottomEdge){
				mInfoLayoutParams.topMargin = mMoveBottomEdge;
			}
			
			// Side margins follow the scroll position and are capped at the resting side margin.
			mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - y) * mOffset);
			mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - y) * mOffset);
			if(mInfoLayoutParams.leftMargin > mSeletionTopLayoutMargin || mInfoLayoutParams.rightMargin > mSeletionTopLayoutMargin){
				mInfoLayoutParams.leftMargin = mSeletionTopLayoutMargin;
				mInfoLayoutParams.rightMargin = mSeletionTopLayoutMargin;
			}
			topMargin = mInfoLayoutParams.topMargin;
		}else{
			//向下滑动
			mInfoLayoutParams.topMargin = mMoveBottomEdge - y;
			if(mInfoLayoutParams.topMargin < mTopEdge){
				mInfoLayoutParams.topMargin = mTopEdge;
			}
			
			mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - y) * mOffset);
			mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - y) * mOffset);
			if(mInfoLayoutParams.leftMargin < mTopEdge || mInfoLayoutParams.rightMargin < mTopEdge){
				mInfoLayoutParams.leftMargin = mTopEdge;
				mInfoLayoutParams.rightMargin = mTopEdge;
			}
			topMargin = mInfoLayoutParams.topMargin;
		}
		
		
		
		// The params object is reused, so it must be set again for the new margins to reach
		// layout.
		mInfoLayout.setLayoutParams(mInfoLayoutParams);
		
		// Ratio of the card's current top margin to the top-layout height. With both at 600 px and
		// the card at rest, the ratio is 1, the translation is 0 and the scale becomes 1.5. At a
		// 300 px margin the ratio is 0.5, the translation is -150 and the scale is 0.75. That
		// scale is not applied, so the image keeps the last scale above 1.
		float scale = topMargin*1.0f/mMoveTopEdge * 1.0f;
		ViewHelper.setTranslationY(mTopBgIv, -mMoveBottomEdge*0.5f + mMoveBottomEdge*scale * 0.5f);
		scale += scale * 0.5f;
		if(scale > 1){
			ViewHelper.setScaleY(mTopBgIv, scale);
			ViewHelper.setScaleX(mTopBgIv, scale);
		}
		onScrolltoBottomListener(mScrollView, mArticleDetailInfo);
	}


	private void setMaxTopBgIv() {
		ViewHelper.setScaleY(mTopBgIv, 1.5f);
		ViewHelper.setScaleX(mTopBgIv, 1.5f);
	}

	private void startLoadDataTask() {
		
		
		
		Request<ArticleDetailInfo> request = HttpRequestManager.getArticleDetailInfo(mArticleId, new OnHttpResultHandler<ArticleDetailInfo>(){
			@Override
			public void onSuccess(ArticleDetailInfo result) {
				
				
				// The result and the flag are stored before the detach check, so a later re-attach
				// uses this data instead of loading again.
				mArticleDetailInfo = result;
				hasData = true;
				if(isFragmentDetach()){
					return;
				}
				
				setTopBgIv(result.getBgImg());
				mEvaluationTitle.setText(result.getInterviewTitle());
				mEvaluationSubTilte.setText(result.getInterviewSubTitle());
				if(TextUtils.isEmpty(result.getBuyUrl())){
					mBuyTv.setVisibility(View.GONE);
				}else{
					mBuyUrl = result.getBuyUrl();
					mBuyTv.setVisibility(View.VISIBLE);
				}
				mTitle = result.getTitle();
				mTag = result.getTag();
				mTop = result.getTop();
				mImgUrl = result.getCoverImg();
				List<String> subtitleList = result.getSubtitle();
				
				List<String> contentList = result.getContent();
				// The share text is the first content paragraph; when that is empty, a string
				// resource takes its place.
				mShareText = contentList.get(0);
				if(TextUtils.isEmpty(mShareText)){
					mShareText = getActivity().getString(R.string.deful_share_text);
				}
				List<String> imgList = result.getImg();
				// The subtitle list sets the section count; the content and image lists are read
				// at the same index.
				int size = subtitleList.size();
				for(int i = 0;i < size;i ++){
					String subTitle = subtitleList.get(i);
					String content = contentList.get(i);
					String img = imgList.get(i);
					// A section is skipped only when its title, text and image are all empty.
					if(TextUtils.isEmpty(subTitle) && TextUtils.isEmpty(content) && TextUtils.isEmpty(img)){
						continue;
					}
					
					addView(subTitle,content,img);
					
				}
				mShareImg = result.getShareImg();
				mAuthorTv.setText(result.getAuthor());
				
				addUmengArticleClickCount(result);
			}
			
			@Override
			public void onError(int code, String message) {
				// Leaves the flag false, so the network receiver or a back-stack return will
				// retry.
				hasData = false;
				if(isFragmentDetach()){
					return ;
				}
				
			}
			
			@Override
			public void onFinish() {
				if(isFragmentDetach()){
					return ;
				}
			}
		});
		
		addRequest(request, TAG);
	}
	
	private void setTopBgIv(String imgUrl){
		if (!TextUtils.isEmpty(imgUrl)) {
			// Relative paths are made absolute with HttpURLUtil.getFullURL. The image is cached on
			// disk, and a default drawable shows while loading and on failure.
			Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(imgUrl))).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.content_default_icon).error(R.drawable.content_bg_default_icon).into(mTopBgIv);
		}else{
			mTopBgIv.setImageResource(R.drawable.content_bg_default_icon);
		}
	}
	
	private void addView(String title,String content,String imgUrl){
		
		// Each section inflates its own child view, which is appended to mContentParentLayout in
		// response order.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.content_child_item, null);
		LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
		ImageView imageView = (ImageView) view.findViewById(R.id.content_iv);
		if(!TextUtils.isEmpty(title)){
			titleLayout.setVisibility(View.VISIBLE);
			titleTv.setTypeface(mBlackTypeFace);
			titleTv.setText(title);
		}else{
			titleLayout.setVisibility(View.GONE);
			titleTv.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(content)){
			contentTv.setTypeface(mRegularTypeFace);
			// Indents every line with three tabs, so "a\nb" becomes "\t\t\ta\n\t\t\tb".
			contentTv.setText("\t\t\t"+content.replace("\n", "\n\t\t\t"));
		}else{
			contentTv.setVisibility(View.GONE);
		}
		// The touch listener is attached before the URL is checked, so it is set even on images
		// that end up hidden.
		setOnTouchListener(imageView, imgUrl);
		if(!TextUtils.isEmpty(imgUrl)){
			
			// Each shown image URL is also appended to the shared GlobalVar.imageUrlList.
			GlobalVar.imageUrlList.add(imgUrl);
			
			Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(imgUrl))).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.content_default_icon).error(R.drawable.content_default_icon).into(imageView);
		}else{
			imageView.setVisibility(View.GONE);
		}
		mContentParentLayout.addView(view);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.evaluation_buy_tv:
			if(!TextUtils.isEmpty(mBuyUrl)){
				if(!mBuyUrl.startsWith("http")){
					mBuyUrl = "http://"+mBuyUrl;
				}
			}
			Intent intent=new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(mBuyUrl);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.collect_iv:
			if(!getApp().isLogined()){
				ToastUtils.showDialog(getActivity(), R.drawable.login_please);
				return;
			}
			collectArticle(mArticleId, TAG);
			// The icon and toast follow the database state read right after collectArticle
			// returns. If the article is still listed, the icon is cleared and the cancel toast
			// shows; otherwise the icon is selected and the success toast shows.
			if(DB.get().queryCollectArticleById(mArticleId)){
				mCollectIv.setSelected(false);
				ToastUtils.showDialog(getActivity(), R.drawable.collect_cancle);
			}else{
				mCollectIv.setSelected(true);
				ToastUtils.showDialog(getActivity(), R.drawable.collect_success);
			}
			break;
		
		case R.id.share:
			share(mArticleId,mTitle,mShareImg,mTag,mTop,mShareText);
			break;
		
		case R.id.info_layout:
			// a second tap within 500 ms scrolls back to the top
			if(System.currentTimeMillis() - lastTime > 500){
				lastTime = System.currentTimeMillis();
			}else{
				mScrollView.fullScroll(View.FOCUS_UP);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		unregisterNetWorkReceiver();
	}
	
	/**
	 * Reacts to ACTION_NETWORK_ENABLE broadcasts and reloads only while no load has succeeded.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!hasData){
				startLoadDataTask();
			}
		}
		
	};
	
	private void registerNetWorkReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NETWORK_ENABLE);
		localBroadcastManager.registerReceiver(receiver, filter);
	}
	
	private void unregisterNetWorkReceiver(){
		localBroadcastManager.unregisterReceiver(receiver);
	}
}
