/*
 * Fetches one article's details by GET and maps the ArticleDetails object onto an
 * ArticleDetailInfo, including its playable music list. Scalar fields are read with org.json. The
 * musicList field is re-parsed as a fastjson array, and getSongInfo turns each entry into a Song
 * that shares the article id and background image. When ArticleDetails is absent or null, an empty
 * ArticleDetailInfo is still returned as a success.
 */
package com.selvivo.http.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.models.Song;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMorningSongArticleDetailRequest extends HttpGetRequest<ArticleDetailInfo>{

	public HttpGetMorningSongArticleDetailRequest(
			List<BasicNameValuePair> values,
			OnHttpResultHandler<ArticleDetailInfo> resultHandler) {
		
		// The boolean overload passes false to formatUrlString and joins any values onto the URL
		// with '&'.
		super(HttpURLUtil.getArticleDetail(), values, resultHandler,false);
	}

	@Override
	protected Response<ArticleDetailInfo> getParseResult(
			NetworkResponse response, JSONObject jsonObject)
			throws JSONException {
		
		ArticleDetailInfo detailInfo = new ArticleDetailInfo();
		if (!jsonObject.isNull("ArticleDetails")) {
			JSONObject object = jsonObject.getJSONObject("ArticleDetails");

			// These six reads have no isNull guard, so a missing key throws JSONException and
			// fails the whole parse. The shareImg and tag fields below fall back to an empty
			// string instead.
			String articleId = object.getString("aid");
			String title = object.getString("title");
			String author = object.getString("author");
			String publishedAt = object.getString("published_at");
			String subtitle = object.getString("subtitle");
			detailInfo.setMorningSongSubtitle(subtitle);
			String content = object.getString("content");
			detailInfo.setMorningSongContent(content);
			String bgImg = object.getString("bgImg");

			String shareImg = "";
			if (!object.isNull("shareImg")) {
				shareImg = object.getString("shareImg");
			}
			
			String tag = "";
			if (!object.isNull("tag")) {
				tag = object.getString("tag");
			}
			
			if (!object.isNull("musicList")) {
				String musicList = object.getString("musicList");
				JSONArray musicJa = JSON.parseArray(musicList);
				ArrayList<Song> songList = new ArrayList<Song>();
				songList.clear();
				for (int i = 0; i < musicJa.size(); i++) {
					com.alibaba.fastjson.JSONObject musicObj = (com.alibaba.fastjson.JSONObject) musicJa
							.get(i);
					// Each song gets the article id as its id, the article background as its
					// cover, and fromType 2. Entries without a music_url come back null and are
					// skipped, so the list can be shorter than musicList or even empty.
					Song song = getSongInfo(articleId, bgImg, musicObj,2);
					if(song != null){
						songList.add(song);
					}
				}
				detailInfo.setMusicList(songList);
			}
			
			detailInfo.setArticleId(articleId);
			detailInfo.setTitle(title);
			detailInfo.setAuthor(author);
			detailInfo.setBgImg(bgImg);
			detailInfo.setPublishedAt(publishedAt);
			detailInfo.setTag(tag);
			detailInfo.setShareImg(shareImg);
		}
		return Response.success(detailInfo,
				HttpHeaderParser.parseCacheHeaders(response));
	}
	
	private Song getSongInfo(String songId, String cover,
			com.alibaba.fastjson.JSONObject object,int fromType) {

		String musicName = object.getString("song");

		String singer = object.getString("singer");

		String url = object.getString("music_url");

		// TextUtils.isEmpty covers both a missing key, where fastjson's getString gives null, and
		// an empty string.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		
		// The same url value fills both URL arguments of Song.
		return new Song(songId, musicName, singer, cover, url,
				url,fromType);
	}

}
