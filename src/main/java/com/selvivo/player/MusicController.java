/*
 * Keeps the app-wide play queue, the current index and the playback status, and turns user actions
 * into intents for MusicService. Service commands run on one single-thread executor, so they reach
 * the service in the order they were issued. Each play entry point clears the queue, then playList
 * filters and fills it and hands the chosen song to loadSongDetail. That method either starts
 * playback at once or first resolves the song's URLs through onSongDetailLoaded, which then calls
 * playMusic. Status, position, duration and buffer come in through setters, and the UI hears of
 * changes through local broadcasts.
 */
package com.selvivo.player;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.selvivo.SelviVoApp;
import com.selvivo.activity.R;
import com.selvivo.database.DB;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.RadioItem;
import com.selvivo.models.Song;
import com.selvivo.models.SongDetail;
import com.selvivo.util.SettingUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicController {

    public static final String ACTION_HAS_NOT_COPYRIGHT =
            "com.chrrs.cherrymusic.action.ACTION_HAS_NOT_COPYRIGHT";
    /**
     * Sent after songs are appended to the queue by the add methods.
     */
    public static final String ACTION_UPDATE_PLAY_LIST =
            "com.chrrs.cherrymusic.action.UPDATE_PLAY_LIST";
    /**
     * Sent by resetPlayer, including after a failed server detail request.
     */
    public static final String ACTION_HAS_NOT_SONG =
            "com.chrrs.cherrymusic.action.ACTION_HAS_NOT_SONG";
    /**
     * Sent by removeSong right after the song leaves the queue.
     */
    public static final String ACTION_DELETE_SONG =
            "com.chrrs.cherrymusic.action.ACTION_DELETE_SONG";
    /**
     * Sent once a song's cover and URL (or file path) have been rewritten.
     */
    public static final String ACTION_UPDATE_SONG_DETAIL =
            "com.chrrs.cherrymusic.action.UPDATE_SONG_DETAIL";
    /**
     * Sent at the start of loadSongDetail, before any playback or detail lookup for the new song.
     */
    public static final String ACTION_UPDATE_SONG = "com.chrrs.cherrymusic.action.UPDATE_SONG";

    private final SelviVoApp context;

    /**
     * Source of the current queue, kept in type. TYPE_NONE alone triggers the MusicPlay analytics
     * event, and TYPE_RADIO turns off prev/next and the song notification and adds up play time.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_MYLIKE = 2;
    public static final int TYPE_SDCARD = 3;
    public static final int TYPE_SELECTION = 4;
    public static final int TYPE_RADIO = 5;
    public static final int TYPE_RANK = 6;
    public static final int TYPE_SEARCH = 7;
    public static final int TYPE_SHARE = 8;
    public static final int TYPE_COMMEND = 9;
    public static final int TYPE_RECOMMEND = 10;
    public static final int TYPE_HISTORY = 11;
    public static final int TYPE_BESTTOP = 12;
    public static final int TYPE_COLUMN = 13;
    public static final int TYPE_SINGER = 14;
    public static final int TYPE_ALBUM = 15;
    public static final int TYPE_EXTRA = 16;

    /**
     * The queue that playIndex points into. getPlayList returns this same list, so changes made by
     * callers change the queue.
     */
    private final ArrayList<Song> playList;
    /**
     * A separate list that only the two gene accessors touch; the play methods never read it.
     */
    private final ArrayList<Song> mGenePlayList;
    // 1 = stopped, 2 = preparing, 3 = playing, 4 = paused
    private int state = MusicService.STATE_STOPPED;

    /**
     * Set only by the three-argument onSongDetailLoaded, and cleared whenever another song starts
     * loading, so it never describes an earlier song.
     */
    private SongDetail currentSongDetail = null;

    /**
     * Can reach -1 when removeSong empties the queue; getCurrentSong and getCurrentSongID return
     * null then.
     */
    private int playIndex = 0;
    private int type = MusicController.TYPE_NONE;
    /**
     * Id of the source (selection, best top, album or radio), or -1 when the source has none.
     */
    private int typeId = -1;

    /**
     * Repeat modes. CYCLE advances and wraps, ONE replays the current song on completion, and
     * RANDOM picks a different random index.
     */
    public static final int RANDOM_CYCLE = 0;
    public static final int RANDOM_ONE = 1;
    public static final int RANDOM_RANDOM = 2;
    /**
     * The order here sets the order that changeRandomType steps through.
     */
    private static final int[] randoms =
            {RANDOM_CYCLE, RANDOM_ONE, RANDOM_RANDOM};
    /**
     * Read from settings in the constructor and written back by changeRandomType.
     */
    private int randomType;

    /**
     * Position, duration and buffer use -1 for unknown and are reset to -1 for each new song.
     * playMusic sets buffer to 100 for local files and to 0 for streamed ones.
     */
    private int position;
    private int duration;
    private int bufferPercent;

    /**
     * Set by playRadio; cleared by resetData and stopRadio.
     */
    private RadioItem radioItem = null;

    /**
     * One worker thread, so intents sent from here keep their order. For example, stopService
     * queues STOP before the service is stopped.
     */
    private final ExecutorService executorService;

    /**
     * Song details fetched from the server, keyed by music id. Read by loadSongDetailAndDontPlay;
     * the shown code only ever adds entries.
     */
    private HashMap<String, SongDetail> songDetailHashMap;

    /**
     * Sum of the durations passed to onCompletion while radio plays. Reset to 0 when a new list or
     * radio starts, and by playIndex, playPrev and playNext.
     */
    private int radioPlayTimeSum = 0;

    /**
     * Shared generator that getRandomSong uses for picks.
     */
    private final Random random = new Random();

    public boolean isPlayingRadio() {
        return type == TYPE_RADIO;
    }

    public boolean isStatePlaying() {
        return state == MusicService.STATE_PLAYING;
    }

    /**
     * Gives the radio id only while the source is radio; any other source yields -1.
     */
    public int getmCurrentRadioId() {
        return isPlayingRadio() ? typeId : -1;
    }

    public int getRadioPlayTimeSum() {
        return radioPlayTimeSum;
    }

    /**
     * Swaps the queue contents without changing type, details or playback, and sends no broadcast.
     */
    public void resetPlayList(ArrayList<Song> songList) {
        playList.clear();
        playList.addAll(songList);
        playIndex = 0;
    }

    public MusicController(SelviVoApp applicationContext) {
        context = applicationContext;
        playList = new ArrayList<Song>();
        randomType = SettingUtil.getRandomType(context);
        executorService = Executors.newSingleThreadExecutor();
        songDetailHashMap = new HashMap<String, SongDetail>();
        mGenePlayList = new ArrayList<Song>();
    }

    public ArrayList<Song>  getGenePlayList(){
        return mGenePlayList;
    }

    /**
     * A null or empty list leaves the current gene list as it was.
     */
    public void setGenePlayList(ArrayList<Song> list){
        if(list != null && list.size() > 0){
            mGenePlayList.clear();
            mGenePlayList.addAll(list);
        }
    }

    /**
     * Returns before the service gets the PLAY intent, because delivery happens on the executor
     * thread.
     */
    public void play() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                context.startService(new Intent(context, MusicService.class)
                        .setAction("com.chrrs.cherrymusic.action.PLAY"));
            }
        });
    }

    public void pause() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                context.startService(new Intent(context, MusicService.class)
                        .setAction("com.chrrs.cherrymusic.action.PAUSE"));
            }
        });
    }

    public void stop() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                context.startService(new Intent(context, MusicService.class)
                        .setAction("com.chrrs.cherrymusic.action.STOP"));
            }
        });
    }

    /**
     * Leaves type at TYPE_RADIO with typeId -1. isPlayingRadio therefore stays true and prev/next
     * stay disabled, while getmCurrentRadioId returns -1.
     */
    public void stopRadio() {
        radioPlayTimeSum = 0;
        currentSongDetail = null;
        bufferPercent = -1;
        position = -1;
        duration = -1;
        radioItem = null;
        this.type = MusicController.TYPE_RADIO;
        this.typeId = -1;
        stop();
    }

    /**
     * STOP and the stopService call run on the same worker thread, so STOP is sent before the
     * service is stopped.
     */
    public void stopService() {
        stop();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                context.stopService(
                        new Intent(context, MusicService.class));
            }
        });
    }

    public void skip() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                context.startService(
                        new Intent(context, MusicService.class)
                                .setAction("com.chrrs.cherrymusic.action.SKIP"));
            }
        });

    }

    public void rewind() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                context.startService(
                        new Intent(context, MusicService.class)
                                .setAction("com.chrrs.cherrymusic.action.REWIND"));
            }
        });
    }

    /**
     * Both seek methods use the SEEK_TO action. This one sends a float extra "percent", and
     * seekToTime sends an int extra "seekto" instead.
     */
    public void seekToPercent(final float percent) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                context.startService(
                        new Intent(context, MusicService.class)
                                .setAction("com.chrrs.cherrymusic.action.SEEK_TO").putExtra(
                                "percent",
                                percent));
            }
        });
    }

    public void seekToTime(final int time) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                context.startService(
                        new Intent(context, MusicService.class)
                                .setAction("com.chrrs.cherrymusic.action.SEEK_TO").putExtra(
                                "seekto",
                                time));
            }
        });
    }

    /**
     * Keeps the same song current when an earlier song is removed. Example, cycle mode, 5 songs,
     * playIndex 2: removing index 1 gives playIndex 1, still the same song. Removing index 0 while
     * playIndex is 0 gives -1, which wraps to size-1. In random mode a random index is chosen
     * instead.
     */
    public void removeSong(int index) {
        playList.remove(index);
        sendDeleteSongBroadcast();
        if (index <= playIndex) {
            playIndex--;
            int size = playList.size();
            if (randomType == RANDOM_RANDOM && size > 0) {
                // A fresh Random, not the shared field, picks the new index.
                playIndex = new Random().nextInt(size);
            }
            if (playIndex >= size) {
                playIndex = 0;
            } else if (playIndex < 0) {
                playIndex = size - 1;
            }
        }
    }

    public int getPlayIndex() {
        return playIndex;
    }

    /**
     * No bounds check here; an out-of-range index makes getCurrentSong return null.
     */
    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    /**
     * Only the upper bound is checked, so callers must pass a non-negative index; an index past
     * the end is ignored. Keeps the current type and typeId.
     */
    public void playIndex(int index) {
        if (index < playList.size()) {
            pause();
            Song song = playList.get(index);
            if (song != null) {
                playIndex = index;
                currentSongDetail = null;
                radioPlayTimeSum = 0;
                bufferPercent = -1;
                position = -1;
                duration = -1;
                loadSongDetail(song);
            }
        }
    }

    /**
     * Ignored while radio plays. In random mode it picks a random song just like playNext.
     * Otherwise getPrevSong stops at the first song instead of wrapping.
     */
    public void playPrev() {
        if (!isPlayingRadio()) {
            pause();
            Song song;
            if (randomType == RANDOM_RANDOM) {
                song = getRandomSong();
            } else {
                song = getPrevSong();
            }
            if (song != null) {
                currentSongDetail = null;
                radioPlayTimeSum = 0;
                bufferPercent = -1;
                position = -1;
                duration = -1;
                loadSongDetail(song);
            }
        }
    }

    /**
     * Ignored while radio plays. Outside random mode, getNextSong wraps to the start and may drop
     * songs as it goes.
     */
    public void playNext() {
        if (!isPlayingRadio()) {
            pause();
            Song song;
            if (randomType == RANDOM_RANDOM) {
                song = getRandomSong();
            } else {
                song = getNextSong();
            }
            if (song != null) {
                currentSongDetail = null;
                radioPlayTimeSum = 0;
                bufferPercent = -1;
                position = -1;
                duration = -1;
                loadSongDetail(song);
            }
        }
    }

    public void toggle_playback() {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                context.startService(new Intent(context, MusicService.class)
                        .setAction("com.chrrs.cherrymusic.action.TOGGLE_PLAYBACK"));
            }
        });
    }

    /**
     * If this song is already loaded and not stopped, this only toggles pause and resume.
     * Otherwise the queue becomes this one song under TYPE_NONE. song must be non-null.
     */
    public void playSong(Song song) {
        String songID = getCurrentSongID();
        if (!TextUtils.isEmpty(songID) && songID.equals(song.getMusic_id()) &&
            state != MusicService.STATE_STOPPED) {
            toggle_playback();
        } else {
            ArrayList<Song> songList = new ArrayList<Song>();
            songList.add(song);
            playSongList(songList);
        }
    }

    /**
     * Fills the queue without starting playback and sends no broadcast.
     */
    public void addCommentMusicList(ArrayList<Song> songList) {
        resetData();
        type = TYPE_COMMEND;
        this.typeId = -1;
        this.playList.addAll(songList);
    }

    /**
     * Duplicates are found with Song.equals. The broadcast goes out only when a song was actually
     * added.
     */
    public void addSongToPlayList(Song songItem) {
        if (songItem != null) {
            if (!playList.contains(songItem)) {
                playList.add(songItem);
                sendUpdatPlayListBroadcast();
            }
        }
    }

    /**
     * Broadcasts once for any non-empty input, even when every song was already queued.
     */
    public void addSongListToPlayList(ArrayList<Song> songList) {
        if (songList != null && songList.size() > 0) {
            for (Song song : songList) {
                if (!playList.contains(song)) {
                    playList.add(song);
                }
            }
            sendUpdatPlayListBroadcast();
        }

    }

    private void sendUpdatPlayListBroadcast() {
        Intent intent = new Intent(MusicController.ACTION_UPDATE_PLAY_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void playList(ArrayList<Song> songList, int index, int type, int typeId) {
        if (songList != null && songList.size() > 0) {
            // A saved index can lie past the end of a shorter list; start that list from the top.
            if (index >= songList.size()) index = 0;
            if (checkSongEnable(songList.get(index))) {
                pause();
                this.type = type;
                this.typeId = typeId;
                String music_id = songList.get(index).getMusic_id();
                playList.clear();
                for (Song song : songList) {
                    if (song.isCopyright()) {
                        playList.add(song);
                    }
                }
                int size = playList.size();
                int final_index = index;
                // Every queued song must have a non-null music id, because equals is called on it.
                for (int i = 0; i < size; i++) {
                    Song s = playList.get(i);
                    if (s != null) {
                        if (s.getMusic_id().equals(music_id)) {
                            final_index = i;
                            break;
                        }
                    }
                }
                if (final_index >= 0 && playList.size() > 0) {
                    playIndex = final_index;
                    loadSongDetail(playList.get(playIndex));
                }
            } else {
                sendHasNotCopyRightBroadcast();
            }
        }
    }

    /**
     * Returns the first match, or -1 when absent. musicid must be non-null.
     */
    public int getSongIndex(String musicid) {
        int index = -1;
        int listCount = playList.size();
        for (int i = 0; i < listCount; i++) {
            if (musicid.equals(playList.get(i).getMusic_id())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private boolean checkSongEnable(Song song) {
        return song != null && song.isCopyright();
    }

    /**
     * Each wrapper clears the radio time and the queue, then delegates with its own type. Only
     * selection, best top and album pass a typeId.
     */
    public void playSongList(ArrayList<Song> songList) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, 0, TYPE_NONE, -1);
    }

    public void playSongList(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_NONE, -1);
    }

    public void playDownload(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_DOWNLOAD, -1);
    }

    public void playMyLike(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_MYLIKE, -1);
    }

    public void playSdcard(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_SDCARD, -1);
    }

    public void playSelectionList(int best_id, ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_SELECTION, best_id);
    }

    public void playRankList(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_RANK, -1);
    }

    /**
     * Does not clear the queue itself; it is reached through onRadioSongListLoaded.
     */
    private void playRadioList(int radio_id, ArrayList<Song> songList) {
        playList(songList, 0, TYPE_RADIO, radio_id);
    }

    public void playSearch(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_SEARCH, -1);
    }

    public void playShare(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_SHARE, -1);
    }

    public void playCommend(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_COMMEND, -1);
    }

    public void playRecommend(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_RECOMMEND, -1);
    }

    public void playHistory(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_HISTORY, -1);
    }

    public void playBestTop(ArrayList<Song> songList, int index, int bestTopId) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_BESTTOP, bestTopId);
    }

    public void playColumn(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_COLUMN, -1);
    }

    public void playSinger(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_SINGER, -1);
    }

    public void playAlbum(int album_id, ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_ALBUM, album_id);
    }

    /**
     * radioItem must be non-null. The notification is set up before the song list is requested.
     */
    public void playRadio(RadioItem radioItem) {
        resetData();
        radioPlayTimeSum = 0;
        this.type = MusicController.TYPE_RADIO;
        this.typeId = radioItem.getRadio_id();
        this.radioItem = radioItem;
        context.setupRadioNotification(radioItem);
        loadRadioSongList(radioItem.getRadio_id());
    }

    private void loadRadioSongList(int radio_id) {
    }

    public void playExtra(ArrayList<Song> songList, int index) {
        radioPlayTimeSum = 0;
        resetData();
        this.playList(songList, index, TYPE_EXTRA, -1);
    }

    /**
     * The analytics fields of a song event (MusicPlay here, LikeMusic and UnlikeMusic in
     * BaseActivity).
     */
    public static HashMap<String, String> songEventData(Song song) {
        // Example: music_type 3 gives geneName musicType[2]; 0 or anything above the array length
        // gives "unknown". from_type is used as an index into songFrom without a check, so it must
        // be 0 to 5.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("geneId", song.getMusic_type() + "");
        if (song.getMusic_type() > 0 && song.getMusic_type() <=
                                                musicType.length) {
            data.put("geneName", musicType[song.getMusic_type() - 1]);
        } else {
            data.put("geneName", "unknown");
        }
        data.put("musicSource", songFrom[song.getFrom_type()]);
        data.put("musicName", song.getMusic_name());
        return data;
    }

    /**
     * The service gets the Song as an extra of the SONG intent. The buffer value and the
     * notification are set on the worker thread just before that intent is sent.
     */
    private void playMusic(final Song song) {
        if (!song.isCopyright()) {
            sendHasNotCopyRightBroadcast();
        } else {
            if (type == MusicController.TYPE_NONE) {
                MobclickAgent.onEvent(context, "MusicPlay", songEventData(song));
            }
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    if (song.isPhoneMusic() || song.isFileExist()) {
                        bufferPercent = 100;
                    } else {
                        bufferPercent = 0;
                    }
                    if (type != MusicController.TYPE_RADIO) {
                        context.setupSongNotification(song);
                    }
                    Intent i = new Intent(context, MusicService.class)
                                       .setAction("com.chrrs.cherrymusic.action.SONG");
                    i.putExtra("song", song);
                    context.startService(i);
                }
            });
        }
    }

    /**
     * Radio always advances, whatever the repeat mode. ONE replays the same song. If no song can
     * be found, for example because the queue is empty, playback stops.
     */
    public void onCompletion(int songDuration) {
        Song song = null;
        if (isPlayingRadio()) {
            radioPlayTimeSum += songDuration;
            song = getNextSong();
        } else if (randomType == RANDOM_CYCLE) {
            song = getNextSong();
        } else if (randomType == RANDOM_ONE) {
            song = getCurrentSong();
        } else if (randomType == RANDOM_RANDOM) {
            song = getRandomSong();
        }
        if (song != null) {
            currentSongDetail = null;
            bufferPercent = -1;
            position = -1;
            duration = -1;
            loadSongDetail(song);
        } else {
            stop();
        }
    }

    /**
     * Clamps at the first song instead of wrapping: with playIndex 0 it stays 0 and returns the
     * first song.
     */
    private Song getPrevSong() {
        Song song;
        if (playList.size() <= 0) {
            song = null;
        } else {
            playIndex--;
            if (playIndex < 0) {
                playIndex = 0;
            }
            song = playList.get(playIndex);
        }
        return song;
    }

    /**
     * Public, and moves playIndex as a side effect. Example: [A,B,C] with playIndex 2 wraps to 0
     * and returns A. If A's DB state is 2, A is removed, playIndex becomes -1, and the retry
     * returns B at index 0.
     */
    public Song getNextSong() {
        Song song;
        if (playList.size() <= 0) {
            song = null;
        } else {
            playIndex++;
            if (playIndex >= playList.size()) {
                playIndex = 0;
            }
            song = playList.get(playIndex);
            int songState = DB.get().querySongState(song.getMusic_id());
            if (songState == 2) {
                playList.remove(playIndex);
                playIndex--;
                song = getNextSong();
            } else if (song.getMusic_id().equals("-1")) {
                // Songs whose id is "-1" are skipped by trying the next one.
                song = getNextSong();
            }
        }
        return song;
    }

    /**
     * With more than one song the current index is never chosen again; with one song, index 0 is
     * returned. If playIndex lies outside the list, any index can come back.
     */
    private Song getRandomSong() {
        Song song;
        if (playList.size() > 0) {
            int index;
            if (playList.size() == 1) {
                index = 0;
            } else {
                do {
                    index = random.nextInt(playList.size());
                } while (index == playIndex);
            }
            playIndex = index;
            song = playList.get(playIndex);
        } else {
            song = null;
        }
        return song;
    }

    public RadioItem getRadioItem() {
        return radioItem;
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent(MusicController.ACTION_UPDATE_SONG);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendUpdateDetailBroadcast() {
        Intent intent = new Intent(MusicController.ACTION_UPDATE_SONG_DETAIL);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendHasNotCopyRightBroadcast() {
        Intent intent = new Intent(MusicController.ACTION_HAS_NOT_COPYRIGHT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendHasNotSongBroadcast() {
        Intent intent = new Intent(MusicController.ACTION_HAS_NOT_SONG);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendDeleteSongBroadcast() {
        Intent intent = new Intent(MusicController.ACTION_DELETE_SONG);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public int getRandomType() {
        return randomType;
    }

    /**
     * Steps CYCLE to ONE to RANDOM and back to CYCLE, and saves the result. A stored value missing
     * from randoms gives index -1, so the next mode is CYCLE.
     */
    public int changeRandomType() {
        int index = getRandomIndex() + 1;
        if (index >= randoms.length) {
            index = 0;
        }
        randomType = randoms[index];
        SettingUtil.setRandomType(context, randomType);
        return randomType;
    }

    private int getRandomIndex() {
        int index = -1;
        for (int i = 0; i < randoms.length; i++) {
            if (randoms[i] == randomType) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Leaves type, typeId, state and radioPlayTimeSum alone; callers set those themselves.
     */
    private void resetData() {
        playList.clear();
        playIndex = 0;
        currentSongDetail = null;
        bufferPercent = -1;
        position = -1;
        duration = -1;
        radioItem = null;
    }

    public boolean isPlayingOrPrepare() {
        return state == MusicService.STATE_PREPARING ||
               state == MusicService.STATE_PLAYING;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Counts preparing as playing, as isCurrentAlbumnPlaying does for albums.
     */
    public boolean isCurrentSelectionPlaying(int id) {
        return this.type == TYPE_SELECTION && typeId == id &&
                (state == MusicService.STATE_PLAYING ||
                 state == MusicService.STATE_PREPARING);
    }

    public boolean isCurrentAlbumnPlaying(int id) {
        return this.type == TYPE_ALBUM && typeId == id &&
               (state == MusicService.STATE_PLAYING ||
                state == MusicService.STATE_PREPARING);
    }

    public boolean isCurrentSelectionPause(int id) {
        return this.type == TYPE_SELECTION && typeId == id &&
                state == MusicService.STATE_PAUSED;
    }

    /**
     * Values are the MusicService STATE_ constants; the controller never changes state itself.
     */
    public void setState(int state) {
        this.state = state;
    }

    public SongDetail getCurrentSongDetail() {
        return currentSongDetail;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    public ArrayList<Song> getPlayList() {
        return playList;
    }

    public Song getCurrentSong() {
        return getSong(playIndex);
    }

    /**
     * null when the list is empty or index lies outside it.
     */
    public Song getSong(int index) {
        Song song = null;
        if (playList.size() > 0) {
            if (index >= 0 && playList.size() > index) {
                song = playList.get(index);
            }
        }
        return song;
    }

    /**
     * null when the list is empty or playIndex lies outside it (-1 once removeSong emptied it).
     */
    public String getCurrentSongID() {
        String musicID = null;
        if (playList.size() > 0) {
            if (playIndex >= 0 && playIndex < playList.size()) {
                musicID = playList.get(playIndex).getMusic_id();
            }
        }
        return musicID;
    }

    /**
     * Calls startService directly, not through the executor, so its order relative to intents
     * still waiting in the queue is not fixed.
     */
    public void resetPlayer() {
        Intent i = new Intent(context,
                MusicService.class).setAction("com.chrrs.cherrymusic.action.RESET");
        context.startService(i);
        sendHasNotSongBroadcast();
    }

    /**
     * Phone music plays at once without resolving URLs. A downloaded file plays first and then has
     * its URLs resolved. Anything else is resolved first and played by onSongDetailLoaded.
     * Exceptions are printed and swallowed.
     */
    private void loadSongDetail(Song song) {
        if (song != null) {
            try {
                sendUpdateBroadcast();
                if (song.isPhoneMusic()) {
                    playMusic(song);
                } else {
                    if (song.isFileExist()) {
                        playMusic(song);
                        onSongDetailLoaded(song);
                    } else {
                        onSongDetailLoaded(song);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing once the user has moved to another song. from_type 0 selects the old URL
     * builder for the cover. Playback starts here only for songs with no local file, because those
     * with a file were already started in loadSongDetail.
     */
    private void onSongDetailLoaded(Song song) {
        if (song.getMusic_id().equals(getCurrentSongID())) {
            if (song != null) {
                if ( song.getFrom_type() == 0 ) {
                    song.setCover(HttpURLUtil.getOldFullURL(song.getCover()));
                } else {
                    song.setCover(HttpURLUtil.getFullURL(song.getCover()));
                }
                song.setUrl(HttpURLUtil.getFullURL(song.getUriString()));
                sendUpdateDetailBroadcast();
                if (!song.isFileExist()) {
                    bufferPercent = -1;
                    position = -1;
                    duration = -1;
                    playMusic(song);
                }
                if (this.type != TYPE_RADIO) {
                }
            } else {
                Toast.makeText(context, R.string.song_detail_null, Toast.LENGTH_SHORT)
                     .show();
            }
        }
    }


    /**
     * A cached detail is applied at once; otherwise it is fetched from the server. Either way it
     * is applied only if the song is still current, and playback is left untouched.
     */
    public void loadSongDetailAndDontPlay(Song song) {
        if (songDetailHashMap.containsKey(song.getMusic_id())) {
            onSongDetailLoaded(song, songDetailHashMap.get(song.getMusic_id()), false);
        } else {
            loadSongDetailFromServer(song, false);
        }
    }

    /**
     * On success the detail is cached in memory and its DB row is replaced by delete-then-add. A
     * null detail reaches onSongDetailLoaded, which shows a toast. On error the message is shown
     * and the player is reset.
     */
    private void loadSongDetailFromServer(final Song song, final boolean play) {
        context.addRequest(HttpRequestManager.getSongDetail(song.getMusic_id(),
                song.getMusic_type(), new OnHttpResultHandler<SongDetail>() {
                    @Override
                    public void onSuccess(SongDetail songDetail) {
                        if (songDetail != null) {
                            songDetailHashMap.put(song.getMusic_id(), songDetail);
                            if (DB.get().querySongDetail(songDetail.getMusic_id())) {
                                DB.get().deleteSongDetail(songDetail.getMusic_id());
                            }
                            DB.get().addSongDetail(songDetail);
                        }
                        onSongDetailLoaded(song, songDetail, play);
                    }

                    @Override
                    public void onError(int returnCode, String msg) {
                        if (context != null) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            resetPlayer();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }));
    }

    /**
     * Sets the song's URL to the detail's file path. With play set, it starts playback for songs
     * with no local file. For non-radio sources it also sends the play counter and calls
     * addToHistory.
     */
    private void onSongDetailLoaded(Song song, SongDetail songDetail, boolean play) {
        if (song.getMusic_id().equals(getCurrentSongID())) {
            if (songDetail != null) {
                currentSongDetail = songDetail;
                song.setUrl(songDetail.getFilePath());
                sendUpdateDetailBroadcast();
                if (play) {
                    if (!song.isFileExist()) {
                        bufferPercent = -1;
                        position = -1;
                        duration = -1;
                        playMusic(song);
                    }
                    if (this.type != TYPE_RADIO) {
                        startSendCounterMusicTask(song, songDetail.getLangId());
                        addToHistory(song);
                    }
                }
            } else {
                Toast.makeText(context, R.string.song_detail_null, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void addToHistory(Song song) {
        if ( !song.isPhoneMusic() ) {
        }
    }

    /**
     * Runs only with a network connection and for songs that are not phone music. channelId is 1
     * for selection, 2 for radio and 0 otherwise, and it is sent along with typeId.
     */
    private void startSendCounterMusicTask(Song song, int lang_id) {
        if (context.checkNetWorkEnable() && !song.isPhoneMusic()) {
            int channelId;
            if (type == TYPE_SELECTION) {
                channelId = 1;
            } else if (type == TYPE_RADIO) {
                channelId = 2;
            } else {
                channelId = 0;
            }
            context.addRequest(HttpRequestManager.counterMusic(typeId, song
                    .getMusic_id(), song.getSinger_id(), channelId, lang_id,
                    null));
        }
    }

    /**
     * Reads the detail from the DB in the background and falls back to the server when none is
     * stored. The result is dropped if another song became current meanwhile.
     */
    private class LoadSongDetailTask extends AsyncTask<Song, Void, SongDetail> {

        private final boolean playAfterLoaded;
        private final Song song;

        private LoadSongDetailTask(boolean playAfterLoaded, Song song) {
            this.playAfterLoaded = playAfterLoaded;
            this.song = song;
        }

        @Override
        protected SongDetail doInBackground(Song... params) {
            return DB.get().getSongDetail(song.getMusic_id());
        }

        @Override
        protected void onPostExecute(SongDetail songDetail) {
            super.onPostExecute(songDetail);
            if (song.getMusic_id().equals(getCurrentSongID())) {
                if (songDetail != null) {
                    onSongDetailLoaded(song, songDetail, playAfterLoaded);
                } else {
                    loadSongDetailFromServer(song, playAfterLoaded);
                }
            }
        }
    }

    /**
     * Stores params[0], so it must be executed with at least one detail.
     */
    private class SaveSongDetailTask extends AsyncTask<SongDetail, Void, Void> {

        @Override
        protected Void doInBackground(SongDetail... params) {
            DB.get().addSongDetail(params[0]);
            return null;
        }
    }

    private class AddHistorySongTask extends AsyncTask<Song, Void, Void> {
        @Override
        protected Void doInBackground(Song... params) {
            return null;
        }
    }

    /**
     * A null list is ignored; an empty one passes on and is ignored by playList.
     */
    private void onRadioSongListLoaded(int radio_id, ArrayList<Song> songList) {
        if (songList != null) {
            playRadioList(radio_id, songList);
        }
    }

    // 按 music_type - 1 取值,顺序不可改动.
    public static final String[] musicType =
            new String[]{"MandarinPop", "CantoPop", "WestemPop",
                         "J-Pop", "K-Pop", "Rock", "Metal",
                         "Punk", "Folk", "Electronic", "Jazz", "Blues",
                         "Country", "Indie", "Classical", "World",
                         "Tradition", "HipPop"};

    /**
     * Indexed by from_type in songEventData. It has six entries, so from_type must be 0 to 5.
     */
    public static final String[] songFrom = new String[]{"电台", "单曲", "早安曲", "晚安曲", "电台", "红心电台"};
}
