/*
 * Builds GET requests for HttpDefaultRequest subclasses by folding the name/value pairs into the
 * URL as UTF-8 form-encoded text, with a null body.
 */
package com.selvivo.http.request;

import com.selvivo.http.OnHttpResultHandler;

import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class HttpGetRequest<T> extends  HttpDefaultRequest<T>{

	public HttpGetRequest(String url, List<BasicNameValuePair> values, OnHttpResultHandler<T> resultHandler) {
		
		// Example: url u with pairs [a=1, b=2] gives formatUrlString(u) + "&a=1&b=2". Null or
		// empty values add nothing.
		super(Method.GET, formatUrlString(url)+((values != null && values.size() > 0) ? "&" + URLEncodedUtils.format(values, "UTF-8") : ""), null, resultHandler);
	}
	
	
	public HttpGetRequest(String url, List<BasicNameValuePair> values, OnHttpResultHandler<T> resultHandler,boolean moren) {
		
		super(Method.GET, formatUrlString(url,moren)+((values != null && values.size() > 0) ? "&" + URLEncodedUtils.format(values, "UTF-8") : ""), null, resultHandler);
	}
	
	public HttpGetRequest(String url, List<BasicNameValuePair> values, OnHttpResultHandler<T> resultHandler,int index) {
		
		// The url is taken unchanged and the pairs are joined with '/', so u with [a=1] becomes
		// "u/a=1".
		super(Method.GET, url+ ((values != null && values.size() > 0) ? "/" + URLEncodedUtils.format(values, "UTF-8") : ""), null, resultHandler);
	}

}
