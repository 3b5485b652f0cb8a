/*
 * Runs the main screen: a fragment container on top and a sliding-up radio panel that shows the
 * current song's titles, cover, remaining time, like state and a bottom bar chosen by the song's
 * source type. Playback lives in the MusicController taken from the application. The activity
 * drives it through clicks and horizontal swipes on the cover, and follows its changes through a
 * local broadcast receiver. Gene song lists come from a server request, or from CacheUtils at a
 * saved index when the panel first opens with an empty play list. Like and unlike actions post to
 * the server under a single in-flight guard and mirror the state into DB. The public static
 * mainActivity and runing fields hold the live instance and the mobile-data dialog flag.
 */
package com.selvivo.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chrrs.cherrymusic.utils.ImageProc;
import com.selvivo.SelviVoApp;
import com.selvivo.database.DB;
import com.selvivo.fragment.BaseFragment;
import com.selvivo.fragment.ParentManagerFragment;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.Song;
import com.selvivo.models.UpdateVersionInfo;
import com.selvivo.player.MusicController;
import com.selvivo.player.MusicService;
import com.selvivo.receiver.XiaomiMessageReceiver;
import com.selvivo.util.CacheUtils;
import com.selvivo.util.GlobalVar;
import com.selvivo.util.ScreenUtils;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.StorageUtil;
import com.selvivo.util.ToastUtils;
import com.selvivo.util.VersionUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The activity is the click listener for every button it wires up, so onClick dispatches on view
 * id, and several ids from different bottom bars share one case body.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, Serializable {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The what-code of the deferred play message built in playNextSong and handled by mHandler.
     */
    private static final int MESSAGE_PLAY_INDEX = 1;
    /**
     * Delay in milliseconds before a chosen index is actually played; swipes inside this window
     * replace the pending message.
     */
    private static final int MESSAGE_PLAY_INDEX_DELAY = 500;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private SelviVoApp mApp;
    private RelativeLayout mSingerLayout;
    /**
     * Blurred cover bitmap produced by LoadSmoothBitmapTask, also handed to the app, and recycled
     * in onDestroy if set.
     */
    private Bitmap mCacheRaidoBg = null;
    //用于顶端界面
    private LinearLayout mTopLayout;
    private TextView mTopSingerNameTv;
    private TextView mTopSongNameTv;
    private ImageView mGeneRadioIv;
    private ImageView mSettingIv;
    //用于底部界面
    private LinearLayout mRadioLayout;
    private ImageView mLikeSongIv,mUnlikeIv;
    private ImageView mPlayIv;
    private ImageView mEnterCacheIv;
    private TextView mSingerNameTv;
    private TextView mSongNameTv;
    private ImageView mSongTypeIv;
    private TextView mTotalTimeTv;
    private boolean mConsumeTouch = true;
    private boolean mSwipeEnabled = false;
    /**
     * Raw X at ACTION_DOWN; ACTION_UP subtracts it to get the swipe direction and distance.
     */
    private float mXDown;
    private int mTouchSlop;
    private ImageView mSingerIv;
    public static boolean runing;
    /**
     * Music URL of the last song given to updateTitleText; song_from_tv opens it in a browser.
     */
    private String mOutSideMusicUrl;
    private TextView mSongFromTv;
    private ParentManagerFragment mParentManagerFragment;
    private MusicController mMusicController;
    private ProgressDialog mProgressDialog;
    /**
     * Last position drawn by onTimeUpdate; an update with the same position is skipped, so the
     * label is redrawn only when the position changes.
     */
    private int mLastPosition = -1;
    /**
     * Icon resources indexed by music type minus one; updateTitleText uses only types 1 through
     * the array length.
     */
    private int[] mSongType = GlobalVar.getSongType();
    //电台精选
    private LinearLayout mGeneSongBottomLayout;
    /**
     * Set to the live instance in onCreate and cleared in onDestroy only while it still points at
     * that instance, so an older instance being destroyed cannot wipe a newer one.
     */
    public static MainActivity mainActivity;
    private LinearLayout mReviewSongBottomLayout;
    private LinearLayout mMorningOrNightBottomLayout;
    private TextView mExitRecommendSongTv;
    private TextView mExitMoringOrNightSongTv;
    /**
     * Refreshed from the controller on every onResume.
     */
    private Song mCurrentSong;
    //晨曦或夜猫子
    private ImageView closeMoringSongIv;
    //我的红心
    private LinearLayout mRedHeartBottomLayout;
    //本地缓存相关
    private LinearLayout mCacheBottomLayout;

    /**
     * Performs the deferred playIndex on the main thread; playNextSong removes pending messages
     * before posting, so a burst of swipes ends in a single play call.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_PLAY_INDEX:
                    // arg1 carries the index that playNextSong already stored with setPlayIndex.
                    mMusicController.playIndex(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity=MainActivity.this;
        mApp = (SelviVoApp) getApplication();
        // The controller must be fetched before initRaidoView, which reads its state and current
        // song.
        mMusicController = mApp.getMusicController();
        mTouchSlop = ViewConfiguration.get(this)
                .getScaledTouchSlop();
        // Registered here and unregistered in onDestroy, so player updates keep arriving while the
        // activity is stopped.
        registerMusicReceiver();
        mParentManagerFragment = new ParentManagerFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, mParentManagerFragment).commit();
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_up_layout);

        mTopLayout = (LinearLayout) findViewById(R.id.top_layout);
        mRadioLayout = (LinearLayout) findViewById(R.id.radio_layout);
        mGeneRadioIv = (ImageView) findViewById(R.id.top_generadio_iv);
        mSettingIv = (ImageView) findViewById(R.id.top_setting_iv);

        // The top texts must exist before initRaidoView, because updateTitleText, called from
        // there, writes to them whether or not a song is present.
        initTopLayoutView();
        initRaidoView();

        // Listeners are attached only after every view they touch has been found.
        initListener();
        // The version check runs once per creation, not on each resume.
        updateVersion();
    }

    private void initListener() {
        mTopLayout.setOnClickListener(this);
        mGeneRadioIv.setOnClickListener(this);
        mSettingIv.setOnClickListener(this);

        // Panel movement fades the top bar, and panel state decides whether cover swipes work and
        // which top icons show.
        mSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Fades the top bar out as the panel rises; for example, offset 0.25 gives alpha
                // 0.75 and offset 1 makes it invisible.
                mTopLayout.setAlpha((float) (1.0 - slideOffset));
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only the fully expanded state enables swipes, hides the top icons and may start
                // playback; every other state undoes these in the else branch.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    openTipRadioActivity();
                    mRadioLayout.setClickable(true);
                    mGeneRadioIv.setVisibility(View.GONE);
                    mSettingIv.setVisibility(View.GONE);
                    mSwipeEnabled = true;
                    // With an empty play list the cached gene list resumes at its saved index when
                    // the list is non-empty and the index is 95 or lower; otherwise a fresh list
                    // is requested from the server.
                    if (mMusicController.getPlayList().size() == 0) {
                        ArrayList<Song> geneSongListFromCache=CacheUtils.getGeneSongListFromCache();
                        // For example, a cached list with saved index 40 plays from song 40, while
                        // a saved index of 96 requests a new list, matching savePlayIndex, which
                        // requests one once the index passes 95.
                        if(geneSongListFromCache.size()!=0&&CacheUtils.getPlayIndex()<=95){
                            int prePlayIndex=CacheUtils.getPlayIndex();
                            mMusicController.playSongList(geneSongListFromCache,prePlayIndex);
                        }else{
                            getSongListRequest();
                        }
                    }
                    else {
                        // When oldList is still empty and the play list holds anything but exactly
                        // one song, oldList is filled from the controller's gene play list; the
                        // cover swipe handler compares the gene list against this snapshot.
                        if(oldList.isEmpty()&&mMusicController.getPlayList().size()!=1){
                            if(!oldList.isEmpty()){
                                mMusicController.playSongList(oldList);
                            }else{
                                mMusicController.getGenePlayList();
                            }
                            oldList.addAll(mMusicController.getGenePlayList());
                        }
                    }
                } else {
                    // Also runs for ANCHORED, so swipes are off until the anchored panel is pushed
                    // open just below.
                    mRadioLayout.setClickable(false);
                    mSwipeEnabled = false;
                    mTopLayout.setAlpha(1.0f);
                    mGeneRadioIv.setVisibility(View.VISIBLE);
                    mSettingIv.setVisibility(View.VISIBLE);
                }
                // A half-open anchored panel is never left in place; it is moved to fully
                // expanded.
                if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });
    }

    //得到小米推送过来的对应fragment
    private void enterSelectionFragment() {
        // Reads the tag and article id that XiaomiMessageReceiver leaves in its static fields;
        // both must be non-empty after trimming before a fragment opens.
        String tag = XiaomiMessageReceiver.pushTag.trim();
        String articleid = XiaomiMessageReceiver.pushArticleid.trim();
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(articleid)) {
            Bundle bundle = new Bundle();
            bundle.putString("articleid", articleid);
            // newSelectionFragment may return null for a tag it does not handle; then nothing
            // opens, but the push data is still cleared.
            BaseFragment baseFragment = BaseFragment.newSelectionFragment(tag);
            if (baseFragment != null) {
                baseFragment.setArguments(bundle);
                mParentManagerFragment.replaceFragment(baseFragment, true);
            }
            // Clearing the static fields consumes the push, so later onResume calls do not open
            // the same fragment again.
            XiaomiMessageReceiver.pushTag = "";
            XiaomiMessageReceiver.pushArticleid = "";
        }
    }

    //首次打开时显示提示页面
    private void openTipMainActivity() {
        // The flag is cleared before the tip screen starts, so although this runs on every
        // onResume the tip shows only once.
        if (SettingUtil.isShowTipMain(this)) {
            SettingUtil.setShowTipMain(this, false);
            Intent tipIntent = new Intent();
            // TipMainActivity receives tip_type 1 here and 2 from openTipRadioActivity.
            tipIntent.putExtra("tip_type", 1);
            tipIntent.setClass(this, TipMainActivity.class);
            startActivity(tipIntent);
            overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /**
     * Called each time the panel expands; the same one-shot flag pattern as the main tip, with
     * tip_type 2.
     */
    private void openTipRadioActivity() {
        if (SettingUtil.isShowTipRadio(this)) {
            SettingUtil.setShowTipRadio(this, false);
            Intent tipIntent = new Intent();
            tipIntent.putExtra("tip_type", 2);
            tipIntent.setClass(this, TipMainActivity.class);
            startActivity(tipIntent);
            overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    //更新版本
    private void updateVersion() {
        // Sends the constant "2" and the current version name; the update dialog is shown on
        // success unless the activity is finishing, and failures are ignored.
        Request<UpdateVersionInfo> updateVersionInfo = HttpRequestManager.getUpdateVersionInfo("2", VersionUtil.getNowVersionName(this), new OnHttpResultHandler<UpdateVersionInfo>() {
            @Override
            public void onSuccess(UpdateVersionInfo result) {
                if (!isFinishing()) {
                    VersionUtil.showUpdateDialog(MainActivity.this, result);
                }
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onFinish() {

            }
        });
        // Queued under TAG through BaseActivity's addRequest, like the other requests in this
        // class.
        addRequest(updateVersionInfo, TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push handling and the first-run tip run on every resume, so they also catch pushes that
        // arrive while the activity is in the background.
        enterSelectionFragment();
        openTipMainActivity();
        // Logged out: the top bar opens login, the gene radio icon is disabled and the panel
        // cannot be dragged open.
        if (!mApp.isLogined()) {
            mTopLayout.setClickable(true);
            mGeneRadioIv.setClickable(false);
            mTopSingerNameTv.setText(R.string.please_login_register);
            mTopSongNameTv.setText(R.string.gene_radio_titile);
            mSlidingUpPanelLayout.setTouchEnabled(false);
        } else {
            mGeneRadioIv.setClickable(true);
            mTopSingerNameTv.setText(R.string.gene_radio_titile);
            mTopSongNameTv.setText("基因电台");
            // Logged in but with no gene songs loaded, an empty play list and no gene info rows in
            // DB, the panel stays locked and the top bar asks for a gene style; any one of these
            // being present unlocks the panel.
            if (!mApp.ismLoadGeneSong() && mMusicController.getPlayList().size() <= 0 && DB.get().queryAllGeneInfoById() <= 0) {
                mTopSingerNameTv.setText(R.string.gene_radio_titile);
                mTopSongNameTv.setText(R.string.please_choose_gene_style);
                mSlidingUpPanelLayout.setTouchEnabled(false);
                mTopLayout.setClickable(true);
            } else {
                mSlidingUpPanelLayout.setTouchEnabled(true);
                mTopLayout.setClickable(false);
            }
        }
        mCurrentSong = mMusicController.getCurrentSong();
        // Resetting the tag to 0 before initLikeIv guarantees clickLikeAnimat finds an Integer tag
        // even when there is no current song.
        mLikeSongIv.setTag(0);
        if (mCurrentSong == null) {
            // With no song, LoadSmoothBitmapTask builds the blurred background from the launcher
            // icon, which an empty argument selects.
            new LoadSmoothBitmapTask().execute("");
        } else {
            initLikeIv();
            initCoverImage(mCurrentSong);
            updateTitleText(mCurrentSong);
        }
    }

    private void initTopLayoutView() {
        mTopSingerNameTv = (TextView) mTopLayout.findViewById(R.id.top_singer_name_tv);
        mTopSongNameTv = (TextView) mTopLayout.findViewById(R.id.top_song_name_tv);
    }

    private void initRaidoView() {
        // Every button found here reports to onClick.
        mUnlikeIv = (ImageView) mRadioLayout.findViewById(R.id.unlike_iv);
        mUnlikeIv.setOnClickListener(this);
        mLikeSongIv = (ImageView) mRadioLayout.findViewById(R.id.like_song_iv);
        mLikeSongIv.setOnClickListener(this);
        mEnterCacheIv = (ImageView) mRadioLayout.findViewById(R.id.enter_cache_iv);
        mEnterCacheIv.setOnClickListener(this);
        mPlayIv = (ImageView) mRadioLayout.findViewById(R.id.play_radio_iv);
        mPlayIv.setOnClickListener(this);
        // Sizing waits for the first pre-draw so mPlayIv has a measured width; the listener
        // removes itself so it runs once, and returning false cancels that single frame so the
        // resized layout is drawn instead.
        mPlayIv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Passes half the play button's width; a 120 px wide button gives 60.
                MainActivity.this.setRadioViewWh(MainActivity.this.mPlayIv.getWidth() / 2);
                MainActivity.this.mPlayIv.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        // Sets the play icon from the controller's current state; a PREPARING state also triggers
        // the mobile-data check and index save.
        onStateChanged(this.mMusicController.getState());
        this.mSingerNameTv = (TextView) this.mRadioLayout.findViewById(R.id.singer_name_tv);
        this.mSongNameTv = (TextView) this.mRadioLayout.findViewById(R.id.song_name_tv);
        this.mSongTypeIv = (ImageView) this.mRadioLayout.findViewById(R.id.song_type_iv);
        this.mTotalTimeTv = (TextView) this.mRadioLayout.findViewById(R.id.total_time_tv);
        // Runs after the four panel text and icon views are found, since updateTitleText writes to
        // them; mSongFromTv is still null at this point.
        updateTitleText(mMusicController.getCurrentSong());
        mGeneSongBottomLayout = (LinearLayout) mRadioLayout.findViewById(R.id.song_bottom_layout);
        mRedHeartBottomLayout=(LinearLayout)mRadioLayout.findViewById(R.id.song_bottom_redheart_layout);
        mCacheBottomLayout=(LinearLayout)mRadioLayout.findViewById(R.id.song_bottom_cache_layout);
        initRedHeartBottomLayout();
        initCacheBottomLayout();
        mReviewSongBottomLayout = (LinearLayout) mRadioLayout.findViewById(R.id.recommend_bottom_layout);
        mSongFromTv = (TextView) mRadioLayout.findViewById(R.id.song_from_tv);
        mMorningOrNightBottomLayout = (LinearLayout) mRadioLayout.findViewById(R.id.moring_night_bottom_layout);
        mExitRecommendSongTv = (TextView) mRadioLayout.findViewById(R.id.exit_recommend_song_tv);
        mExitMoringOrNightSongTv = (TextView) mRadioLayout.findViewById(R.id.exit_moring_night_song_tv);
        closeMoringSongIv = (ImageView) mRadioLayout.findViewById(R.id.close_moring_song);
        mSingerIv = (ImageView) mRadioLayout.findViewById(R.id.singer_iv);
        mSingerLayout = (RelativeLayout) mRadioLayout.findViewById(R.id.singer_bg_layout);
        closeMoringSongIv.setOnClickListener(this);
        mSongFromTv.setOnClickListener(this);
        mExitRecommendSongTv.setOnClickListener(this);
        mExitMoringOrNightSongTv.setOnClickListener(this);

    }

    //红心底部
    private void initRedHeartBottomLayout(){
        ((ImageView)mRadioLayout.findViewById(R.id.unlike_iv5)).setOnClickListener(this);
        ((ImageView)mRadioLayout.findViewById(R.id.colse_redheart_iv)).setOnClickListener(this);
        ((ImageView)this.mRadioLayout.findViewById(R.id.enter_cache_iv5)).setOnClickListener(this);
    }
    //本地缓存底部
    private void initCacheBottomLayout(){
        this.mRadioLayout.findViewById(R.id.delete_song).setOnClickListener(this);
        this.mRadioLayout.findViewById(R.id.colse_cache_iv).setOnClickListener(this);
        this.mRadioLayout.findViewById(R.id.enter_cache_iv4).setOnClickListener(this);
    }
    /**
     * Makes the cover a square as wide as the screen and the container that square plus the given
     * width, e.g. a 1080 px screen and width 60 give a 1080×1080 cover in a 1140 px tall
     * container.
     */
    private void setRadioViewWh(int width) {
        ViewGroup.LayoutParams radioIvLp = this.mSingerIv.getLayoutParams();
        radioIvLp.height = ScreenUtils.getScreenWidth(this);
        radioIvLp.width = ScreenUtils.getScreenWidth(this);
        this.mSingerIv.setLayoutParams(radioIvLp);
        ViewGroup.LayoutParams layoutParams = this.mSingerLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenWidth(this) + width;
        this.mSingerLayout.setLayoutParams(layoutParams);
        // Touch handling is attached only here, after the cover has its final size.
        setSingerIvOntouch();
    }
    /**
     * Snapshot of the gene play list last started by a swipe or seeded when the panel expands.
     */
    private ArrayList oldList=new ArrayList();
    /**
     * Horizontal swipes on the cover change songs, but only while mSwipeEnabled is set, which
     * happens when the panel is expanded.
     */
    private void setSingerIvOntouch() {
        mSingerIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!MainActivity.this.mSwipeEnabled) {
                    return false;
                }
                // ACTION_DOWN has to return true, which is why mConsumeTouch is set here. Otherwise
                // the view never gets the matching ACTION_UP.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MainActivity.this.mXDown = event.getRawX();
                        MainActivity.this.mConsumeTouch = true;
                        break;
                    case MotionEvent.ACTION_UP:

                        float upX = event.getRawX();
                        // Any horizontal travel over 5 pixels counts; a negative difference goes
                        // forward, so down at 300 and up at 200 gives -100 and plays the next
                        // song, while a positive difference plays the previous one.
                        if (Math.abs(upX - mXDown) > 5) {
                            // Lists of one song or none ignore swipes.
                            if (MainActivity.this.mMusicController.getPlayList().size() > 1) {
                                // Source type is read from the first song only; type 4 lists
                                // change song without any network check.
                                if(MainActivity.this.mMusicController.getPlayList().get(0).getFrom_type()==4){
                                    if (upX - MainActivity.this.mXDown < 0.0f) {
                                        playNextSong();
                                    } else if (MainActivity.this.mMusicController.getPlayList().size() > 1) {
                                        mMusicController.playPrev();
                                    }
                                }else{
                                    // Other lists need the network before a swipe does anything
                                    // beyond the toast.
                                    if(!getApp().checkNetWorkEnable()){
                                        ToastUtils.toast(MainActivity.this.getApplicationContext(), "网络不可用，请稍后再试");
                                    }else{
                                        // If the controller's gene list no longer contains every
                                        // song of the snapshot, the swipe starts that gene list
                                        // and takes a new snapshot instead of changing song within
                                        // the current list.
                                        if(!MainActivity.this.mMusicController.getGenePlayList().containsAll(oldList)){
                                            MainActivity.this.mMusicController.playSongList(MainActivity.this.mMusicController.getGenePlayList());
                                            oldList.clear();
                                            oldList.addAll(MainActivity.this.mMusicController.getGenePlayList());
                                        }else{
                                            if (upX - MainActivity.this.mXDown < 0.0f) {
                                                playNextSong();
                                            } else if (MainActivity.this.mMusicController.getPlayList().size() > 1) {
                                                mMusicController.playPrev();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
                // mConsumeTouch is only ever set true in this class, so every event that gets past
                // the mSwipeEnabled check is consumed.
                return MainActivity.this.mConsumeTouch;
            }
        });
    }

    /**
     * Acts only when the controller is not in radio mode and has a current song. The index is
     * stored and the titles updated at once, while the real playIndex is deferred by
     * MESSAGE_PLAY_INDEX_DELAY.
     */
    private void playNextSong() {
        if (!this.mMusicController.isPlayingRadio() && this.mMusicController.getCurrentSong() != null) {
            mHandler.removeMessages(MESSAGE_PLAY_INDEX);
            int newIndex = getNewIndex(true);
            // -1 means getNextSong returned no song; the toast appears only if the play list is
            // also empty.
            if (newIndex == -1) {
                if (this.mMusicController.getPlayList().size() == 0) {
                    ToastUtils.toast(getApplicationContext(), "已无可播放歌曲", Toast.LENGTH_LONG);
                }
            } else {
                this.mMusicController.setPlayIndex(newIndex);
                updateTitleText(this.mMusicController.getSong(newIndex));
                Message msg = mHandler.obtainMessage(MESSAGE_PLAY_INDEX, newIndex, -1);
                mHandler.sendMessageDelayed(msg, MESSAGE_PLAY_INDEX_DELAY);
            }
        }
    }

    /**
     * Returns the controller's play index read right after getNextSong, or -1 when getNextSong
     * returns null.
     */
    private int getNewIndex(boolean playNext) {
        Song song = this.mMusicController.getNextSong();
        return song != null ? this.mMusicController.getPlayIndex() : -1;
    }

    /**
     * True only after a PLAYING state update; the play button and the network-enable broadcast
     * read it.
     */
    public boolean statePlaying = false;

    /**
     * Stopped and paused clear statePlaying and playing sets it. Preparing changes the icon but
     * leaves statePlaying as it was.
     */
    private void onStateChanged(int state) {
        switch (state) {
            case MusicService.STATE_STOPPED:
            case MusicService.STATE_PAUSED:
                mPlayIv.setImageResource(R.drawable.play_radio_icon);
                statePlaying = false;
                break;
            case MusicService.STATE_PREPARING:
                // Preparing already shows the pause icon, so the button offers pause while a song
                // loads.
                mPlayIv.setImageResource(R.drawable.pause_radio_icon);
                // Both checks run on every preparing update, so the play index is saved and the
                // mobile-data check is tried each time.
                askBeforeGprsPlay();
                savePlayIndex();
                break;
            case MusicService.STATE_PLAYING:
                statePlaying = true;
                mPlayIv.setImageResource(R.drawable.pause_radio_icon);
                break;

            default:
                break;
        }
    }

    /**
     * Only gene songs, source type 0, save their index; other sources leave the cached index
     * untouched.
     */
    private void savePlayIndex() {
        Song currentSong = mMusicController.getCurrentSong();
        if (currentSong != null && currentSong.getFrom_type() == 0) {
            int playIndex = mMusicController.getPlayIndex();
            CacheUtils.setPlayIndex(playIndex);
            // Past 95, e.g. at index 96, a fresh gene list is requested; the panel's resume check
            // accepts only saved indexes of 95 or lower.
            if (playIndex > 95) {
                getSongListRequest();
                return;
            }
            return;
        }
        return;
    }
    /**
     * Records the user's choice at the play button: false when it was pressed while playing, true
     * otherwise; the network-enable broadcast resumes playback only when this is true and nothing
     * is playing.
     */
    public boolean keepPlayTag = true;

    private void askBeforeGprsPlay() {
        // The static runing flag is true while the dialog is open. This class sets it when it opens
        // the dialog; NetListenrDialogActivity resets it when it finishes.
        if (!runing) {
            Song currentSong = mMusicController.getCurrentSong();
            if (currentSong != null) {
                int from_type = currentSong.getFrom_type();
                // The dialog opens only on mobile data, when mobile playback has not been allowed
                // and the song is not of source type 4; its answer comes back in onActivityResult
                // as KEEP_PLAY or STOP_PLAY.
                if (this.getApp().isStateGprs() && !this.getApp().getUseGprsPlay() && from_type != 4) {
                    runing = true;
                    Intent intent = new Intent(this, NetListenrDialogActivity.class);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(android.R.anim.fade_in, 0);
                }
            }
        }
    }

    /**
     * Shows remaining time; a negative duration, including the -1 used when the extra is missing,
     * is skipped.
     */
    private void onTimeUpdate(int position, int duration) {
        if (duration >= 0 && mLastPosition != position) {
            mLastPosition = position;
            float percent = (float) position / (float) duration;
            // Integer division of milliseconds: duration 215000 and position 65000 give 150
            // seconds, shown as 02:30.
            mTotalTimeTv.setText(getShowTime((duration - position) / 1000));
        }
    }

    /**
     * Formats whole seconds as mm:ss with zero padding; minutes are not capped, so 6000 gives
     * 100:00 and 5 gives 00:05.
     */
    private static String getShowTime(int count) {
        String min;
        String sec;
        int minN = count / 60;
        int secN = count % 60;
        if (minN > 9) {
            min = "" + minN;
        } else {
            min = "0" + minN;
        }
        if (secN > 9) {
            sec = "" + secN;
        } else {
            sec = "0" + secN;
        }
        return min + ":" + sec;
    }

    /**
     * Writes singer and song name to both the top bar and the panel; a null song clears those four
     * texts and the time but leaves the type icon and source link as they were.
     */
    private void updateTitleText(Song song) {
        if (song != null) {
            mTopSingerNameTv.setText(song.getSinger());
            mTopSongNameTv.setText(song.getMusic_name());
            mSingerNameTv.setText(song.getSinger());
            mSongNameTv.setText(song.getMusic_name());
            // Music type is 1-based: type 1 uses mSongType[0]; zero, negative or too large types
            // keep the previous icon.
            if (song.getMusic_type() > 0 && song.getMusic_type() <= mSongType.length) {
                mSongTypeIv.setImageResource(mSongType[song.getMusic_type() - 1]);
            }
            mOutSideMusicUrl = song.getMusic_url();
            // Null when initRaidoView calls this before finding the view.
            if (mSongFromTv != null) {
                // Without a source name or URL the link becomes unclickable, but its old text
                // stays on screen.
                if (TextUtils.isEmpty(song.getMusic_from()) || TextUtils.isEmpty(mOutSideMusicUrl)) {
                    mSongFromTv.setClickable(false);
                } else {
                    mSongFromTv.setText("" + song.getMusic_from());
                    mSongFromTv.setClickable(true);
                }
            }
        } else {
            mTopSingerNameTv.setText("");
            mTopSongNameTv.setText("");
            mSingerNameTv.setText("");
            mSongNameTv.setText("");
            mTotalTimeTv.setText("");
        }
    }

    private void initCoverImage(Song currentSong) {
        if (currentSong != null) {
            // The music id is passed along but the cover URL alone decides what loads.
            loadBitmap(currentSong.getMusic_id(), currentSong.getCover());
        }
    }

    private void loadBitmap(String music_id, final String cover) {
        if (mSingerIv != null) {
            // An empty cover shows the default icon and does not rebuild the blurred background.
            if (TextUtils.isEmpty(cover)) {
                mSingerIv.setImageResource(R.drawable.default_singer_icon);
            } else {
                // Glide loads the full cover URL into the cover view, showing the default icon
                // while loading and on error.
                Glide.with(MainActivity.this).load(HttpURLUtil.getFullURL(cover)).listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The blurred background is built from the same cover only after the
                        // visible image has loaded.
                        new LoadSmoothBitmapTask().execute(cover);
                        // Returning false lets Glide still place the drawable into mSingerIv.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable.
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_singer_icon)
                        .error(R.drawable.default_singer_icon)
                        .into(mSingerIv);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout:
                // The top bar opens login when logged out and the gene radio screen otherwise.
                if (!mApp.isLogined()) {
                    Intent loginRegisterIntent = new Intent(this, LoginRegisterActivity.class);
                    startActivity(loginRegisterIntent);
                } else {
                    Intent geneRadioIntent = new Intent(this, GeneRaidoActivity.class);
                    startActivity(geneRadioIntent);
                }
                overridePendingTransition(R.anim.slide_in_up, 0);
                break;

            case R.id.top_generadio_iv:
                Intent geneRadioIntent = new Intent(this, GeneRaidoActivity.class);
                startActivity(geneRadioIntent);
                overridePendingTransition(R.anim.slide_in_up, 0);
                break;

            case R.id.top_setting_iv:
                Intent settingIntent = new Intent(this, SettingActivity.class);
                startActivity(settingIntent);
                overridePendingTransition(R.anim.slide_in_up, 0);
                break;

            case R.id.play_radio_iv:
                // Pressing while playing marks a deliberate pause, so a returning network will not
                // resume playback.
                if (statePlaying) {
                    keepPlayTag = false;

                } else {
                    keepPlayTag = true;
                }
                // With songs loaded, playback toggles even when the network check fails; the toast
                // only warns. With an empty list, a gene list is requested if online.
                if (mMusicController.getPlayList().size() > 0) {
                    if(this.mMusicController.getPlayList().get(0).getFrom_type()!=4){
                        if (!getApp().checkNetWorkEnable()) {
                            ToastUtils.toast(getApplicationContext(), "网络不可用，请稍后再试");
                        }
                    }
                    mMusicController.toggle_playback();
                } else {
                    if (getApp().checkNetWorkEnable()) {
                        getSongListRequest();
                    } else {
                        ToastUtils.toast(getApplicationContext(), "网络不可用，请稍后再试");
                    }
                }
                break;

            case R.id.unlike_iv:
            case R.id.delete_song:
            case R.id.unlike_iv5:
                Song currentSong = mMusicController.getCurrentSong();
                // Songs of source type 4 are deleted outright: the DB download row, the file on
                // storage and the play list entry; other songs are treated as unliked, which needs
                // the network.
                if(currentSong!=null&&currentSong.getFrom_type()==4){
                    DB.get().deleteDownLoad(currentSong.getMusic_id()+"");
                    //删除文件
                    int songIndex=mMusicController.getSongIndex(currentSong.getMusic_id());
                    ArrayList<Song> playList=mMusicController.getPlayList();
                    StorageUtil.deleteSDCardSongFile(playList.get(songIndex));
                    // The entry is removed before playNextSong so the next index is chosen from
                    // the shortened list, and the index moves back one as in deleteMyLike.
                    playList.remove(songIndex);
                    // Stepping back one index before playNextSong matches the unlike path in
                    // deleteMyLike and onActivityResult.
                    if (mMusicController.getPlayIndex() > 0) {
                        mMusicController.setPlayIndex(mMusicController.getPlayIndex() - 1);
                    }
                    int likeState=currentSong.getLikeState();
                    // A liked song is also sent through addDeleteMyLike before it goes.
                    if (Song.LIKE == likeState) {
                        addDeleteMyLike(currentSong);
                    }
                    playNextSong();
                }else{
                    if (getApp().checkNetWorkEnable()) {
                        deleteMyLike();
                    } else {
                        ToastUtils.toast(getApplicationContext(), "网络不可用，请稍后再试");
                    }
                }
                break;

            case R.id.like_song_iv:
                Song likeSong = this.mMusicController.getCurrentSong();
                // The animation flips the song's like state first, so addDeleteMyLike's onSuccess
                // stores the new state.
                clickLikeAnimat(likeSong);
                addDeleteMyLike(likeSong);
                break;

            case R.id.enter_cache_iv:
            case R.id.enter_cache_iv4:
            case R.id.enter_cache_iv5:
                // The cache screen opens only when something is in the play list.
                if (this.mMusicController.getPlayList().size() > 0) {
                    Intent cacheRadioIntent = new Intent(this, CacheRadioActivity.class);
                    startActivity(cacheRadioIntent);
                    overridePendingTransition(0, android.R.anim.fade_in);
                }
                break;
            case R.id.colse_cache_iv:
            case R.id.colse_redheart_iv:
                // Closing the cache or red heart bar returns to the gene list at its saved index,
                // or requests a list when the gene list is empty.
                if (mMusicController.getGenePlayList().size() != 0) {
                    int prePlayIndex=CacheUtils.getPlayIndex();
                    mMusicController.playSongList(mMusicController.getGenePlayList(),prePlayIndex);
                } else {
                    getSongListRequest();
                }
                break;
            case R.id.song_from_tv:
                if (!TextUtils.isEmpty(mOutSideMusicUrl) && !mOutSideMusicUrl.startsWith("http")) {
                    mOutSideMusicUrl = "http://" + mOutSideMusicUrl;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(mOutSideMusicUrl);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uri);
                startActivity(intent);
                break;

            case R.id.exit_recommend_song_tv:
            case R.id.exit_moring_night_song_tv:
            case R.id.close_moring_song:
                // Leaving recommended or morning/night songs restarts the gene list without a
                // saved index, or requests one if it is empty.
                if (mMusicController.getGenePlayList().size() > 0) {
                    mMusicController.playSongList(mMusicController.getGenePlayList());
                } else {
                    getSongListRequest();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Lets only one collect request run at a time; cleared in onFinish after success or error.
     */
    private boolean isSending;

    /**
     * When SettingUtil.getShowTip is true the unlike applies at once; otherwise
     * UnLikeSettingActivity opens with request code 1 and onActivityResult repeats the same steps
     * on RESULT_OK.
     */
    private void deleteMyLike() {
        Song unLikeSong = this.mMusicController.getCurrentSong();
        if (unLikeSong != null) {
            if (SettingUtil.getShowTip(this)) {
                int likeState = unLikeSong.getLikeState();
                if (Song.LIKE == likeState) {
                    // The like is withdrawn on the server before the song's state is set to
                    // UNLIKE; the request's onSuccess stores whatever state the song has when the
                    // response arrives.
                    addDeleteMyLike(unLikeSong);
                }
                unLikeSong.setLikeState(Song.UNLIKE);
                DB.get().addMyLike(unLikeSong, Song.UNLIKE);
                addUmengEvent("UnlikeMusic", unLikeSong);
                // Removal is by object, not by index, so the song disappears wherever it sits in
                // the play list.
                mMusicController.getPlayList().remove(unLikeSong);
                // Index 3 becomes 2, so the shortened list is read from one place earlier when
                // playNextSong picks the next song.
                if (mMusicController.getPlayIndex() > 0) {
                    mMusicController.setPlayIndex(mMusicController.getPlayIndex() - 1);
                }
                playNextSong();
                return;
            }
            Intent unLikeIntent = new Intent(this, UnLikeSettingActivity.class);
            startActivityForResult(unLikeIntent, 1);
            overridePendingTransition(0, android.R.anim.fade_in);
        }
    }

    /**
     * Posts collectSong with the user's uid and music id; liking and withdrawing a like both go
     * through this call, so callers set the like state around it. A call made while another is
     * pending is dropped.
     */
    private void addDeleteMyLike(final Song song) {
        if (song != null && !isSending) {
            isSending = true;
            String musicId = song.getMusic_id();
            Request<String> request = HttpRequestManager.collectSong(SettingUtil.getUid(this), musicId, new OnHttpResultHandler<String>() {
                public void onSuccess(String result) {
                    if (song != null) {
                        // Stores the song's like state as it is when the response arrives, not
                        // when the request was sent.
                        DB.get().addMyLike(song, song.getLikeState());
                    }
                }

                public void onError(int errorCode, String errorInfo) {
                    ToastUtils.toast(MainActivity.this.getApplicationContext(), "网络异常,收藏失败");
                }

                public void onFinish() {
                    MainActivity.this.isSending = false;
                }
            });
            addRequest(request, TAG);
        }

    }

    private void clickLikeAnimat(Song likeSong) {
        if (likeSong != null) {
            // Tag 1 means the icon shows liked and tag 0 means not liked; other values do nothing.
            int tag = ((Integer) this.mLikeSongIv.getTag()).intValue();
            // A second click withdraws the like and sets NULL_LIKE, with no animation and no
            // event.
            if (tag == 1) {
                this.mLikeSongIv.setImageResource(R.drawable.like_normal_icon);
                this.mLikeSongIv.setTag(0);
                likeSong.setLikeState(Song.NULL_LIKE);
            } else if (tag == 0) {
                this.mLikeSongIv.setImageResource(R.drawable.like_selected_icon);
                this.mLikeSongIv.setTag(1);
                likeSong.setLikeState(Song.LIKE);
                // Both axes pulse through 1.0, 1.8, 1.0, 1.5, 1.0 together over 400 ms.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.mLikeSongIv, "scaleX", new float[]{1.0f, 1.8f, 1.0f, 1.5f, 1.0f});
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.mLikeSongIv, "scaleY", new float[]{1.0f, 1.8f, 1.0f, 1.5f, 1.0f});
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.setDuration(400);
                animSetXY.playTogether(scaleX, scaleY);
                animSetXY.start();
                addUmengEvent("LikeMusic", likeSong);
            }
        }
    }

    /**
     * The like icon follows the state stored in DB for the music id, not the Song object's own
     * field; only LIKE gives tag 1.
     */
    private void initLikeIv() {
        Song likeSong = this.mMusicController.getCurrentSong();
        if (likeSong != null) {
            int likeState = DB.get().querySongState(likeSong.getMusic_id());
            if (likeState == Song.LIKE) {
                this.mLikeSongIv.setTag(1);
                this.mLikeSongIv.setImageResource(R.drawable.like_selected_icon);
                return;
            }
            this.mLikeSongIv.setTag(0);
            this.mLikeSongIv.setImageResource(R.drawable.like_normal_icon);
        }
    }

    /**
     * Exactly one bottom bar is visible for each source type: 0 gene, 1 recommend, 4 cache, 5 red
     * heart; any other value shows the morning/night bar.
     */
    private void updateBottomLayout(int fromType) {
        if (fromType == 0) {
            mGeneSongBottomLayout.setVisibility(View.VISIBLE);
            mReviewSongBottomLayout.setVisibility(View.GONE);
            mMorningOrNightBottomLayout.setVisibility(View.GONE);
            mRedHeartBottomLayout.setVisibility(View.GONE);
            mCacheBottomLayout.setVisibility(View.GONE);
        } else if (fromType == 1) {
            mReviewSongBottomLayout.setVisibility(View.VISIBLE);
            mGeneSongBottomLayout.setVisibility(View.GONE);
            mMorningOrNightBottomLayout.setVisibility(View.GONE);
            mRedHeartBottomLayout.setVisibility(View.GONE);
            mCacheBottomLayout.setVisibility(View.GONE);
        }else if(fromType==4){
            mCacheBottomLayout.setVisibility(View.VISIBLE);
            mGeneSongBottomLayout.setVisibility(View.GONE);
            mReviewSongBottomLayout.setVisibility(View.GONE);
            mMorningOrNightBottomLayout.setVisibility(View.GONE);
            mRedHeartBottomLayout.setVisibility(View.GONE);
        }else if(fromType==5){
            mRedHeartBottomLayout.setVisibility(View.VISIBLE);
            mCacheBottomLayout.setVisibility(View.GONE);
            mGeneSongBottomLayout.setVisibility(View.GONE);
            mReviewSongBottomLayout.setVisibility(View.GONE);
            mMorningOrNightBottomLayout.setVisibility(View.GONE);
        } else {
            mGeneSongBottomLayout.setVisibility(View.GONE);
            mReviewSongBottomLayout.setVisibility(View.GONE);
            mRedHeartBottomLayout.setVisibility(View.GONE);
            mCacheBottomLayout.setVisibility(View.GONE);
            mMorningOrNightBottomLayout.setVisibility(View.VISIBLE);
            // Type 2 picks the morning goodbye text; every other remaining type gets the night
            // text.
            if (fromType == 2) {
                mExitMoringOrNightSongTv.setText(R.string.goodbye_morning_song);
            } else {
                mExitMoringOrNightSongTv.setText(R.string.goodbye_night_song);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored panel; in any other panel state it closes
        // the activity.
        if (mSlidingUpPanelLayout != null && (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending deferred play messages are dropped so playIndex never runs on the controller
        // nulled below.
        mHandler.removeCallbacksAndMessages(null);
        mMusicController = null;
        if (mCacheRaidoBg != null) {
            // Recycles only the bitmap held now.
            mCacheRaidoBg.recycle();
        }
        unregisterMusicReceiver();
        // The application's exit runs whenever this activity is destroyed.
        mApp.exit();
        if (mainActivity == this) {
            mainActivity = null;
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Network back: playback resumes only if nothing is playing and the user did not pause
            // on purpose.
            if (BaseFragment.ACTION_NETWORK_ENABLE.equals(intent.getAction()) && !statePlaying && keepPlayTag) {
                mMusicController.toggle_playback();
            }
            // The other actions are handled only while the controller is still set.
            if (mMusicController != null) {
                int position;
                int duration;
                Song song;
                switch (intent.getAction()) {
                    // Position and duration default to -1, which onTimeUpdate ignores.
                    case "com.chrrs.cherrymusic.action.TIME_UPDATE":
                        position = intent.getIntExtra("position", -1);
                        duration = intent.getIntExtra("duration", -1);
                        onTimeUpdate(position, duration);
                        break;
                    case "com.chrrs.cherrymusic.action.BUFFER_UPDATE":
                        intent.getIntExtra("percent", -1);
                        break;
                    case "com.chrrs.cherrymusic.action.UPDATE_SONG":
                        // A new song refreshes titles, cover, like icon and bottom bar; with no
                        // current song nothing changes.
                        song = mMusicController.getCurrentSong();
                        if (song != null) {
                            updateTitleText(song);
                            initCoverImage(song);
                            initLikeIv();
                            updateBottomLayout(song.getFrom_type());
                        }
                        break;
                    case "com.chrrs.cherrymusic.action.STATE_UPDATE":
                        // A missing state gives -1, which onStateChanged's default case ignores.
                        int state = intent.getIntExtra("state", -1);
                        onStateChanged(state);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app's process
     * arrive; seven player actions are listed plus the network-enable action.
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
        intentFilter.addAction(BaseFragment.ACTION_NETWORK_ENABLE);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mBroadcastReceiver, intentFilter);
    }

    private void unregisterMusicReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mBroadcastReceiver);
    }

    private void getSongListRequest() {
        // The dialog can be cancelled with back but not by touching outside it, and it stays up
        // until onFinish.
        mProgressDialog = ProgressDialog.show(MainActivity.this, null, getString(R.string.init_songlist), true, true, null);
        mProgressDialog.setCanceledOnTouchOutside(false);

        Request<ArrayList<Song>> request = HttpRequestManager.getGeneSongList(SettingUtil.getUid(this), new OnHttpResultHandler<ArrayList<Song>>() {
            public void onSuccess(ArrayList<Song> result) {
                // A null or empty result, or a finishing activity, leaves the player untouched.
                if (!MainActivity.this.isFinishing() && result != null && result.size() > 0) {
                    MainActivity.this.mMusicController.setGenePlayList(result);
                    Song currentSong = MainActivity.this.mMusicController.getCurrentSong();
                    // When nothing is current or the current song is not a gene song, the new list
                    // starts playing; when a gene song plays, resetPlayList swaps the list in.
                    if (currentSong == null || currentSong.getFrom_type() != 0) {
                        MainActivity.this.mMusicController.playSongList(result);
                    } else if (currentSong.getFrom_type() == 0) {
                        mMusicController.resetPlayList(result);
                    }
                }
            }

            public void onError(int errorCode, String errorInfo) {
                if (!MainActivity.this.isFinishing()) {
                    ToastUtils.toast(MainActivity.this.getApplicationContext(), errorInfo, Toast.LENGTH_LONG);
                }
            }

            // onFinish runs after success or error, so the dialog is dismissed either way unless
            // the activity is finishing.
            public void onFinish() {
                if (!MainActivity.this.isFinishing()) {
                    MainActivity.this.dismissDialog();
                }
            }
        });
        addRequest(request, TAG);
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on result code alone: RESULT_OK from the unlike settings screen applies the
        // unlike, while KEEP_PLAY and STOP_PLAY from the mobile-data dialog play or pause.
        if (resultCode == RESULT_OK) {
            if (getApp().checkNetWorkEnable()) {
                Song currentSong = mMusicController.getCurrentSong();
                if (currentSong != null) {
                    int likeState = currentSong.getLikeState();
                    // Same steps as the direct path in deleteMyLike.
                    if (Song.LIKE == likeState) {
                        addDeleteMyLike(currentSong);
                    }
                    currentSong.setLikeState(Song.UNLIKE);
                    DB.get().addMyLike(currentSong, Song.UNLIKE);
                    addUmengEvent("UnlikeMusic", currentSong);
                    mMusicController.getPlayList().remove(currentSong);
                    if (mMusicController.getPlayIndex() > 0) {
                        mMusicController.setPlayIndex(mMusicController.getPlayIndex() - 1);
                    }
                    playNextSong();
                    return;
                }
                return;
            }
            // Offline, RESULT_OK only toasts, then falls through to the play and pause checks.
            ToastUtils.toast(getApplicationContext(), "网络不可用，请稍后再试");
        }
        if (resultCode == NetListenrDialogActivity.KEEP_PLAY) {
            mMusicController.play();
        } else if (resultCode == NetListenrDialogActivity.STOP_PLAY) {
            mMusicController.pause();
        }
    }

    /**
     * Builds the blurred radio background on a worker thread from a cover path, or from the
     * launcher icon when the argument is empty, and hands the result to the activity and the app.
     */
    private class LoadSmoothBitmapTask extends AsyncTask<String, Void, Bitmap> {
        LoadSmoothBitmapTask() {
        }

        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            if (isCancelled()) {
                return null;
            }
            try {
                if (TextUtils.isEmpty(params[0])) {
                    bitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.ic_launcher);
                } else {
                    // get() blocks until Glide delivers a 100×100 bitmap, which is allowed here
                    // because doInBackground runs off the main thread.
                    bitmap = Glide.with(MainActivity.this).load(HttpURLUtil.getFullURL(params[0])).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(100, 100).get();
                }
                // The fetched or decoded bitmap is smoothed by ImageProc.SmoothBitmap with 18
                // before it is returned.
                return ImageProc.SmoothBitmap(bitmap, 18);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A cancelled task recycles its bitmap instead of publishing it.
            if (isCancelled()) {
                if (result != null) {
                    result.recycle();
                }
                return;
            }
            // Stored for onDestroy to recycle and shared with the app through setmCacheRaidoBg.
            mCacheRaidoBg = result;
            mApp.setmCacheRaidoBg(mCacheRaidoBg);
        }
    }
}
