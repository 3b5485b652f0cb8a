/*
 * Shows the signed-in user's liked songs fetched from the server, plays or pauses them on tap, and
 * removes a like through each row's delete icon. onCreate wires the list, then either loads data
 * or first opens a login tip screen, whose return triggers the load through onActivityResult. A
 * successful load fills the adapter and builds playList with the same order, so a row position
 * also indexes the matching Song. Deleting removes that position from both lists. A local
 * broadcast and the controller's current song drive the now-playing indicator shown on each row.
 */
package com.selvivo.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.selvivo.adapter.MyBaseAdapter;
import com.selvivo.database.DB;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.CollectSong;
import com.selvivo.models.Song;
import com.selvivo.player.MusicController;
import com.selvivo.util.GlobalVar;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RedHeartRadioActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Passed with every request this screen adds through addRequest.
	 */
	private String TAG = RedHeartRadioActivity.class.getSimpleName();
	
	private ListView mListView;
	private RedHeartAdapter adapter;
	private TextView noneLikeTv;
	private MusicController mMusicController;
	
	/**
	 * Indexed by geneId - 1 in holderViewSetData, so geneId 1 picks the first entry.
	 */
	private int[] mSongType = GlobalVar.getSongType();
	/**
	 * Allows one un-like request at a time: set when the delete icon is tapped and cleared in that
	 * request's onFinish.
	 */
	private boolean isSending = false;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Must keep the same order as the adapter's data, because a row position is handed straight to
	 * playSongList and used for removal.
	 */
	private ArrayList<Song> playList = new ArrayList<Song>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_hear_radio);

		findViewById(R.id.red_heart_goback_iv).setOnClickListener(this);

		registerSongUpdateReceiver();
		mMusicController = getApp().getMusicController();
		noneLikeTv = (TextView) findViewById(R.id.none_like);
		noneLikeTv.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new RedHeartAdapter();
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getView stored the holder as the row's tag, so it carries the tapped row's music
				// id.
				HolderView holderView = (HolderView) view.getTag();
				String musicId = "" + holderView.musicId;
				holderView.indicateTv.setVisibility(View.VISIBLE);
				// Rebinding reruns setIndicateView for every visible row.
				adapter.notifyDataSetChanged();
				// Only warns; the play or toggle below still runs without a network.
				if(!getApp().checkNetWorkEnable()){
					ToastUtils.toast(getApplicationContext(), "网络不可用，请稍后再试");
				}
				// Tapping the song that is already current toggles pause and resume, while any
				// other row restarts playback of the whole list from that position.
				if (musicId.equals(mMusicController.getCurrentSongID())) {
					mMusicController.toggle_playback();
				} else {
					mMusicController.playSongList(playList, position);
				}
			}
		});
		
		// Request code 1 is sent, but onActivityResult reloads whatever code or result comes back.
		if (!getApp().isLogined()) {
			Intent loginTipIntent = new Intent(this, UnLoginTipActivity.class);
			startActivityForResult(loginTipIntent, 1);
			overridePendingTransition(0,android.R.anim.fade_in);
		} else {
			startLoadDataTask();
		}
	}
	
	private void startLoadDataTask(){
		// The dialog can be cancelled with back but not by touching outside it, and onFinish
		// dismisses it after success or error.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.init_songlist), true, true, null);
		mProgressDialog.setCanceledOnTouchOutside(false);
		Request<ArrayList<CollectSong>> request = HttpRequestManager.getCollectSongList(SettingUtil.getUid(this), 
				new OnHttpResultHandler<ArrayList<CollectSong>>() {

					@Override
					public void onSuccess(ArrayList<CollectSong> result) {
						// Runs before the emptiness check; updateLikeSong ignores null or empty
						// lists itself.
						updateLikeSong(result);
						if (result != null && result.size() > 0) {
							noneLikeTv.setVisibility(View.GONE);
							adapter.setDdata(result);
							adapter.notifyDataSetChanged();
							/** 点击喜欢列表开始播放*/
							for (int i=0;i<result.size();i++) {
								// from_type 5 marks songs started from this list, which is what
								// setIndicateView checks.
								CollectSong collectSong = result.get(i);
								Song song = new Song(""+collectSong.musicId,collectSong.songName,collectSong.singer,
										collectSong.musicImg,collectSong.musicUrl,collectSong.geneId,1);
								song.setFrom_type(5);
								playList.add(song);
							}
						}else if(!getApp().isLogined()){
							noneLikeTv.setVisibility(View.VISIBLE);
							noneLikeTv.setText("请登录后再试！");
						} else {
							noneLikeTv.setVisibility(View.VISIBLE);
							noneLikeTv.setText("您没有喜欢的红心电台 -_-！");
						}
						
						// On success the hint is not a retry button, so taps on it do nothing.
						noneLikeTv.setClickable(false);
						noneLikeTv.setTextColor(Color.BLACK);
					}

					@Override
					public void onError(int code, String message) {
						// A clickable hint routes taps to onClick, which calls startLoadDataTask
						// again as a retry.
						noneLikeTv.setClickable(true);
						noneLikeTv.setVisibility(View.VISIBLE);
						noneLikeTv.setText("网络异常,点击这里重试 -_-！");
						noneLikeTv.setTextColor(Color.parseColor("#2C7DFF"));
					}

					@Override
					public void onFinish() {
						mProgressDialog.dismiss();
					}
					
				});
		addRequest(request, TAG);
	}
	
	class RedHeartAdapter extends MyBaseAdapter<CollectSong>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if(isEmptyData()){
				return null;
			}
			CollectSong song = list.get(position);
			// Only a new row inflates views and gets a holder; a recycled row reuses the holder
			// from its tag.
			if(convertView == null){
				holderView = new HolderView();
				convertView = LayoutInflater.from(RedHeartRadioActivity.this).inflate(R.layout.layout_redheart_item, parent, false);
				holderView.songName = (TextView) convertView.findViewById(R.id.song_name_tv);
				holderView.singer = (TextView) convertView.findViewById(R.id.singer_name_tv);
				holderView.songType = (ImageView) convertView.findViewById(R.id.song_type_iv);
				holderView.deleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
				holderView.indicateTv = (TextView)convertView.findViewById(R.id.indicate_line);
				holderViewSetData(song, holderView ,position);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}
			holderViewSetData(song,holderView ,position);
			// Runs on each bind so a recycled row shows the state of the song it now holds.
			setIndicateView(song,holderView);
			return convertView;
		}
		
	}
	
	private void setIndicateView(CollectSong song,HolderView holderView) {
		Song currentSong = mMusicController.getCurrentSong();
		if(currentSong!=null){
			// Only songs played from this list change the indicator; songs from other sources
			// leave it as it was.
			if(currentSong.getFrom_type() ==5){
				// The controller keeps ids as strings and CollectSong keeps them as ints, so the
				// int is turned into a string before comparing.
				if(currentSong.getMusic_id().equals(""+song.getMusicId())){
					holderView.indicateTv.setVisibility(View.VISIBLE);
				}else{
					holderView.indicateTv.setVisibility(View.INVISIBLE);
				}
			}
				
		}
	}
	
	private void holderViewSetData(final CollectSong song,HolderView holderView,final int position){
		holderView.songName.setText(song.getSongName());
		holderView.singer.setText(song.getSinger());
		holderView.musicId = song.getMusicId();
		holderView.musicImg = song.getMusicImg();
		holderView.musicUrl = song.getMusicUrl();
		holderView.geneId = song.getGeneId();
		// Skips out-of-range types: with four entries, geneId 4 uses index 3, while geneId 0 or 5
		// leaves the icon unchanged.
		if(song.getGeneId()-1>=0 && song.getGeneId()-1<mSongType.length){
			holderView.songType.setImageResource(mSongType[song.getGeneId()-1]);
		}
		//取消喜欢
		holderView.deleteIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A second tap while a request is running is ignored.
				if(!isSending){
					isSending = true;
					// The position is the one bound to this row, used later to remove the same
					// entry from both lists.
					addDeleteMyLike(""+song.getMusicId(),position,adapter);
				}
			}
		});
		
	}
	
	//删除我喜欢的 元素
	private void addDeleteMyLike(final String musicId, final int position, final RedHeartAdapter adapter) {
		Request<String> request = HttpRequestManager.collectSong(SettingUtil.getUid(this), musicId, new OnHttpResultHandler<String>() {

			@Override
			public void onSuccess(String result) {
				// Only this reply changes anything; any other success reply leaves the list and
				// the database as they were.
				if("取消收藏".equals(result)){
					int state = Song.NULL_LIKE;
					// The local record is set to NULL_LIKE only when the database still has the
					// song as liked.
					boolean songLiked = DB.get().isSongLiked(musicId);
					if(songLiked){
						DB.get().updateSongState(musicId, state);
					}
					
					List<CollectSong> songList = adapter.getData();
					// The bounds check keeps a position that is now past the end of the list from
					// throwing.
					if(songList.size() > 0 && songList.size() > position){
						songList.remove(position);
					}
					// keep the play list in step with the shown list
					if(playList.size() > position){
						playList.remove(position);
					}
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onError(int code, String message) {
				// isSending is still cleared in onFinish, so the user can try again.
				ToastUtils.toast(getApplicationContext(), "网络异常,取消收藏失败");
			}

			@Override
			public void onFinish() {
				isSending = false;
			}
			
		});
		addRequest(request, TAG);
	}
	
	
	/**
	 * Static, so the database sync runs only on the first load in the process that returns songs,
	 * even across new instances of this screen.
	 */
	private static boolean isUpdate = false;
	//更新我的喜欢元素
		private void updateLikeSong(ArrayList<CollectSong> songList) {
			// The flag is set only once a non-empty list arrives, so an empty first load leaves
			// the sync for a later load.
			if(!isUpdate){
				if(songList != null && songList.size()>0){
					isUpdate = true;
					int state = Song.LIKE;
					for (int i = 0; i < songList.size(); i++) {
						CollectSong collectSong = songList.get(i);
						// Null entries are skipped; each of the rest is stored as liked with
						// from_type 5.
						if(collectSong != null){
							Song song = new Song(""+collectSong.musicId,collectSong.songName,collectSong.singer,collectSong.musicImg,
									collectSong.musicUrl,collectSong.geneId,1);
							song.setFrom_type(5);
							DB.get().addMyLike(song,state);
						}
					}
				}
			}
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after the login tip returns, even when the user did not log in.
		startLoadDataTask();
	}
	
	/**
	 * Caches each row's views and the song fields bound to it; the item click reads musicId and
	 * indicateTv from it.
	 */
	private class HolderView {
		TextView songName;
		TextView singer;
		int geneId;
		ImageView songType;
		ImageView deleteIv;
		public int musicId;
		public TextView indicateTv;
		String musicImg;
		String musicUrl;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.none_like:
				startLoadDataTask();
				break;
			case R.id.red_heart_goback_iv:
				finish();
				break;
		}
	}
	
	private void registerSongUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		// onReceive checks the same action string, so both must match the one used by the sender.
		filter.addAction("com.chrrs.cherrymusic.action.UPDATE_SONG");
		LocalBroadcastManager.getInstance(this).registerReceiver(songUpdateReceiver, filter);
	}
	
	private void unregisterSongUpdateReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(songUpdateReceiver);
	}
	
	private final BroadcastReceiver songUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.chrrs.cherrymusic.action.UPDATE_SONG")) {
				// Rebinding rows refreshes each row's now-playing indicator after a song change.
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive this screen.
		unregisterSongUpdateReceiver();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
}
