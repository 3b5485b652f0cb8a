package com.selvivo.player;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.selvivo.SelviVoApp;
import com.selvivo.models.Song;

/**
 * The player MusicController drives. It takes one command per startService intent and reports
 * back over LocalBroadcastManager: STATE_UPDATE ("state": 1 stopped, 2 preparing, 3 playing,
 * 4 paused), TIME_UPDATE ("position", "duration" in ms, every second while playing),
 * BUFFER_UPDATE ("percent") and COMPLETION ("duration"). At the end of a song it only reports
 * COMPLETION: the controller picks the next song and sends SONG, or STOP.
 */
public class MusicService extends Service implements MusicFocusable, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final String ACTION_SONG = "com.chrrs.cherrymusic.action.SONG";
    private static final String ACTION_PLAY = "com.chrrs.cherrymusic.action.PLAY";
    private static final String ACTION_PAUSE = "com.chrrs.cherrymusic.action.PAUSE";
    private static final String ACTION_STOP = "com.chrrs.cherrymusic.action.STOP";
    private static final String ACTION_TOGGLE_PLAYBACK = "com.chrrs.cherrymusic.action.TOGGLE_PLAYBACK";
    private static final String ACTION_SEEK_TO = "com.chrrs.cherrymusic.action.SEEK_TO";
    private static final String ACTION_SKIP = "com.chrrs.cherrymusic.action.SKIP";
    private static final String ACTION_REWIND = "com.chrrs.cherrymusic.action.REWIND";
    private static final String ACTION_RESET = "com.chrrs.cherrymusic.action.RESET";

    private static final String ACTION_STATE_UPDATE = "com.chrrs.cherrymusic.action.STATE_UPDATE";
    private static final String ACTION_TIME_UPDATE = "com.chrrs.cherrymusic.action.TIME_UPDATE";
    private static final String ACTION_BUFFER_UPDATE = "com.chrrs.cherrymusic.action.BUFFER_UPDATE";
    private static final String ACTION_COMPLETION = "com.chrrs.cherrymusic.action.COMPLETION";

    public static final int STATE_STOPPED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private static final int TIME_UPDATE_INTERVAL = 1000;
    private static final float DUCK_VOLUME = 0.1f;

    private MediaPlayer mPlayer;
    private Song mSong;
    private int mState = STATE_STOPPED;
    private boolean mPrepared = false;
    // Cleared by a PAUSE that arrives while preparing, so the prepared song waits for PLAY.
    private boolean mPlayOnPrepared = true;
    // Set when a focus loss paused playback, so regaining focus resumes it.
    private boolean mPausedByFocusLoss = false;

    private AudioFocusHelper mAudioFocusHelper;
    private AudioManager mAudioManager;
    private ComponentName mMediaButtonReceiver;
    private final Handler mHandler = new Handler();

    private final Runnable mTimeUpdateTask = new Runnable() {
        @Override
        public void run() {
            sendTimeUpdate();
            mHandler.postDelayed(this, TIME_UPDATE_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_SONG.equals(action)) {
            playSong((Song) intent.getParcelableExtra("song"));
        } else if (ACTION_PLAY.equals(action)) {
            processPlay();
        } else if (ACTION_PAUSE.equals(action)) {
            processPause();
        } else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            if (mState == STATE_PLAYING || (mState == STATE_PREPARING && mPlayOnPrepared)) {
                processPause();
            } else {
                processPlay();
            }
        } else if (ACTION_STOP.equals(action)) {
            processStop();
        } else if (ACTION_SEEK_TO.equals(action)) {
            if (intent.hasExtra("percent")) {
                // percent runs from 0 to 100, like BUFFER_UPDATE's.
                seekTo((int) (getDuration() * intent.getFloatExtra("percent", 0) / 100));
            } else {
                seekTo(intent.getIntExtra("seekto", 0));
            }
        } else if (ACTION_SKIP.equals(action)) {
            // The controller owns the play list, so it picks the next song.
            ((SelviVoApp) getApplication()).getMusicController().playNext();
        } else if (ACTION_REWIND.equals(action)) {
            seekTo(0);
        } else if (ACTION_RESET.equals(action)) {
            processReset();
        }
        return START_NOT_STICKY;
    }

    /**
     * Starts song from the beginning: state 2 now, 3 once prepared. A song that cannot be opened
     * ends in state 1.
     */
    private void playSong(Song song) {
        mSong = song;
        mPrepared = false;
        mPlayOnPrepared = true;
        mPausedByFocusLoss = false;
        mHandler.removeCallbacks(mTimeUpdateTask);
        mAudioFocusHelper.requestFocus();
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
        } else {
            mPlayer.reset();
        }
        setState(STATE_PREPARING);
        try {
            // A file path, an http url or a content:// uri of a phone song.
            mPlayer.setDataSource(getApplicationContext(), Uri.parse(song.getUriString()));
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mPlayer.reset();
            setState(STATE_STOPPED);
        }
    }

    /**
     * Resumes a paused song, lets a song paused while preparing start once prepared, and starts
     * the last song again after a stop.
     */
    private void processPlay() {
        mPausedByFocusLoss = false;
        if (mState == STATE_PAUSED) {
            if (mPrepared) {
                mAudioFocusHelper.requestFocus();
                startPlayer();
            } else {
                mPlayOnPrepared = true;
                setState(STATE_PREPARING);
            }
        } else if (mState == STATE_STOPPED && mSong != null) {
            playSong(mSong);
        }
    }

    private void processPause() {
        if (mState == STATE_PLAYING) {
            mPlayer.pause();
            mHandler.removeCallbacks(mTimeUpdateTask);
            setState(STATE_PAUSED);
        } else if (mState == STATE_PREPARING) {
            mPlayOnPrepared = false;
            setState(STATE_PAUSED);
        }
    }

    private void processStop() {
        releasePlayer();
        mAudioFocusHelper.abandonFocus();
        setState(STATE_STOPPED);
    }

    /**
     * Like stop, but the song is forgotten, so PLAY does not start it again.
     */
    private void processReset() {
        mSong = null;
        processStop();
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mTimeUpdateTask);
        mPrepared = false;
        mPausedByFocusLoss = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void startPlayer() {
        mPlayer.start();
        setState(STATE_PLAYING);
        mHandler.removeCallbacks(mTimeUpdateTask);
        mHandler.post(mTimeUpdateTask);
    }

    private void seekTo(int position) {
        if (mPrepared) {
            mPlayer.seekTo(position);
            sendTimeUpdate();
        }
    }

    private int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (mPlayOnPrepared) {
            startPlayer();
        } else {
            sendTimeUpdate();
        }
    }

    /**
     * Reports the finished song's length and waits for the controller's next command.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mTimeUpdateTask);
        int duration = mp.getDuration();
        sendTimeUpdate();
        mState = STATE_STOPPED;
        Intent intent = new Intent(ACTION_COMPLETION);
        intent.putExtra("duration", duration);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A song that fails to play stops playback (state 1); handled here, so no completion follows.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        setState(STATE_STOPPED);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Intent intent = new Intent(ACTION_BUFFER_UPDATE);
        intent.putExtra("percent", percent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onGainedAudioFocus() {
        if (mPlayer != null) {
            mPlayer.setVolume(1.0f, 1.0f);
        }
        if (mPausedByFocusLoss && mState == STATE_PAUSED) {
            processPlay();
        }
    }

    /**
     * canDuck lowers the volume; otherwise a playing song is paused until focus comes back.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (canDuck) {
            if (mPlayer != null) {
                mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            }
        } else if (mState == STATE_PLAYING) {
            processPause();
            mPausedByFocusLoss = true;
        }
    }

    private void setState(int state) {
        mState = state;
        Intent intent = new Intent(ACTION_STATE_UPDATE);
        intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendTimeUpdate() {
        if (mPlayer != null && mPrepared) {
            Intent intent = new Intent(ACTION_TIME_UPDATE);
            intent.putExtra("position", mPlayer.getCurrentPosition());
            intent.putExtra("duration", mPlayer.getDuration());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mAudioFocusHelper.abandonFocus();
        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
        super.onDestroy();
    }
}
