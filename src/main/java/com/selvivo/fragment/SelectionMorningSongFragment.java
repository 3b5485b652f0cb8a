/*
 * Shows one morning-song article and lets the user play its songs, share it and collect it.
 * onCreate reads the article id from the arguments, takes the app's music controller, registers a
 * local broadcast receiver and loads two fonts. onCreateView inflates and caches the view tree,
 * and onViewCreated starts an HTTP request whose success callback fills the views and stores the
 * song list and share fields. The play button either toggles the current song or starts the
 * article's song list. Player broadcasts keep the play icon in step, and the hasData flag, shared
 * by the load callback, the receiver and onViewCreated, decides when the article is loaded again.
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
import com.selvivo.util.ToastUtils;

import java.util.ArrayList;

/**
 * One onClick serves the share, collect and play views by switching on the view id; the back
 * button has its own anonymous listener.
 */
public class SelectionMorningSongFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed as the tag to addRequest and collectArticle, so this fragment's requests are grouped
     * under its class name.
     */
    public static final String TAG = SelectionMorningSongFragment.class
            .getSimpleName();

    private View mRootView;
    private ImageView mGoBackIv;
    private ImageView mPlayIv;
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mSingerBgIv;
    private TextView mAuthorTv;
    private TextView mPublishedTv;
    private Typeface mBlackTypeFace;
    private Typeface mRegularTypeFace;
    /**
     * Set once in onCreate; the receiver, the load callback and the play button all read the
     * current song and state from it.
     */
    private MusicController mMusicController;
    /**
     * Filled only by a successful load, which appends the server's music list; the play button
     * hands the whole list to playSongList.
     */
    private ArrayList<Song> mSongList = new ArrayList<Song>();
    /**
     * One receiver handles both player actions and the inherited network-enable action, so a
     * single registration covers reloading and icon updates.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (ACTION_NETWORK_ENABLE.equals(action)) {
                // 当网络有用时，重新加载数据
                if (!hasData) {
                    startLoadDataTask();
                }
            }

            // 播放状态监听器
            if (mMusicController == null) {
                // Without a controller there is no current song to compare, so the icon is left as
                // it is.
                return;
            }
            // Only broadcasts for the song whose ID equals this article's ID can move the icon.
            // Any other song resets it to play (stopped). The network check above still runs for
            // every broadcast.
            if (!mArticleId.equals(mMusicController.getCurrentSongID())) {
                onStateChanged(MusicService.STATE_STOPPED);
                return;
            }
            // The default of -1 matches no case in onStateChanged, so a STATE_UPDATE without a
            // state extra leaves the icon unchanged.
            int state = -1;
            // Only STATE_UPDATE changes the icon. The other listed actions do nothing, and the
            // has-not-song and network actions match no case at all.
            switch (intent.getAction()) {
                case "com.chrrs.cherrymusic.action.STATE_UPDATE":
                    state = intent.getIntExtra("state", -1);
                    onStateChanged(state);
                    break;
                case "com.chrrs.cherrymusic.action.BUFFER_UPDATE":
                    break;
                case "com.chrrs.cherrymusic.action.TIME_UPDATE":
                    break;
                case "com.chrrs.cherrymusic.action.UPDATE_SONG":
                    break;
                case "com.chrrs.cherrymusic.action.COMPLETION":
                    break;
                case "com.chrrs.cherrymusic.action.UPDATE_SONG_DETAIL":
                    break;
            }
        }
    };

    /**
     * Must be non-null, since the receiver and the play button call equals on it to decide whether
     * the current song belongs to this article.
     */
    private String mArticleId;

    private String mTag;
    /**
     * 文章的标题
     */
    private String mTitle;
    /**
     * 是否置顶
     */
    private int mTop;
    /**
     * 分享时图片的地址
     */
    private String mShareImg;
    /**
     * 顶部大图的地址
     */
    private String mImgUrl;
    /**
     * 分享文字
     */
    private String mShareText;
    private ImageView mShareIv;
    private ImageView mWeiboShareIv;
    private ImageView mCollectIv;
    private String coverImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller and the article id are set before registerMusicReceiver, because
        // onReceive uses both as soon as any broadcast arrives.
        mMusicController = getApp().getMusicController();
        mArticleId = getArguments().getString("articleid");
        coverImg = getArguments().getString("coverImg");
        // getActivity is used for the LocalBroadcastManager here, so this relies on the fragment
        // already being attached in onCreate.
        registerMusicReceiver();
        // Fonts are loaded from assets once per fragment: the black face for the title, the
        // regular face for the content, author and date.
        mBlackTypeFace = Typeface.createFromAsset(getResources().getAssets(),
                "STSongti-SC-Black.ttf");
        mRegularTypeFace = Typeface.createFromAsset(getResources().getAssets(),
                "STSongti-SC-Regular.ttf");
    }

    /**
     * Set true on a successful load and false on an error. onViewCreated and the network broadcast
     * start a load only while it is false.
     */
    private boolean hasData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is cached, so a view re-created from the back stack keeps the already loaded
        // content instead of inflating empty views.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.selection_morningsong_detail,
                    container, false);

            mGoBackIv = (ImageView) mRootView
                    .findViewById(R.id.selection_go_back_iv);
            mGoBackIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Back pops this fragment when the back stack has entries; otherwise it
                    // finishes the whole host activity.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        getActivity().finish();
                    }
                }
            });

            mSingerBgIv = (ImageView) mRootView
                    .findViewById(R.id.moring_night_bg_iv);
            mPlayIv = (ImageView) mRootView
                    .findViewById(R.id.moring_night_play_iv);
            mPlayIv.setOnClickListener(this);

            mTitleTv = (TextView) mRootView
                    .findViewById(R.id.morning_song_title_tv);
            mContentTv = (TextView) mRootView
                    .findViewById(R.id.morning_song_content_tv);
            mPublishedTv = (TextView) mRootView.findViewById(R.id.published_tv);
            mRootView.findViewById(R.id.share).setOnClickListener(this);

            mCollectIv = (ImageView) mRootView.findViewById(R.id.collect_iv);
            mCollectIv.setOnClickListener(this);

            mAuthorTv = (TextView) mRootView
                    .findViewById(R.id.morning_night_author_tv);
            mAuthorTv.setTypeface(mRegularTypeFace);
            mPublishedTv.setTypeface(mRegularTypeFace);
        }
        // The cached root may still be attached to its old container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view re-created from the back stack reuses the cached root and the song list, so the
        // article is loaded again only while no load has succeeded.
        if (!hasData) {
            startLoadDataTask();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with registerMusicReceiver in onCreate, so the receiver stops getting broadcasts
        // once the fragment leaves its activity.
        unregisterMusicReceiver();
    }

    /**
     * Builds the article-detail request for mArticleId and queues it with addRequest under TAG;
     * the results arrive in the callbacks below.
     */
    private void startLoadDataTask() {
        Request<ArticleDetailInfo> request = HttpRequestManager
                .getMoringSongArticleDetailInfo(mArticleId,
                        new OnHttpResultHandler<ArticleDetailInfo>() {

                            @Override
                            public void onSuccess(ArticleDetailInfo result) {
                                // hasData is set before the detach check, so a response that
                                // arrives after detaching still stops later reloads.
                                hasData = true;
                                // Once detached, the views and getActivity can no longer be used,
                                // so the callback returns before filling anything.
                                if (isFragmentDetach()) {
                                    return;
                                }
                                setSingerBgIv(result.getBgImg());
                                mTitleTv.setText(result.getMorningSongSubtitle());
                                mContentTv
                                        .setText(result.getMorningSongContent());
                                mTitleTv.setTypeface(mBlackTypeFace);
                                mContentTv.setTypeface(mRegularTypeFace);
                                mShareText = result.getMorningSongContent();
                                if (TextUtils.isEmpty(mShareText)) {
                                    // An empty article content falls back to the default share
                                    // text, so sharing always has a text once a load has
                                    // succeeded.
                                    mShareText = getActivity().getString(
                                            R.string.deful_share_text);
                                }
                                // Only the part before the first space is shown: a value like "A
                                // B" shows "A", and a value with no space is shown whole.
                                String[] publishedAt = result.getPublishedAt()
                                        .split(" ");
                                mPublishedTv.setText(publishedAt[0]);
                                mAuthorTv.setText(result.getAuthor());

                                mSongList.addAll(result.getMusicList());

                                // If the controller is already on this article's song, the icon
                                // takes the controller's state at once instead of waiting for the
                                // next STATE_UPDATE broadcast.
                                Song currentSong = mMusicController
                                        .getCurrentSong();
                                if (currentSong != null
                                        && currentSong.getMusic_id().equals(
                                                result.getArticleId())) {
                                    onStateChanged(mMusicController.getState());
                                }
                                
                                // These fields feed the share call in onClick and the top image;
                                // until a load succeeds they keep their defaults.
                                mTitle = result.getTitle();
                                mTag = result.getTag();
                                mTop = result.getTop();
                                mImgUrl = result.getBgImg();
                                mShareImg = result.getShareImg();
                                // Both counts are reported through base-class methods with the
                                // whole result.
                                addUmengArticleReadCount(result);
                                addUmengArticleClickCount(result);
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                // Clearing hasData lets the next network-enable broadcast or view
                                // creation try the load again.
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
        addRequest(request, TAG);
    }

    /**
     * A null or empty URL shows the default icon directly. Otherwise Glide loads the full URL with
     * the same icon as placeholder and error image, caching on disk.
     */
    private void setSingerBgIv(String imgUrl) {

        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(getActivity())
                    .load(Uri.parse(HttpURLUtil.getFullURL(imgUrl)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_singer_icon)
                    .error(R.drawable.default_singer_icon).into(mSingerBgIv);
        } else {
            mSingerBgIv.setImageResource(R.drawable.default_singer_icon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // The share text is the stored content with a fixed tag and a tab in front; the
                // other arguments are the article fields saved by the last load.
                share(mArticleId, mTitle, mShareImg, mTag, mTop, "#早安曲#\t" + mShareText);
                break;
            case R.id.collect_iv:
                // Collecting needs a login; without one, only a login-prompt dialog is shown.
                if (!getApp().isLogined()) {
                    ToastUtils.showDialog(getActivity(),
                            R.drawable.login_please);
                } else {
                    collectArticle(mArticleId, TAG);
                    // After collectArticle the local DB is queried: a true result deselects the
                    // icon and shows the cancel dialog, a false result selects it and shows the
                    // success dialog.
                    if (DB.get().queryCollectArticleById(mArticleId)) {
                        mCollectIv.setSelected(false);
                        ToastUtils.showDialog(getActivity(),
                                R.drawable.collect_cancle);
                    } else {
                        mCollectIv.setSelected(true);
                        ToastUtils.showDialog(getActivity(),
                                R.drawable.collect_success);
                    }
                }
                break;
            case R.id.moring_night_play_iv:
                if (!getApp().isLogined()) {
                    // Without a login, the login-tip activity is started with request code 1 and a
                    // fade-in transition, and nothing is played.
                    Intent loginTipIntent = new Intent(getActivity(),
                            UnLoginTipActivity.class);
                    startActivityForResult(loginTipIntent, 1);
                    getActivity().overridePendingTransition(0,
                            android.R.anim.fade_in);
                } else {
                    // A negative index means no gene info is stored, so the user is sent to
                    // GeneRaidoActivity with a slide-up transition instead of playing.
                    int index = DB.get().queryAllGeneInfoById();

                    if (index < 0) {
                        Intent geneRaidoIntent = new Intent(getActivity(),
                                GeneRaidoActivity.class);
                        startActivity(geneRaidoIntent);
                        getActivity().overridePendingTransition(
                                R.anim.slide_in_up, 0);
                    } else {

                        // The network check only shows a toast; control still goes on to the
                        // playback call below.
                        if (!getApp().checkNetWorkEnable()) {
                            ToastUtils
                                    .toast(getActivity().getApplicationContext(),
                                            "网络不可用，请稍后再试");
                        }

                        // If the current song's ID equals this article's ID, the press pauses or
                        // resumes it; any other current song is replaced by this article's list.
                        if (mArticleId.equals(mMusicController
                                .getCurrentSongID())) {
                            mMusicController.toggle_playback();
                        } else {
                            mMusicController.playSongList(mSongList);
                        }
                        if (getActivity() instanceof MainActivity) {

                            // keepPlayTag is set to the opposite of MainActivity's statePlaying:
                            // false while playing, true otherwise.
                            if (((MainActivity) getActivity()).statePlaying) {

                                ((MainActivity) getActivity()).keepPlayTag = false;
                            } else {
                                ((MainActivity) getActivity()).keepPlayTag = true;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The filter lists every action the receiver's switch checks, plus has-not-song and
     * network-enable; only STATE_UPDATE and network-enable lead to work.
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
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mBroadcastReceiver, filter);
    }

    private void unregisterMusicReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mBroadcastReceiver);
    }

    // 根据播放状态切换播放/暂停图标
    private void onStateChanged(int state) {
        // Stopped and paused show the play icon, preparing and playing the pause icon. Any other
        // value leaves the icon unchanged.
        switch (state) {
            case MusicService.STATE_STOPPED:
                mPlayIv.setImageResource(R.drawable.play_radio_icon);
                break;
            case MusicService.STATE_PREPARING:
                mPlayIv.setImageResource(R.drawable.pause_radio_icon);
                break;
            case MusicService.STATE_PLAYING:
                mPlayIv.setImageResource(R.drawable.pause_radio_icon);
                break;
            case MusicService.STATE_PAUSED:
                mPlayIv.setImageResource(R.drawable.play_radio_icon);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 根据收藏状态更新收藏按钮
        if (DB.get().queryCollectArticleById(mArticleId)) {
            mCollectIv.setSelected(true);
        } else {
            mCollectIv.setSelected(false);
        }

    }
}
