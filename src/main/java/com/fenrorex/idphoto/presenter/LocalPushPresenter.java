/*
 * Fetches the local push settings from the API on a background thread and reports the result on
 * the main thread through GetLocalPushListener. The public getLocalPush(listener) wraps the
 * blocking private getLocalPush() in an AsyncTask. Each call builds a fresh OkHttp client and
 * Retrofit instance, so calls share no connection state. Any exception or empty body becomes null,
 * which the listener receives as onFailure(0, null).
 */
package com.fenrorex.idphoto.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenrorex.idphoto.data.AppApiData;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.network.retrofit2.RetrofitService;
import com.fenrorex.idphoto.response.ResponseLocalPush;
import com.fenrorex.idphoto.utils.StringUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocalPushPresenter {

    private static String TAG = LocalPushPresenter.class.getSimpleName();

    public interface GetLocalPushListener {
        void onSuccess(ResponseLocalPush responseLocalPush);
        void onFailure(int rtnCode, String errorMessage);
    }

    /**
     * The listener is called without a null check, so it must not be null. Nothing is returned, so
     * a started request cannot be cancelled from outside.
     */
    public static void getLocalPush(final GetLocalPushListener getLocalPushListener) {

        new AsyncTask<Void, Void, ResponseLocalPush>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResponseLocalPush doInBackground(Void... voids) {
                ResponseLocalPush responseLocalPush = null;

                // Exceptions are caught here and turned into a null result, so onPostExecute,
                // which runs on the main thread, decides the outcome.
                try {
                    responseLocalPush = getLocalPush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseLocalPush;
            }

            @Override
            protected void onPostExecute(ResponseLocalPush responseLocalPush) {
                super.onPostExecute(responseLocalPush);

                if (responseLocalPush == null) {
                    getLocalPushListener.onFailure(0, null);
                } else {
                    // Counts as success when rtncode is "200" or msg is empty.
                    if ("200".equals(responseLocalPush.rtncode) || TextUtils.isEmpty(responseLocalPush.msg)) {
                        getLocalPushListener.onSuccess(responseLocalPush);
                    } else {
                        // A missing or non-numeric rtncode is reported as code 0.
                        getLocalPushListener.onFailure(StringUtil.parseCode(responseLocalPush.rtncode), responseLocalPush.msg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Blocks until the reply arrives or the AppData.CONNECTION_TIME-second read or connect timeout
     * expires, so it must run off the main thread.
     */
    private static ResponseLocalPush getLocalPush() throws IOException {
        //okhttp3 Interceptor(log level body 설정 - req, res의 header, body, start, end line 모두 보여줌)
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        //okhttp3
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .connectTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .build();

        //retrofit2
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppApiData.HOST_API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        RetrofitService retrofitService = retrofit.create(RetrofitService.class);
        Call<ResponseLocalPush> call = retrofitService.requestLocalPush(AppApiData.URL_LOCAL_PUSH);

        // Retrofit's body() is null for a non-2xx HTTP status, and the caller reports that as a
        // failure with code 0.
        return call.execute().body();
    }
}
