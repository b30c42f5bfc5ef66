/*
 * Posts a request for the ID photo flow and reports the outcome through a listener. getIdPhotoFlow
 * runs an AsyncTask: its background step adds device and app fields to the caller's map and makes
 * a blocking Retrofit call, and the post-execute step on the UI thread turns the result into
 * onSuccess or onFailure. Null responses, thrown exceptions and non-"200" return codes all go to
 * onFailure.
 */
package com.fenrorex.idphoto.camera_preview.presenter;

import com.fenrorex.idphoto.data.AppApiData;

import android.os.AsyncTask;
import android.os.Build;

import com.fenrorex.idphoto.camera_preview.response.ResponseIdphotoFlow;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.network.retrofit2.RetrofitService;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.PrefUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IdPhotoFlowPresenter {

    /**
     * Callback pair; exactly one of the two methods is called per request, from onPostExecute.
     */
    public interface GetIdphotoFlowListener {
        void onSuccess(ResponseIdphotoFlow responseDto);

        void onFailure(int error_code, String error_msg);
    }

    private static String TAG = IdPhotoFlowPresenter.class.getSimpleName();

    public static void getIdPhotoFlow(RootActivity activity, HashMap<String, String> map, GetIdphotoFlowListener listener) {

        new AsyncTask<HashMap<String, String>, Void, ResponseIdphotoFlow>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResponseIdphotoFlow doInBackground(HashMap<String, String>... params) {

                // The same map object the caller passed in, so the keys added below remain in the
                // caller's map after the call.
                HashMap<String, String> map = params[0];

                map.put("device_keychain", activity.getDeviceId_2());
                map.put("appkind", AppData.APP_KIND);
                // Numeric version values are turned into strings by concatenation with "", because
                // the map holds only strings.
                map.put("appversion", "" + activity.getVersionCode(activity));
                map.put("os", "android");
                map.put("os_version", "" + Build.VERSION.SDK_INT);
                // Falls back to "0" when the preference has never been stored.
                map.put("is_gallery", PrefUtil.getPrefData(activity, AppData.DATA_IS_GALLERY, "0"));

                try {
                    // Any exception from the network call or parsing is logged and turned into a
                    // null result, which onPostExecute reports as failure code -1.
                    return getIdPhotoFlow(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResponseIdphotoFlow responseDto) {
                super.onPostExecute(responseDto);

                // Null means the call threw or the server sent no parsable body; no message is
                // available, so error_msg is null.
                if(responseDto == null){
                    listener.onFailure(-1, null);

                    return;
                }

                String rtncode = responseDto.rtncode;

                // The server code is a string; anything other than "200" is parsed as the error
                // code, e.g. "500" gives onFailure(500, responseDto.msg).
                if(!rtncode.equals("200")){
                    listener.onFailure(Integer.parseInt(rtncode), responseDto.msg);

                    return;
                }

                listener.onSuccess(responseDto);
            }
        }.execute(map);
    }


    /**
     * Builds a new OkHttp client and Retrofit instance on every request, with 60-second connect
     * and read timeouts, and Gson turning the JSON body into ResponseIdphotoFlow.
     */
    private static ResponseIdphotoFlow getIdPhotoFlow(HashMap<String, String> map) throws IOException{

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppApiData.HOST_API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();



        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<ResponseIdphotoFlow> result = service.requestIdPhotoFlow(map);


        // execute is synchronous and blocks the current thread, so this method must only run off
        // the UI thread, as doInBackground does.
        Response<ResponseIdphotoFlow> response = result.execute();


        // Retrofit returns a null body for non-2xx HTTP responses, which the caller then reports
        // as failure code -1.
        return response.body();

    }

}
