/*
 * Fetches playback details for one song by GET. It packs the file, lyric, cover and translation
 * paths, the language id, the listen time and the cr_from/cr_jump fields into a SongDetail.
 */
package com.selvivo.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.SongDetail;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpSongDetailRequest extends HttpGetRequest<SongDetail> {
	
	/**
	 * This value is only copied into the result. It is not part of the request URL, which is built
	 * from getURL and params.
	 */
	private final String music_id;
	
	public HttpSongDetailRequest(String music_id, List<BasicNameValuePair> params, OnHttpResultHandler<SongDetail> resultHandler) {
		// This overload passes getURL through formatUrlString and appends params after '&'.
		super(HttpURLUtil.getURL(), params, resultHandler);
		this.music_id = music_id;
	}

	@Override
	protected Response<SongDetail> getParseResult(NetworkResponse response, JSONObject dataObj) throws JSONException {
		String file_path = dataObj.getString("file_path");
		String lrc_path = dataObj.getString("lrc_path");
		String cover_path = dataObj.getString("cover_path");
		int lang_id = dataObj.getInt("lang_id");
		String trans_path = dataObj.getString("trans_path");
		// listen_time is the only optional field: absent or null gives 0. Every other key is
		// required and throws JSONException when missing.
		int listen_time = 0;
		if (!dataObj.isNull("listen_time")) {
			listen_time = dataObj.getInt("listen_time");
		}
		String crFrom = dataObj.getString("cr_from");
		String crJump = dataObj.getString("cr_jump");
		SongDetail songDetail = new SongDetail(music_id, file_path, lrc_path, cover_path, trans_path, lang_id, listen_time, crFrom, crJump);
		return Response.success(songDetail, HttpHeaderParser.parseCacheHeaders(response));
	}

}
