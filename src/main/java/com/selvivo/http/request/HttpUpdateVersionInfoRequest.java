/*
 * Posts client details as a form body and maps the whole JSON reply onto an UpdateVersionInfo.
 */
package com.selvivo.http.request;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.UpdateVersionInfo;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateVersionInfoRequest extends HttpPostRequest<UpdateVersionInfo> {

	public HttpUpdateVersionInfoRequest(List<BasicNameValuePair> basicNameValuePairs,
			OnHttpResultHandler<UpdateVersionInfo> handler) {
		// The false overload leaves the URL as getUpdateVersionInfoURL returns it, and the pairs
		// travel in the body.
		super(HttpURLUtil.getUpdateVersionInfoURL(), basicNameValuePairs,
				handler, false);
	}

	@Override
	protected Response<UpdateVersionInfo> getParseResult(
			NetworkResponse response, JSONObject jsonObject)
			throws JSONException {
		// The org.json object is serialized back to text so that fastjson can bind it to the bean.
		// fastjson matches keys to the bean's properties, so keys with no matching property are
		// ignored.
		UpdateVersionInfo updateVersionInfo = JSON.parseObject(jsonObject.toString(),UpdateVersionInfo.class);
		return Response.success(updateVersionInfo, HttpHeaderParser.parseCacheHeaders(response));
	}

}
