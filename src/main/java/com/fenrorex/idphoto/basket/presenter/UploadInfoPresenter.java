/*
 * Fetches upload information for the basket in the background and reports it through a listener.
 * getUploadInfo(url, body, listener) runs an AsyncTask that hands url and body to the private
 * two-argument getUploadInfo, which sends the body with Retrofit and returns the parsed reply for
 * onPostExecute to route to onSuccess or onFailure.
 */
package com.fenrorex.idphoto.basket.presenter;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrorex.idphoto.basket.response.ResponseUploadInfo;
import com.fenrorex.idphoto.network.NetworkUtil;
import com.fenrorex.idphoto.network.retrofit2.RetrofitService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadInfoPresenter {

    private static String TAG = UploadInfoPresenter.class.getSimpleName();

    public interface GetUploadInfoListener {
        void onSuccess(ResponseUploadInfo response);

        void onFailure(int errorCode, String errorMessage);
    }

    public static void getUploadInfo(String url, String body, GetUploadInfoListener listener) {
        new AsyncTask<String, Void, ResponseUploadInfo>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResponseUploadInfo doInBackground(String... params) {
                ResponseUploadInfo responseUploadInfo = null;

                try {
                    // params[0] and params[1] are the url and body given to execute, in that
                    // order; with two arguments this resolves to the private overload, not the
                    // public method.
                    responseUploadInfo = getUploadInfo(params[0], params[1]);
                }  catch (Exception e) {
                    e.printStackTrace();
                }

                return responseUploadInfo;
            }

            @Override
            protected void onPostExecute(ResponseUploadInfo responseUploadInfo) {
                super.onPostExecute(responseUploadInfo);

                if (responseUploadInfo == null) {
                    listener.onFailure(-1, null);
                    return;
                }

                if (!responseUploadInfo.rtncode.equals("200")) {
                    // A non-"200" rtncode is reported with a fixed message rather than the
                    // server's msg, and the code itself must be numeric for parseInt.
                    listener.onFailure(Integer.parseInt(responseUploadInfo.rtncode), "가격을 읽어오지 못했습니다.");
                    return;
                }

                listener.onSuccess(responseUploadInfo);
            }
        }.execute(url, body);
    }

    private static ResponseUploadInfo getUploadInfo(String url, String body) throws IOException {
        HttpLoggingInterceptor interceptor =  new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Unlike the image upload client, this one adds the interceptor, so request and response
        // bodies are logged at BODY level.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        String[] urlAndParam = NetworkUtil.getSplitBaseUrlAndParameter(url);
        Log.d(TAG, url);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlAndParam[0])
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        RetrofitService retrofitService = retrofit.create(RetrofitService.class);
        Call<ResponseUploadInfo> call = retrofitService.requestUploadInfo(body);
        // Any IOException propagates to doInBackground, and a non-2xx status yields a null body;
        // both end as onFailure(-1, null).
        Response<ResponseUploadInfo> response = call.execute();
        return response.body();
    }
}
