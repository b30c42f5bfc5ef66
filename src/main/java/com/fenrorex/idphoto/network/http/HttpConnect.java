/*
 * Wraps an OkHttp client with an in-memory cookie store and fixed timeouts, and sends asynchronous
 * form POST and query-string GET requests. Each instance keeps its latest call in one field, and
 * starting a request cancels the previous one, so only the newest request per instance stays in
 * flight. POST responses are parsed on the UI thread for an rtncode envelope, while GET bodies
 * reach the callback raw on OkHttp's background thread. The context is cast to Activity for
 * runOnUiThread, so it has to be an Activity whenever it is not null.
 */
package com.fenrorex.idphoto.network.http;

import com.fenrorex.idphoto.data.AppApiData;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.utils.NetworkUtil;
import com.fenrorex.idphoto.utils.popup.PopupUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnect {

    private Context mContext;
    private OkHttpClient httpClient;
    private Call call;
    /**
     * Never assigned in this class, so the network error popup always gets a null listener.
     */
    private DialogInterface.OnClickListener popupListener = null;

    /**
     * Seconds; used for the connect and read timeouts in the default constructor and for connect
     * in both constructors.
     */
    private final int TIME_OUT = 60;
    /**
     * Seconds; the default write timeout, three times TIME_OUT.
     */
    private final int TIME_OUT_UPLOAD = 180;

    public HttpConnect(Context context) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        this.mContext = context;
        httpClient = httpClientBuilder.cookieJar(new CookieJar() {
                    // Keyed by the exact HttpUrl, so saved cookies go back only to a request with
                    // the same URL, including path and query; each response replaces the list
                    // stored for its URL, and the store lasts as long as this instance.
                    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        cookieStore.put(httpUrl, list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        List<Cookie> cookies = cookieStore.get(httpUrl);
                        // Returns an empty list rather than null when nothing is stored for the
                        // URL, as OkHttp's CookieJar expects.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_UPLOAD, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The parameter sets both the read and write timeouts. Connect stays at 60s.
     */
    public HttpConnect(Context context, int timeOutUpload) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        this.mContext = context;
        httpClient = httpClientBuilder.cookieJar(new CookieJar() {
                    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        cookieStore.put(httpUrl, list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        List<Cookie> cookies = cookieStore.get(httpUrl);
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(timeOutUpload, TimeUnit.SECONDS)
                .writeTimeout(timeOutUpload, TimeUnit.SECONDS)
                .build();
    }

    public void connectPost(String api, JSONObject params, final HttpCallback callback) {
        try {
            // Cancelling the earlier call, if it is still running, makes OkHttp fail it with an
            // IOException, so its callback gets onFailure instead of a response.
            if (call != null) {
                try {
                    call.cancel();
                } catch (Exception e) {

                }
            }

            // This url is only a copy with the query string appended and is never sent; the
            // request goes to api, with the parameters in the form body.
            String url = "";
            url = url + api;

            FormBody.Builder formBuilder = new FormBody.Builder();

            JSONObject param = params;
            // Null params become an empty object, so the form body is empty and no query string is
            // added.
            if (params == null) {
                param = new JSONObject();
            }

            String paramString = "";

            if (param != null) {
                Iterator<String> iterator = param.keys();

                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next();
                        // getString turns numbers and booleans into text; a key that throws is
                        // skipped, and the remaining keys are still added.
                        String value = param.getString(key);
                        formBuilder.add(key, value);
                        paramString += key + "=" + value + "&";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (paramString.length() > 0) {
                    // Drops the trailing ampersand: {a:1,b:2} yields ?a=1&b=2, in the order the
                    // JSONObject keys iterate.
                    url += "?" + paramString.substring(0, paramString.length() - 1);
                }
            }

            final int MAX_LOG_SIZE = 1000;
            for (int i = 0; i <= url.length() / MAX_LOG_SIZE; i++) {
                int start = i * MAX_LOG_SIZE;
                int end = (i + 1) * MAX_LOG_SIZE;
                end = end > url.length() ? url.length() : end;
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.post(formBuilder.build());
            requestBuilder.url(api);

            final Request request = requestBuilder.build();
            call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on OkHttp's thread; a cancelled call and any other I/O failure both
                    // reach the caller as code 1 with the exception message.
                    if (e != null) {
                        if (e.getMessage() != null &&
                                (e.getMessage().equalsIgnoreCase("Canceled"))) {
                            callback.onFailure(1, e.getMessage());
                        } else {
                            callback.onFailure(1, e.getMessage());
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The whole body is read here, off the UI thread; a failure while reading
                        // it is caught below as code 1.
                        final String result = response.body().string();

                        final int MAX_LOG_SIZE = 1000;
                        for (int i = 0; i <= result.length() / MAX_LOG_SIZE; i++) {
                            int start = i * MAX_LOG_SIZE;
                            int end = (i + 1) * MAX_LOG_SIZE;
                            end = end > result.length() ? result.length() : end;
                        }

                        // With a null context the response is dropped and no callback runs.
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The XML-to-JSON converter returns its body without an rtncode envelope
                                    if (api.equalsIgnoreCase(AppApiData.LAYOUT_INFO_FULL)) {
                                        callback.onResponse(0, "", result);
                                    } else {
                                        try {
                                            JSONObject response = new JSONObject(result);

                                            // A missing or null rtncode counts as 0 and fails:
                                            // {"rtncode":200} calls onResponse(200, "", body),
                                            // {"rtncode":500,"msg":"x"} calls onFailure(500, "x"),
                                            // and {} calls onFailure(0, null).
                                            int rtnCode = !response.isNull("rtncode") ? response.getInt("rtncode") : 0;
                                            String message = !response.isNull("msg") ? response.getString("msg") : null;

                                            if (rtnCode == 200) {
                                                callback.onResponse(rtnCode, "", result);
                                            } else {
                                                callback.onFailure(rtnCode, message);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A body that is not a JSON object is reported as code
                                            // 401 with the parse error message.
                                            callback.onFailure(401, e.getMessage());
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Runs on OkHttp's thread, not the UI thread.
                        callback.onFailure(1, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when building or enqueueing the request throws synchronously, for example
            // when api is not a valid http or https URL.
            callback.onFailure(1, "network error");
        }
    }


    public void connectGet(String url, JSONObject params, final HttpCallback callback) {
        try {
            if (call != null) {
                try {
                    call.cancel();
                } catch (Exception e) {

                }
            }

            // Unlike connectPost, null params are not replaced, so the URL is left as given.
            JSONObject param = params;
            String paramString = "";

            if (params != null) {
                Iterator<String> iterator = param.keys();

                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next();
                        String value = param.getString(key);
                        paramString += key + "=" + value + "&";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (paramString.length() > 0) {
                    // GET parameters travel only in the URL, e.g. base?a=1&b=2.
                    url += "?" + paramString.substring(0, paramString.length() - 1);
                }
            }

            final int MAX_LOG_SIZE = 1000;
            for (int i = 0; i <= url.length() / MAX_LOG_SIZE; i++) {
                int start = i * MAX_LOG_SIZE;
                int end = (i + 1) * MAX_LOG_SIZE;
                end = end > url.length() ? url.length() : end;
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);

            final Request request = requestBuilder.build();
            call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Every GET failure, cancellation included, is reported as 401 on OkHttp's
                    // thread; only a failure other than a cancel also shows a popup.
                    if (e != null) {
                        if (e.getMessage() != null &&
                                (e.getMessage().equalsIgnoreCase("Canceled"))) {
                            callback.onFailure(401, e.getMessage());
                        } else {
                            callback.onFailure(401, e.getMessage());

                            if (mContext != null) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message = mContext.getString(R.string.text_network_error);
                                        // The generic network error text is swapped for the
                                        // check-your-network text when checkNetworkState returns
                                        // false for this context.
                                        if (!NetworkUtil.checkNetworkState(mContext)) {
                                            message = mContext.getString(R.string.text_check_your_network_state);
                                        }

                                        PopupUtil.showBasicPopup(mContext, message, popupListener);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // There is no rtncode check, HTTP status check or thread switch: any body,
                    // whatever its status code, goes to onResponse with code 0 on OkHttp's thread,
                    // so callers must move to the UI thread themselves.
                    String result = response.body().string();

                    final int MAX_LOG_SIZE = 1000;
                    for (int i = 0; i <= result.length() / MAX_LOG_SIZE; i++) {
                        int start = i * MAX_LOG_SIZE;
                        int end = (i + 1) * MAX_LOG_SIZE;
                        end = end > result.length() ? result.length() : end;
                    }

                    callback.onResponse(0, "", result);
                }
            });
        } catch (Exception e) {
            // Errors here are only printed; the callback is never called, so the caller gets no
            // result.
            e.printStackTrace();
        }
    }
}
