/*
 * Runs an email and password login off the main thread and reports the result to a LoginListener.
 * login() starts an AsyncTask whose onPreExecute calls onStart and whose doInBackground checks the
 * inputs and calls requestLogin. Once doInBackground returns, onPostExecute calls onFinish and
 * then one of the no-argument onFailure, onFailure(code, msg) or onSuccess. Each call to
 * requestLogin builds a new OkHttp client with the SSL setup from SSLUtil and a new Retrofit
 * service.
 */
package com.fenrorex.idphoto.network.presenter;

import com.fenrorex.idphoto.data.AppApiData;
import com.fenrorex.idphoto.data.AppData;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenrorex.idphoto.network.response.ResponseLogin;
import com.fenrorex.idphoto.network.retrofit2.RetrofitService;
import com.fenrorex.idphoto.utils.SSLUtil;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginPresenter {
    public interface LoginListener {
        void onStart();
        void onSuccess(ResponseLogin response);
        void onFailure(int rtncode, String msg);
        void onFailure();
        void onFinish();
    }

    /**
     * Returns true without waiting. The six inputs go to execute() as an Object array, and
     * doInBackground reads them back by index, so the order here must match indices 0 to 5 there.
     */
    public static boolean login(String email, String passwd, String deviceToken, String appKind, String deviceKeychain, Context context, LoginListener listener) {
        AsyncTask<Object, Void, ResponseLogin> asyncTask = new AsyncTask<Object, Void, ResponseLogin>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.onStart();
            }

            @Override
            protected ResponseLogin doInBackground(Object... objects) {
                // Casts follow the execute() order: index 5 must be a Context or the cast throws.
                String email = (String)objects[0];
                String passwd = (String)objects[1];
                String deviceToken = (String)objects[2];
                String appKind = (String)objects[3];
                String deviceKeychain = (String)objects[4];
                Context context = (Context)objects[5];

                // An empty or null email or password skips the network call and returns null,
                // which onPostExecute reports through the no-argument onFailure.
                if(TextUtils.isEmpty(email)) {
                    return null;
                }
                if(TextUtils.isEmpty(passwd)) {
                    return null;
                }
                try {
                    return requestLogin(email, passwd, deviceToken, appKind, deviceKeychain, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResponseLogin response) {
                super.onPostExecute(response);
                // onFinish is called before any outcome callback, so the listener sees the finish
                // before the result.
                listener.onFinish();
                // Null covers failed input checks, a thrown exception, or a null body from
                // Retrofit.
                if (response == null) {
                    listener.onFailure();
                    return;
                }

                // Only the exact string "200" counts as success. Any other code is parsed to an
                // int, so rtncode "401" becomes onFailure(401, msg).
                if (!response.rtncode.equals("200")) {
                    listener.onFailure(Integer.valueOf(response.rtncode), response.msg);
                    return;
                }
                listener.onSuccess(response);
            }
        };
        asyncTask.execute(email, passwd, deviceToken, appKind, deviceKeychain, context);
        return true;
    }

    /**
     * Runs on the background thread. execute() is synchronous and blocks until the reply arrives,
     * and body() is null when the HTTP status is not a success.
     */
    private static ResponseLogin requestLogin(String email, String passwd, String deviceToken, String appKind, String deviceKeychain, Context context) throws Exception {
        // Login goes over a client using the app's own SSL configuration
        final SSLContext sslContext = SSLUtil.getSSLConfig(context);
        // Read and connect timeouts both take AppData.CONNECTION_TIME seconds. The socket factory
        // comes from the SSLContext that SSLUtil configures for this context.
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), SSLUtil.getX509Manager())
                .readTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .connectTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .build();


        // Relative endpoint paths from RetrofitService resolve against AppApiData.URL_SSL_DEFAULT.
        // Gson maps the JSON body onto ResponseLogin by field name.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppApiData.URL_SSL_DEFAULT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);
        return service.requestLogin(email, passwd, deviceToken, appKind, deviceKeychain).execute().body();
    }
}
