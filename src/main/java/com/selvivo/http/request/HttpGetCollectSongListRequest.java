/*
 * Fetches a user's saved songs with a GET request and converts the response's songLists array into
 * CollectSong objects through fastjson.
 */
package com.selvivo.http.request;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.CollectSong;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCollectSongListRequest extends HttpGetRequest<ArrayList<CollectSong>> {

	public HttpGetCollectSongListRequest(String uid,
			OnHttpResultHandler<ArrayList<CollectSong>> resultHandler) {
		// The uid is appended with no separator. Passing null values to the int overload means no
		// encoded pairs follow it.
		super(HttpURLUtil.getCollectSongList() + uid , null, resultHandler, 1);
	}

	@Override
	protected Response<ArrayList<CollectSong>> getParseResult(
			NetworkResponse response, JSONObject jsonObject)
			throws JSONException {
		ArrayList<CollectSong> collectSongList = null;

		// An absent or null songLists key gives a null list, which is still delivered as a success
		// rather than an error.
		if(!jsonObject.isNull("songLists")){
            String jsonString = jsonObject.getString("songLists");
			collectSongList = (ArrayList<CollectSong>) JSON.parseArray(jsonString, CollectSong.class);
        }
		
		return Response.success(collectSongList, HttpHeaderParser.parseCacheHeaders(response));
	}

}
