/*
 * Posts registration details as a form body and turns the token and uid in the reply into a
 * LoginResult.
 */
package com.selvivo.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.LoginResult;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRegisterRequest extends HttpPostRequest<LoginResult> {

	public HttpRegisterRequest(List<BasicNameValuePair> basicNameValuePairs,OnHttpResultHandler<LoginResult> handler) {
		// The false overload posts to registerURL unchanged, with the pairs carried only in the
		// body.
		super(HttpURLUtil.registerURL(), basicNameValuePairs, handler,false);

	}

	@Override
	protected Response<LoginResult> getParseResult( NetworkResponse response, JSONObject jsonObject) throws JSONException {
		// Both keys must be present. If either is missing, getString throws JSONException and
		// registration is reported as failed.
		String token = jsonObject.getString("token");
		String uid = jsonObject.getString("uid");
		return Response.success(new LoginResult(token, uid), HttpHeaderParser.parseCacheHeaders(response));
	}

}
