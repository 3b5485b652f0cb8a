/*
 * Fetches launch-screen data by GET and returns a LaunchPage holding the image URL and the page
 * tag.
 */
package com.selvivo.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.LaunchPage;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLanchPageRequest extends HttpGetRequest<LaunchPage>{

	public HttpLanchPageRequest(List<BasicNameValuePair> values, OnHttpResultHandler<LaunchPage> resultHandler) {
		// This overload runs the URL through formatUrlString and appends any values after '&'.
		super(HttpURLUtil.getLaunchPage(), values, resultHandler);
	}

	@Override
	protected Response<LaunchPage> getParseResult(NetworkResponse response,
			JSONObject jsonObject) throws JSONException {
		// The image URL sits in a nested object that uses the same key, as in {"launchPage":
		// {"launchPage": url, "pageTag": tag}}. If any of these keys is missing, a JSONException
		// is thrown, so the request fails instead of producing a partial LaunchPage.
		JSONObject object = jsonObject.getJSONObject("launchPage");
		String imageUrl = object.getString("launchPage");
		String pageTag = object.getString("pageTag");
		LaunchPage launchPage = new LaunchPage();
		launchPage.setImageUrl(imageUrl);
		launchPage.setPageTag(pageTag);
		return Response.success(launchPage, HttpHeaderParser.parseCacheHeaders(response));
	}

}
