/*
 * Sends a POST through the loopj AsyncHttpClient, logging the URL and params at debug level. It
 * returns a RequestHandle that can cancel the request.
 */
package com.fenrorex.idphoto.rest;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class ZXRestService {
	private static String TAG = ZXRestService.class.getSimpleName();
	private static final int TIME_OUT = 20000;

	/**
	 * post 방식으로 네트워크 통신을 수행한다.
	 */
	public static RequestHandle post(final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		Log.d(TAG, "ZXRestService::post() - url=" + url);
		Log.d(TAG, "ZXRestService::post() - params=" + params);
		// A new client is made for each call. TIME_OUT is in milliseconds, so requests time out
		// after 20 seconds, and redirects are followed.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(TIME_OUT);
		client.setEnableRedirects(true);
		return client.post(url, params, handler);
	}
}
