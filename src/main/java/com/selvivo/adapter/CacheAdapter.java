/*
 * Lists cached songs and lets the user delete them. Rows reuse a HolderView kept in the view tag.
 * Every bind refills the texts, the genre icon and the delete listener, then marks the row that is
 * now playing from the cache list. A deletion also keeps the controller's play list and play index
 * in line when the cache list is the play source, then removes the database record, the file and
 * the row.
 */
package com.selvivo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivo.SelviVoApp;
import com.selvivo.activity.R;
import com.selvivo.database.DB;
import com.selvivo.models.Song;
import com.selvivo.player.MusicController;
import com.selvivo.util.GlobalVar;
import com.selvivo.util.StorageUtil;

import java.util.ArrayList;

public class CacheAdapter extends MyBaseAdapter<Song>{

	private Context context;
	/**
	 * Genre icons; a song's music_type selects entry music_type-1.
	 */
	private int[] mSongType = GlobalVar.getSongType();
	private final MusicController mMusicController;

	public CacheAdapter(ArrayList<Song> list, Context context){
		this.list = list;
		this.context = context;
		// The context must be the SelviVoApp instance, otherwise this cast throws.
		SelviVoApp mApp = (SelviVoApp)context;
		mMusicController = mApp.getMusicController();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		if(isEmptyData()){
			view = null;
		}else{
			final Song song = list.get(position);
			view = convertView;
			HolderView holderView = null;
			
			if(view == null){
				holderView = new HolderView();
				view = LayoutInflater.from(context).inflate(R.layout.layout_redheart_item, parent, false);
				holderView.songName = (TextView) view.findViewById(R.id.song_name_tv);
				holderView.singer = (TextView) view.findViewById(R.id.singer_name_tv);
				holderView.songType = (ImageView) view.findViewById(R.id.song_type_iv);
				holderView.deleteIv = (ImageView) view.findViewById(R.id.delete_iv);
				holderView.indicatetV = (TextView) view.findViewById(R.id.indicate_line);
				
				// Data is bound in both branches because a recycled row still shows the previous
				// song.
				holderViewSetData(song, holderView);
				
				view.setTag(holderView);
			}else{
				holderView = (HolderView) view.getTag();
				holderViewSetData(song, holderView);
			}
			
			// Runs after binding so the indicator follows the song now in this row, not the one it
			// showed before.
			setIndicateView(song,holderView);
		}
		
		return view;
	}

	//设置正在缓存的
	private void setIndicateView(Song song,HolderView holderView){
		Song currentSong = mMusicController.getCurrentSong();
		// From type 4 marks the cache list as the play source; otherwise no row is marked.
		if(currentSong != null && currentSong.getFrom_type() ==4){
			String selectItemMusicId = currentSong.getMusic_id();
			// With an empty current id the indicator keeps whatever visibility the recycled row
			// had.
			if(!TextUtils.isEmpty(selectItemMusicId)){
				if(selectItemMusicId.equals(song.getMusic_id())){
					holderView.indicatetV.setVisibility(TextView.VISIBLE);	//可见
				}else{
					holderView.indicatetV.setVisibility(TextView.INVISIBLE);  //不可见
				}
			}
		}else{
			holderView.indicatetV.setVisibility(TextView.INVISIBLE);  //不可见
		}
	}

	//给view赋值
	private void holderViewSetData(final Song song, HolderView holderView) {		
		holderView.songName.setText(song.getMusic_name());
		holderView.singer.setText(song.getSinger());
		holderView.musicId = song.getMusic_id();
		holderView.geneId = song.getMusic_type();
		
		// For example, type 3 shows mSongType[2]; type 0 or a type above the array length leaves
		// the icon as it was.
		if(song.getMusic_type() > 0 && (song.getMusic_type() <= mSongType.length)){
			holderView.songType.setImageResource(mSongType[song.getMusic_type()-1]);
		}
		// A new listener on each bind captures the song now in the row.
		holderView.deleteIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMusic(song);
			}
		});
	}
	
	private void deleteMusic(Song song) {
		if(song != null){
			int index = findMusicById(song.getMusic_id());
			
			if(index != -1){
				//先判断正在缓存的是否包含 
				Song currentSong = mMusicController.getCurrentSong();
				// The play list is only changed when the cache list is the play source, as in
				// setIndicateView.
				if(currentSong != null && currentSong.getFrom_type() == 4){
					// Songs are matched by name here. Skipping ahead first stops the player from
					// staying on the song being removed.
					if(currentSong.getMusic_name().equals(song.getMusic_name())){
						mMusicController.playNext();				
					}
					
					ArrayList<Song> playList = mMusicController.getPlayList();
					if(playList != null && playList.size()>0){
						// The adapter index is used on the play list, which assumes both lists
						// hold the same songs in the same order.
						if(playList.get(0).getFrom_type() == 4){
							playList.remove(index);
						}
					}
					
					int playIndex = mMusicController.getPlayIndex();
					// Rows before the playing one shift down. For example, deleting row 1 while
					// index 3 plays moves the play index to 2.
					if(index < playIndex){
						mMusicController.setPlayIndex(playIndex - 1);
					}					
				}
				// The database record and the file are removed before the row, so the list never
				// shows a song whose file is already gone.
				DB.get().deleteDownLoad(""+song.getMusic_id());			
				StorageUtil.deleteSDCardSongFile(song);	
				
				list.remove(index);
			}
			// Runs even when no row matched.
			this.notifyDataSetChanged();	
		}
	}
	
	/**
	 * A linear scan that returns the first position whose id matches, or -1.
	 */
	private int findMusicById(String music_id){
		int index = -1;
		for(int x=0;x<list.size();x++){
			Song song = list.get(x);
			if(song.getMusic_id() == music_id){
				index = x;
				break;
			}
		}
		
		return index;
	}
	
	
	/**
	 * Per-row view cache stored in the row's tag.
	 */
	public class HolderView{
		
		String musicId;
		TextView songName;
		TextView singer;
		ImageView songType;
		ImageView deleteIv;	//删除按钮
		int geneId;		//流派id
		
		TextView indicatetV; 	//游标
	}
}
