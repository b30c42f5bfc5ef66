/*
 * Runs the update-check request off the main thread with an AsyncTask. doInBackground reads five
 * string fields from the JSON params and makes a blocking Retrofit call on an OkHttp client whose
 * connect and read timeouts both come from AppData.CONNECTION_TIME. onPostExecute then routes the
 * parsed ResponseUpdateCheck to the listener. Any exception in the background step, such as a
 * missing JSON key or a network error, becomes a null result, which the listener sees as failure
 * code 0.
 */
package com.fenrorex.idphoto.main.presenter;

import com.fenrorex.idphoto.data.AppApiData;
import com.fenrorex.idphoto.data.AppData;

import android.os.AsyncTask;

import com.fenrorex.idphoto.main.response.ResponseUpdateCheck;
import com.fenrorex.idphoto.network.retrofit2.RetrofitService;
import com.fenrorex.idphoto.utils.StringUtil;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateCheckPresenter {

    /**
     * Returns true as soon as the task is scheduled, so the value says nothing about the outcome.
     * The result comes later through the listener on the main thread, where AsyncTask runs
     * onPostExecute.
     */
    public static boolean getUpdateCheck(JSONObject params, GetUpdateCheckListener listener) {

        new AsyncTask<JSONObject, Void, ResponseUpdateCheck>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResponseUpdateCheck doInBackground(JSONObject... param) {
                try {
                    // This reads the captured params, not the varargs param, but they are the same
                    // object because execute(params) passes it in. JSONObject.getString throws
                    // when a key is absent, and the generic catch turns that into a null result.
                    return getUpdateCheck(params.getString("appkind"),
                            params.getString("device_keychain"),
                            params.getString("member_id"),
                            params.getString("appversion"),
                            params.getString("device"));
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(ResponseUpdateCheck response) {
                super.onPostExecute(response);
                // A null result is reported as a failure with code 0 and no message.
                if(response == null) {
                    listener.onFailure(0, null);
                    return;
                }

                // A missing or non-numeric rtncode other than "200" is reported as code 0.
                if(!"200".equals(response.rtncode)){
                    listener.onFailure(StringUtil.parseCode(response.rtncode), response.msg);
                }else{
                    listener.onSuccess(response);
                }

            }
        }.execute(params);


        return true;
    }
    private static ResponseUpdateCheck getUpdateCheck(String appkind, String device_keychain, String member_id, String appversion, String device) throws IOException {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A new client and Retrofit instance are built on every check, and both timeouts are
        // counted in seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .connectTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppApiData.HOST_API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        RetrofitService apiService = retrofit.create(RetrofitService.class);
        // Executing the call blocks the thread, which is why this helper runs only from
        // doInBackground.
        Call<ResponseUpdateCheck> call = apiService.requestUpdateCheck(appkind, device_keychain, member_id, appversion, device);
        try {
            // Retrofit's body() is null for a non-2xx HTTP status, so such responses end up as the
            // null case above.
            return call.execute().body();
        } catch (IOException e) {
            // The rethrown IOException is caught in doInBackground and ends as the null result.
            throw e;
        }

    }

    /**
     * onFailure gets 0 with a null message when no response was obtained, and otherwise the parsed
     * rtncode with the server's msg.
     */
    public interface GetUpdateCheckListener{
        public void onSuccess(ResponseUpdateCheck response);
        public void onFailure(int code, String msg);
    }
}
