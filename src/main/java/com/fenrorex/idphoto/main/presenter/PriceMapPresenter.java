/*
 * Posts a price-map request with the type and app version as form parameters and turns the text
 * reply into a ResponsePriceMap with Gson. A reply whose rtncode is "200" goes to the listener's
 * onSuccess, and any other code goes to onFailure with the server message. A reply that cannot be
 * parsed goes through the handler's own onFailure, so the listener gets code -1 with the localized
 * network-error text. Results arrive only through the GetPriceMapListener callbacks, since the
 * method itself returns nothing.
 */
package com.fenrorex.idphoto.main.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.rest.ZXRestService;
import com.fenrorex.idphoto.utils.StringUtil;

import cz.msebera.android.httpclient.Header;

public class PriceMapPresenter {

    private static String TAG = "PriceMapPresenter";

    public static void getPriceMap(Activity mActivity, String urlStr, String appVersion, String type, GetPriceMapListener listener) {
        // Each response reports to the listener and activity of its own call.

        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("appversion", appVersion);

        ZXRestService.post(urlStr, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                ResponsePriceMap mResponsePriceMap = null;
                try {
                    // An empty body makes Gson return null rather than throw, so it reaches the -1
                    // branch below just like a parse error.
                    mResponsePriceMap = gson.fromJson(responseString, ResponsePriceMap.class);
                } catch (Exception e) {
                    // 예외처리 - Crashlytics 보고
                    FirebaseCrashlytics.getInstance().recordException(new Exception(urlStr + params.toString()));
                    // The Crashlytics report carries the URL and parameters so the failing request
                    // can be identified, and clearing the result sends control to the failure
                    // branch.
                    mResponsePriceMap = null;
                }
                if (mResponsePriceMap != null) {
                    // 200 성공
                    if (mResponsePriceMap.rtncode != null) {
                        // Any code other than "200" is reported as it is, or as 0 when it is
                        // not numeric.
                        if (mResponsePriceMap.rtncode.equals("200")) {
                            listener.onSuccess(mResponsePriceMap);
                        } else {
                            // 서버 오류 코드
                            listener.onFailure(StringUtil.parseCode(mResponsePriceMap.rtncode), mResponsePriceMap.msg);
                        }
                    }

                } else {
                    // Calls this handler's own failure path, so the empty string is replaced by
                    // the network-error text and the listener receives -1.
                    onFailure(-1, null, "", null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // Both a null and an empty body fall back to the localized network-error string.
                if(TextUtils.isEmpty(responseString)){
                    responseString = mActivity.getString(R.string.text_network_error);
                }

                listener.onFailure(-1, responseString);
            }
        });


    }

    /**
     * The failure code is -1 for transport or parse failures; otherwise it is the server's rtncode
     * as converted by StringUtil.parseCode.
     */
    public interface GetPriceMapListener {
        public void onSuccess(ResponsePriceMap mResponsePriceMap);
        public void onFailure(int code, String msg);
    }
}
