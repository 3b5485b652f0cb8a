/*
 * Shows an article detail screen: a header card for one song that collapses on scroll, above a
 * list of subtitle, text and image sections. onCreate starts a request for the user's gene
 * preference, registers a local broadcast receiver for player state and precomputes scroll ratios
 * from dimension resources. onCreateView inflates and caches the root once, and onViewCreated
 * captures the resting layout params and starts the article request. That request's result fills
 * the header and appends one child view per section. As the scroll view reports offsets,
 * scrollChanged reshapes, slides and fades the header card, while the play button and player-state
 * broadcasts drive playback and its play/pause icon through the shared MusicController.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivo.activity.GeneRaidoActivity;
import com.selvivo.activity.R;
import com.selvivo.activity.UnLoginTipActivity;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.models.Song;
import com.selvivo.player.MusicController;
import com.selvivo.player.MusicService;
import com.selvivo.util.SettingUtil;
import com.selvivo.view.SelectionNestedScrollView;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own scroll listener and as the click listener for the play button; the back button
 * uses a separate anonymous listener.
 */
public class SelectionFragment extends BaseFragment implements SelectionNestedScrollView.ScrollListener,
		View.OnClickListener {
	public static final String TAG = SelectionFragment.class.getSimpleName();
	private View mRootView;
	private ImageView mGoBackIv;
	private ImageView mTopBgIv;
	private LinearLayout mInfoLayout;
	private ImageView mSingerBgIv;
	private LinearLayout mContentParentLayout;
	private TextView mAuthorTv;
	private LinearLayout mSingerLayout;
	private SelectionNestedScrollView mScrollView;
	/**
	 * Live layout params of the views; scrollChanged mutates these objects in place and then
	 * reassigns them to apply the change.
	 */
	private LinearLayout.MarginLayoutParams mInfoLayoutParams;
	private LinearLayout.MarginLayoutParams mSingerBgIvParams;
	private LinearLayout.MarginLayoutParams mSongStyleIvParams;
	private ImageView mSongStyleIv;

	private ImageView mReviewSingerIv;
	private TextView mReviewSongNameTv;
	private TextView mReviewSingerTv;
	private ImageView mReviewPlayIv;

	/**
	 * Full header height and side margin from resources; scrolling moves the card between these
	 * values and zero.
	 */
	private int mSeletionTopLayoutHeight;
	private int mSeletionTopLayoutMargin;
	/**
	 * Scroll offset at which the header is fully collapsed; every per-pixel ratio below divides by
	 * this distance.
	 */
	private int mMoveTopEdge;
	private float mInfoLayoutDeleteHeight;
	private float mOffset;
	/**
	 * Resting top margin of the header card, read from its layout in onViewCreated.
	 */
	private int mMoveBottomEdge;
	private float mAlpha = 1.0f;
	private float mAlphaOffset;
	/**
	 * Always zero; it is the floor for margins, heights and slide distance in the scroll math.
	 */
	private int mTopEdge;
	private String mArticleId;

	private float mMoveOffset;
	/**
	 * Slide distance of the singer row, from zero when collapsed up to the full header height when
	 * expanded.
	 */
	private float mMoveX = 0.0f;
	private float mChangeOffset;

	private float mSongStyleOffset;
	private int mSongStyleHeight;

	/**
	 * Song from the loaded article; it stays null until the request succeeds, and the play button
	 * does nothing while it is null.
	 */
	private Song mSong;
	private MusicController mMusicController;
	/**
	 * Set to true only by the gene reply in getSongStyle and never cleared; it is false until that
	 * asynchronous reply arrives.
	 */
	private boolean isGeneLikeEmpty = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs asynchronously; its only effect is on isGeneLikeEmpty.
		getSongStyle();

		mMusicController = getApp().getMusicController();
		// Paired with unregisterMusicReceiver in onDetach.
		registerMusicReceiver();
		mTopEdge = 0;
		mSeletionTopLayoutHeight = (int) getResources().getDimension(
				R.dimen.selection_top_layout_height);
		mSeletionTopLayoutMargin = (int) getResources().getDimension(
				R.dimen.selection_top_layot_lr_margin);
		mMoveTopEdge = (int) (getResources().getDimension(
				R.dimen.evaluation_top_layout_height));
		// With E the collapse distance, these ratios give per pixel of scroll: side margin over E,
		// 1 over E for alpha, and header height over E for the singer slide.
		mOffset = getResources().getDimension(R.dimen.selection_top_layot_lr_margin)
				/ getResources().getDimension(R.dimen.evaluation_top_layout_height);
		mAlphaOffset = 1 / getResources().getDimension(
				R.dimen.evaluation_top_layout_height);
		mMoveOffset = getResources().getDimension(R.dimen.selection_top_layout_height)
				/ getResources().getDimension(R.dimen.evaluation_top_layout_height);
		mInfoLayoutDeleteHeight = getResources().getDimension(
				R.dimen.selection_top_layout_review_top_height);
		mChangeOffset = getResources().getDimension(
				R.dimen.selection_top_layout_review_top_height)
				/ getResources().getDimension(R.dimen.selection_top_layout_height);

		// Song-style image height per pixel of scroll, so it shrinks from full height to zero over
		// the same distance E.
		mSongStyleOffset = getResources().getDimension(R.dimen.song_style_height)
				/ getResources().getDimension(R.dimen.evaluation_top_layout_height);
		mSongStyleHeight = (int) getResources().getDimension(R.dimen.song_style_height);
		// Requires an arguments bundle; without the key mArticleId is null and is passed to the
		// request as is.
		mArticleId = getArguments().getString("articleid");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated once and kept, so returning from the back stack shows the already
		// loaded content.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.selection_review_detail,
					container, false);
			mGoBackIv = (ImageView) mRootView.findViewById(R.id.selection_go_back_iv);

			mGoBackIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pops this fragment when there is a back stack entry; otherwise there is
					// nothing to pop, so the activity is closed.
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						getFragmentManager().popBackStack();
					} else {
						getActivity().finish();
					}
				}
			});

			mTopBgIv = (ImageView) mRootView.findViewById(R.id.image_cover);
			mInfoLayout = (LinearLayout) mRootView.findViewById(R.id.info_layout);

			// Must run after mInfoLayout is found, since every lookup in it searches that layout.
			initInfoLayoutView();

			// Same view as mReviewSingerIv; this reference is the one faded during scrolling.
			mSingerBgIv = (ImageView) mInfoLayout.findViewById(R.id.review_singer_bg_iv);

			mSingerLayout = (LinearLayout) mInfoLayout.findViewById(R.id.singer_layout);

			mSongStyleIv = (ImageView) mInfoLayout.findViewById(R.id.song_style_iv);

			mScrollView = (SelectionNestedScrollView) mRootView.findViewById(R.id.scroll_view);
			mScrollView.setScrollViewListener(this);
			mContentParentLayout = (LinearLayout) mRootView
					.findViewById(R.id.content_parent_layout);
			mAuthorTv = (TextView) mRootView.findViewById(R.id.review_author_tv);
		}
		// A cached root can still be attached to the previous container; adding a view that has a
		// parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void initInfoLayoutView() {
		mReviewSingerIv = (ImageView) mInfoLayout
				.findViewById(R.id.review_singer_bg_iv);
		mReviewSongNameTv = (TextView) mInfoLayout
				.findViewById(R.id.review_song_name_tv);
		mReviewSingerTv = (TextView) mInfoLayout.findViewById(R.id.review_singer_tv);
		mReviewPlayIv = (ImageView) mInfoLayout.findViewById(R.id.review_song_play_iv);

		mReviewPlayIv.setOnClickListener(this);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A view re-created from the back stack reuses the cached root, which already holds the
		// content and the resting margins, so these are set up only once.
		if (mInfoLayoutParams != null) {
			return;
		}

		mInfoLayoutParams = (LinearLayout.MarginLayoutParams) mInfoLayout
				.getLayoutParams();

		// The starting top margin is both the cap when scrolling back up and the base from which
		// the scroll offset is subtracted.
		mMoveBottomEdge = mInfoLayoutParams.topMargin;

		mSingerBgIvParams = (LinearLayout.MarginLayoutParams) mSingerBgIv
				.getLayoutParams();

		mSongStyleIvParams = (LinearLayout.MarginLayoutParams) mSongStyleIv
				.getLayoutParams();

		// Data is requested only after the params are captured, and onSuccess fills views found in
		// onCreateView.
		startLoadDataTask();
	}

	private void startLoadDataTask() {

		Request<ArticleDetailInfo> request = HttpRequestManager.getArticleDetailInfo(mArticleId,
				new OnHttpResultHandler<ArticleDetailInfo>() {

					@Override
					public void onSuccess(ArticleDetailInfo result) {
						// The reply can arrive after the fragment is detached, when there is no
						// activity to load images with.
						if (!isFragmentDetach()) {
							setTopBgIv(result.getBgImg());

							if (result.getMusicInfo() != null) {
								setDataToInfoLayoutView(result.getMusicInfo());
								mSong = result.getMusicInfo();
                                // If the player is already on this song, matched by URI string,
                                // the icon is synced now instead of waiting for the next state
                                // broadcast.
                                Song currentSong = mMusicController.getCurrentSong();
								if (currentSong!=null && currentSong.getUriString().equals(mSong.getUriString())) {
									onStateChanged(mMusicController.getState());
								}
							}

							List<String> subtitleList = result.getSubtitle();
							List<String> contentList = result.getContent();
							List<String> imgList = result.getImg();
							// Sections are paired by index, so content and image lists must be at
							// least as long as the subtitle list; three subtitles read indexes 0
							// to 2 of each list.
							int size = subtitleList.size();
							for (int i = 0; i < size; ++i) {
								addView(subtitleList.get(i), contentList.get(i), imgList.get(i));
							}
							mAuthorTv.setText(result.getAuthor());
						}
					}

					@Override
					public void onError(int code, String message) {
						if (!isFragmentDetach()) {

						}
					}

					@Override
					public void onFinish() {
						if (!isFragmentDetach()) {

						}
					}
				});

		// Both requests in this class share the TAG tag.
		addRequest(request, TAG);
	}

	/**
	 * An empty cover path shows the default icon directly, and a failed load falls back to the
	 * same icon.
	 */
	private void setDataToInfoLayoutView(Song song) {
		String imgUrl = song.getCover();
		if (!TextUtils.isEmpty(imgUrl)) {
			Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(imgUrl)))
					.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.content_song_default_icon).error(R.drawable.content_song_default_icon).into(mReviewSingerIv);
		} else {
			mReviewSingerIv.setImageResource(R.drawable.content_song_default_icon);
		}
		mReviewSongNameTv.setText(song.getMusic_name());
		mReviewSingerTv.setText(song.getSinger());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unregisterMusicReceiver();
	}

	/**
	 * t is the vertical scroll offset. The first branch handles scrolling back up while the old
	 * offset is within E and caps values at their resting size; every other move recomputes from t
	 * with floors of zero. With E = 200, margin M = 20, header height H = 300 and t = 100: side
	 * margins are 10, card height 300 - (20 - 10) * 2 = 280, mMoveX 150 so translationX is -150,
	 * and alpha 0.5.
	 */
	@Override
	public void scrollChanged(int l, int t, int oldl, int oldt) {
		if (oldt > t && oldt <= mMoveTopEdge) {
			// Adds the scrolled distance back to the top margin rather than recomputing it from t,
			// capped at the resting margin.
			mInfoLayoutParams.topMargin += (oldt - t);
			if (mInfoLayoutParams.topMargin > mMoveBottomEdge) {
				mInfoLayoutParams.topMargin = mMoveBottomEdge;
			}

			mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - t) * mOffset);
			mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - t) * mOffset);

			if (mInfoLayoutParams.leftMargin > mSeletionTopLayoutMargin
					|| mInfoLayoutParams.rightMargin > mSeletionTopLayoutMargin) {
				mInfoLayoutParams.leftMargin = mSeletionTopLayoutMargin;
				mInfoLayoutParams.rightMargin = mSeletionTopLayoutMargin;
			}
			// Height loses twice the margin lost on each side; at full margin it equals the full
			// header height.
			mInfoLayoutParams.height = mSeletionTopLayoutHeight
					- (mSeletionTopLayoutMargin - mInfoLayoutParams.leftMargin)
					* 2;

			mSongStyleIvParams.height = (int) ((mMoveTopEdge - t) * mSongStyleOffset);
			if (mSongStyleIvParams.height > mSongStyleHeight) {
				mSongStyleIvParams.height = mSongStyleHeight;
			}

			// The style image's top gap takes the same value as the card's side margin.
			mSongStyleIvParams.topMargin = mInfoLayoutParams.leftMargin;

			mMoveX = (mMoveTopEdge - t) * mMoveOffset;

			if (mMoveX > mSeletionTopLayoutHeight) {
				mMoveX = mSeletionTopLayoutHeight;
			}

			// translationX is 0 when expanded, where mMoveX equals the header height, and reaches
			// minus the header height once collapsed, sliding the singer row left.
			ViewHelper.setTranslationX(mSingerLayout, mMoveX - mSeletionTopLayoutHeight);

		} else {
			// Moves the card up one pixel per pixel scrolled, stopping at zero.
			mInfoLayoutParams.topMargin = mMoveBottomEdge - t;
			if (mInfoLayoutParams.topMargin < mTopEdge) {
				mInfoLayoutParams.topMargin = mTopEdge;
			}

			mInfoLayoutParams.leftMargin = (int) ((mMoveTopEdge - t) * mOffset);
			mInfoLayoutParams.rightMargin = (int) ((mMoveTopEdge - t) * mOffset);
			// Past the collapse distance (t greater than E) the products turn negative and are
			// clamped to zero.
			if (mInfoLayoutParams.leftMargin < mTopEdge
					|| mInfoLayoutParams.rightMargin < mTopEdge) {
				mInfoLayoutParams.leftMargin = mTopEdge;
				mInfoLayoutParams.rightMargin = mTopEdge;
			}
			mInfoLayoutParams.height = mSeletionTopLayoutHeight
					- (mSeletionTopLayoutMargin - mInfoLayoutParams.leftMargin)
					* 2;

			mSongStyleIvParams.height = (int) ((mMoveTopEdge - t) * mSongStyleOffset);
			if (mSongStyleIvParams.height < mTopEdge) {
				mSongStyleIvParams.height = mTopEdge;
			}

			mSongStyleIvParams.topMargin = mInfoLayoutParams.leftMargin;

			mMoveX = (mMoveTopEdge - t) * mMoveOffset;
			if (mMoveX < mTopEdge) {
				mMoveX = mTopEdge;
			}

			ViewHelper.setTranslationX(mSingerLayout, mMoveX - mSeletionTopLayoutHeight);

		}

		// Fades from 1 at t = 0 to 0 at t = E; the clamp keeps it in range for offsets beyond
		// either end.
		mAlpha = (mMoveTopEdge - t) * mAlphaOffset;
		if (mAlpha < 0) {
			mAlpha = 0.0f;
		} else if (mAlpha > 1.0f) {
			mAlpha = 1.0f;
		}

		mSingerBgIv.setAlpha(mAlpha);

		mSongStyleIv.setAlpha(mAlpha);

		// Reassigning the params applies the mutated values and requests a new layout.
		mSongStyleIv.setLayoutParams(mSongStyleIvParams);

		mInfoLayout.setLayoutParams(mInfoLayoutParams);

	}

	/**
	 * While loading, a different placeholder is shown than the one used for an empty path or a
	 * failed load.
	 */
	private void setTopBgIv(String imgUrl) {
		if (!TextUtils.isEmpty(imgUrl)) {
			Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(imgUrl)))
					.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.content_default_icon).error(R.drawable.content_bg_default_icon).into(mTopBgIv);
		} else {
			mTopBgIv.setImageResource(R.drawable.content_bg_default_icon);
		}
	}

	/**
	 * Inflated without a parent, then appended to the content layout in call order. Each empty
	 * part is hidden: an empty subtitle hides the title row, empty content hides the text, an
	 * empty image path hides the image. Typefaces are created from assets on every call.
	 */
	private void addView(String subTitle, String content, String imgUrl) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.content_child_item, null);
		LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
		ImageView content_iv = (ImageView) view.findViewById(R.id.content_iv);
		if (!TextUtils.isEmpty(subTitle)) {
			titleLayout.setVisibility(View.VISIBLE);
			Typeface fontFace = Typeface.createFromAsset(getResources().getAssets(),
					"STSongti-SC-Black.ttf");
			title_tv.setTypeface(fontFace);
			title_tv.setText(subTitle);
		} else {
			titleLayout.setVisibility(View.GONE);
			title_tv.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(content)) {
			Typeface tf = Typeface.createFromAsset(getResources().getAssets(),
					"STSongti-SC-Regular.ttf");
			content_tv.setTypeface(tf);
			content_tv.setText(content);
		} else {
			content_tv.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(imgUrl)) {
			Glide.with(getActivity()).load(Uri.parse(HttpURLUtil.getFullURL(imgUrl)))
				.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.content_default_icon)
					.error(R.drawable.content_default_icon).into(content_iv);
		} else {
			content_iv.setVisibility(View.GONE);
		}

		mContentParentLayout.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.review_song_play_iv:
			// A user who is not logged in is sent to the login tip screen with request code 1, and
			// nothing plays.
			if (!getApp().isLogined()) {
				Intent loginTipIntent = new Intent(getActivity(),
						UnLoginTipActivity.class);
				startActivityForResult(loginTipIntent, 1);
				getActivity().overridePendingTransition(0, android.R.anim.fade_in);
				return;
			}
			// Depends on the gene reply having arrived; before that the flag is false and the song
			// plays.
			if (isGeneLikeEmpty) {
				Intent geneIntent = new Intent(getActivity(), GeneRaidoActivity.class);
				startActivity(geneIntent);
				return;
			}
			if (mSong != null) {
				mMusicController.playSong(mSong);
			}

			break;
		}
	}

	/**
	 * Uses LocalBroadcastManager, so only broadcasts sent through it within this app's process
	 * arrive.
	 */
	private void registerMusicReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.chrrs.cherrymusic.action.STATE_UPDATE");
		intentFilter.addAction("com.chrrs.cherrymusic.action.BUFFER_UPDATE");
		intentFilter.addAction("com.chrrs.cherrymusic.action.TIME_UPDATE");
		intentFilter.addAction("com.chrrs.cherrymusic.action.COMPLETION");
		intentFilter.addAction("com.chrrs.cherrymusic.action.UPDATE_SONG");
		intentFilter.addAction("com.chrrs.cherrymusic.action.UPDATE_SONG_DETAIL");
		intentFilter.addAction("com.chrrs.cherrymusic.action.ACTION_HAS_NOT_SONG");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mBroadcastReceiver, intentFilter);
	}

	private void unregisterMusicReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mBroadcastReceiver);
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates are ignored when nothing is loaded in the player or when the current song's
			// from_type is not 1.
			Song currentSong = mMusicController.getCurrentSong();
			if (currentSong == null) {
				return;
			}
			Log.e("------------", currentSong.getFrom_type() + "");
			if (currentSong.getFrom_type() == 1) {
					if (mMusicController != null) {
						String action = intent.getAction();
						// Of the registered actions only STATE_UPDATE is acted on; a missing state
						// extra is read as -1.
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

	/**
	 * Stopped and paused show the play icon, preparing and playing the pause icon. Any other value
	 * leaves the icon unchanged.
	 */
	private void onStateChanged(int state) {
		switch (state) {
		case MusicService.STATE_STOPPED:
			mReviewPlayIv.setImageResource(R.drawable.review_play_icon);
			break;

		case MusicService.STATE_PREPARING:
			mReviewPlayIv.setImageResource(R.drawable.review_pause_icon);
			break;

		case MusicService.STATE_PLAYING:
			mReviewPlayIv.setImageResource(R.drawable.review_pause_icon);
			break;

		case MusicService.STATE_PAUSED:
			mReviewPlayIv.setImageResource(R.drawable.review_play_icon);
			break;
		}
	}

	/**
	 * 请求歌曲风格
	 */
	public void getSongStyle() {
		// The request URL ends with the stored user id.
		String geneUrl = "http://203.0.113.10/api/gene/getGene/"
				+ SettingUtil.getUid(getActivity());
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				geneUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("--------response:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject jsonFeed = jsonObject
									.getJSONObject("data");
							JSONArray jsonEntries = jsonFeed
									.getJSONArray("geneLike");
							// Only the first geneLike entry is checked, and an empty string marks
							// the preference as empty. An empty array or a missing key throws
							// JSONException, which is caught and leaves the flag false.
							String data = jsonEntries.getString(0);
							if (TextUtils.isEmpty(data)) {
								isGeneLikeEmpty = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		addRequest(stringRequest, TAG);
	}
}
