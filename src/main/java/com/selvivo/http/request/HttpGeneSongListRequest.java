/*
 * Posts the parameters to the gene song-list address and turns the "songLists" array inside the
 * reply's data into Song objects. The raw array text is stored in CacheUtils under
 * "gene_song_list" before parseSongs runs, so the cache is written even if parsing then throws. A
 * missing or null "songLists" yields an empty list, not null.
 */
package com.selvivo.http.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.Song;
import com.selvivo.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGeneSongListRequest extends HttpPostRequest<ArrayList<Song>> {
    public HttpGeneSongListRequest(List<BasicNameValuePair> params, OnHttpResultHandler<ArrayList<Song>> resultHandler) {
        super(HttpURLUtil.getGeneSongList(), params, resultHandler,false);
    }

    @Override
    protected Response<ArrayList<Song>> getParseResult(NetworkResponse response,  JSONObject jsonObject) throws JSONException {
        ArrayList<Song> songList = new ArrayList<Song>();

        if(!jsonObject.isNull("songLists")) {
            JSONArray songs = jsonObject.getJSONArray("songLists");
            // Stored before parsing. A malformed entry therefore still leaves this array cached,
            // while the request fails through the base class's JSONException path.
            CacheUtils.putString("gene_song_list",songs.toString());
            songList = parseSongs(songs);
        }
        return Response.success(songList, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Each entry of a "songLists" array as a Song; CacheUtils reads the cached array with it too.
     */
    public static ArrayList<Song> parseSongs(JSONArray songs) throws JSONException {
        ArrayList<Song> songList = new ArrayList<Song>();
        int length = songs.length();
        // musicId, songName, singer, musicImg and musicUrl are required in every entry. A missing
        // key throws JSONException, so the whole list fails, not just that entry.
        for(int i =0; i < length; i++) {
            JSONObject songObject = (JSONObject) songs.get(i);
            String musicId = songObject.getString("musicId");
            // -1 marks a song whose "geneId" is missing or null.
            int geneId = -1;
            if(!songObject.isNull("geneId")) {
                geneId = songObject.getInt("geneId");
            }
            String musicName = songObject.getString("songName");
            String singer = songObject.getString("singer");
            String musicImg = songObject.getString("musicImg");
            if(TextUtils.isEmpty(musicImg)) {
                musicImg = "";
            }
            String musicUrl = songObject.getString("musicUrl");
            Song song = new Song(musicId, musicName, singer, musicImg, musicUrl, geneId,0);
            songList.add(song);
        }
        return songList;
    }
}
