/*
 * Base class for POST requests. It keeps the name/value pairs and sends them as a form-encoded
 * body rather than in the URL.
 */
package com.selvivo.http.request;

import com.selvivo.http.OnHttpResultHandler;

import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class HttpPostRequest<T> extends HttpDefaultRequest<T>{
	
	private List<BasicNameValuePair> params;
	
	public HttpPostRequest(String url, List<BasicNameValuePair> params, OnHttpResultHandler<T> handler) {
		super(Method.POST, formatUrlString(url), null, handler);
		this.params = params;
	}
	
	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded";
	}
	
	@Override
	public byte[] getBody() {
		// Pairs are UTF-8 form-encoded, so [a=1, b=x y] gives "a=1&b=x+y". Null or empty params
		// send an empty body.
		String content = (params != null && params.size() > 0) ? URLEncodedUtils.format(params, "UTF-8") : "";
		return content.getBytes();
	}

	public HttpPostRequest(String url, List<BasicNameValuePair> params, OnHttpResultHandler<T> handler, boolean value) {
		// The url is used unchanged, whereas the three-argument constructor passes it through
		// formatUrlString.
		super(Method.POST, url, null, handler);
		this.params = params;
	}
}
