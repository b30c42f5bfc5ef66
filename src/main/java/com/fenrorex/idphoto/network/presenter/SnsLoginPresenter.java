/*
 * Runs an SNS account login off the main thread and reports the result to a SnsLoginListener,
 * following the same callback order as the email login. snsLogin() passes six strings to an
 * AsyncTask. doInBackground needs a non-empty SNS type and uid, then calls requestSnsLogin. That
 * method builds a plain OkHttp client with timeouts but no custom SSL setup, and a Retrofit
 * service for each call.
 */
package com.fenrorex.idphoto.network.presenter;

import com.fenrorex.idphoto.data.AppApiData;
import com.fenrorex.idphoto.data.AppData;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenrorex.idphoto.network.response.ResponseSnsLogin;
import com.fenrorex.idphoto.network.retrofit2.RetrofitService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SnsLoginPresenter {
    public interface SnsLoginListener {
        void onStart();
        void onSuccess(ResponseSnsLogin response);
        void onFailure(int rtncode, String msg);
        void onFailure();
        void onFinish();
    }

    /**
     * Returns true at once. The result arrives only through the listener, after onFinish, as a
     * success, a coded failure or a plain failure.
     */
    public static boolean snsLogin(String snsType, String snsUid, String passwd, String deviceToken, String appKind, String deviceKeychain, SnsLoginListener listener) {
        AsyncTask<String, Void, ResponseSnsLogin> asyncTask = new AsyncTask<String, Void, ResponseSnsLogin>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.onStart();
            }

            @Override
            protected ResponseSnsLogin doInBackground(String... strings) {
                // Indices follow the order of the execute() call at the end of snsLogin.
                String sns_type = strings[0];
                String sns_uid = strings[1];
                String passwd = strings[2];
                String deviceToken = strings[3];
                String appKind = strings[4];
                String device_keychain = strings[5];

                // Only the SNS type and uid are checked. passwd, deviceToken, appKind and the
                // keychain may be empty or null and are sent as they are.
                if(TextUtils.isEmpty(sns_type)) {
                    return null;
                }
                if(TextUtils.isEmpty(sns_uid)) {
                    return null;
                }
                try {
                    return requestSnsLogin(sns_type, sns_uid, passwd, deviceToken, appKind, device_keychain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResponseSnsLogin response) {
                super.onPostExecute(response);
                listener.onFinish();
                if (response == null) {
                    listener.onFailure();
                    return;
                }

                // Any rtncode other than "200" is parsed with Integer.valueOf and passed on with
                // the server message.
                if (!response.rtncode.equals("200")) {
                    listener.onFailure(Integer.valueOf(response.rtncode), response.msg);
                    return;
                }
                listener.onSuccess(response);
            }
        };
        asyncTask.execute(snsType, snsUid, passwd, deviceToken, appKind, deviceKeychain);
        return true;
    }

    /**
     * Blocks on the background thread until the reply arrives. Without an sslSocketFactory call,
     * OkHttp uses its default TLS setup for the HTTPS base URL.
     */
    private static ResponseSnsLogin requestSnsLogin(String snsType, String snsUid, String passwd, String deviceToken, String appKind, String deviceKeychain) throws IOException {
        // Both timeouts use AppData.CONNECTION_TIME, counted in seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .connectTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppApiData.URL_SSL_DEFAULT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);
        // body() is null for a non-success HTTP status, so the listener gets the no-argument
        // onFailure.
        return service.requestSnsLogin(snsType, snsUid, passwd, deviceToken, appKind, deviceKeychain).execute().body();
    }
}
