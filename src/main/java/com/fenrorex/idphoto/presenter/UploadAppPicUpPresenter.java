/*
 * Uploads a photo as a multipart POST on a background thread and reports progress and outcome
 * through GetUploadAppPicUpListener. actUploadAppPicUp starts an AsyncTask whose background step
 * calls getUploadAppPicUp. That method splits the params' url into a base URL and a request
 * target, then attaches four text fields and the image. The listener receives onStart on the main
 * thread first, then onFinish, then onSuccess or one of the two onFailure variants. The started
 * task is stored in a static field shared by every call and is also returned.
 */
package com.fenrorex.idphoto.presenter;

import android.os.AsyncTask;

import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.network.NetworkUtil;
import com.fenrorex.idphoto.network.retrofit2.RetrofitService;
import com.fenrorex.idphoto.param.ParamsUploadAppPicUp;
import com.fenrorex.idphoto.response.ResponseUploadAppPicUp;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadAppPicUpPresenter {

    /**
     * Overwritten by each call, so it refers only to the most recently started upload.
     */
    private static AsyncTask<ParamsUploadAppPicUp, Void, ResponseUploadAppPicUp> uploadAppPicUpTask;

    public interface GetUploadAppPicUpListener {
        void onStart();
        void onFinish();
        void onSuccess(ResponseUploadAppPicUp responseUploadAppPicUp);
        void onFailure(int rtnCode, String errorMessage);
        /**
         * Used when no reply could be read at all, as opposed to a reply carrying a non-200
         * rtncode.
         */
        void onFailure();
    }

    public static AsyncTask<ParamsUploadAppPicUp, Void, ResponseUploadAppPicUp> actUploadAppPicUp(ParamsUploadAppPicUp paramsUploadAppPicUp, final GetUploadAppPicUpListener getUploadAppPicUpListener) {

        // execute returns the same task instance, so the static field and the return value both
        // point at the running task, which callers can cancel.
        uploadAppPicUpTask = new AsyncTask<ParamsUploadAppPicUp, Void, ResponseUploadAppPicUp>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                getUploadAppPicUpListener.onStart();
            }

            @Override
            protected ResponseUploadAppPicUp doInBackground(ParamsUploadAppPicUp... paramsUploadAppPicUps) {
                ResponseUploadAppPicUp responseUploadAppPicUp = null;

                try {
                    responseUploadAppPicUp = getUploadAppPicUp(paramsUploadAppPicUps[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseUploadAppPicUp;
            }

            @Override
            protected void onPostExecute(ResponseUploadAppPicUp responseUploadAppPicUp) {
                super.onPostExecute(responseUploadAppPicUp);

                // onFinish runs before the result callbacks, so the caller can undo its onStart
                // state whatever the outcome.
                getUploadAppPicUpListener.onFinish();

                if (responseUploadAppPicUp == null) {
                    getUploadAppPicUpListener.onFailure();
                } else {
                    if (!responseUploadAppPicUp.rtncode.equals("200")) {
                        // The message is built from the code rather than the server's msg. For
                        // example, rtncode "500" gives onFailure(500, "error: 500").
                        getUploadAppPicUpListener.onFailure(Integer.parseInt(responseUploadAppPicUp.rtncode), "error: " + responseUploadAppPicUp.rtncode);
                    } else {
                        getUploadAppPicUpListener.onSuccess(responseUploadAppPicUp);
                    }
                }
            }
        }.execute(paramsUploadAppPicUp);

        return uploadAppPicUpTask;
    }

    private static ResponseUploadAppPicUp getUploadAppPicUp(ParamsUploadAppPicUp paramsUploadAppPicUp) throws IOException {
        //okhttp3 Interceptor(log level body 설정 - req, res의 header, body, start, end line 모두 보여줌)
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        //okhttp3
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .connectTimeout(AppData.CONNECTION_TIME, TimeUnit.SECONDS)
                .build();

        // Element 0 becomes the Retrofit base URL, and element 1 is passed to uploadAppPicUp as
        // the request target.
        String[] baseUrlAndParameter = NetworkUtil.getSplitBaseUrlAndParameter(paramsUploadAppPicUp.url);

        //retrofit2
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrlAndParameter[0])
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        RetrofitService retrofitService = retrofit.create(RetrofitService.class);

        HashMap<String, RequestBody> map = new HashMap<>();

        // Each field is sent as its own text/plain part. The map key is "filename", while the
        // params field is fileName.
        map.put("uploadHost", RequestBody.create(MediaType.parse("text/plain"), paramsUploadAppPicUp.uploadHost));
        map.put("uniqueId", RequestBody.create(MediaType.parse("text/plain"), paramsUploadAppPicUp.uniqueId));
        map.put("counter_id", RequestBody.create(MediaType.parse("text/plain"), paramsUploadAppPicUp.counter_id));
        map.put("filename", RequestBody.create(MediaType.parse("text/plain"), paramsUploadAppPicUp.fileName));

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), paramsUploadAppPicUp.highQualityImage);

        MultipartBody.Part image = MultipartBody.Part.createFormData("crop_remove", System.currentTimeMillis() + ".jpg", requestFile);

        Call<ResponseUploadAppPicUp> call = retrofitService.uploadAppPicUp(baseUrlAndParameter[1], image, map);

        return call.execute().body();
    }
}
