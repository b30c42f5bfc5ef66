/*
 * Uploads one basket photo as a multipart request off the main thread and reports the result
 * through a listener. actUploadImage starts an AsyncTask whose background step calls
 * getUploadImage, which builds a Retrofit client for the split URL, packs five image arrays and
 * the Parameter's text fields into parts, waits while BasketActivity.isPause is set, then sends
 * the call synchronously. The parsed reply goes back to onPostExecute on the main thread, which
 * maps a missing reply or a non-"200" rtncode to onFailure and anything else to onSuccess.
 */
package com.fenrorex.idphoto.basket.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.basket.response.ResponseUploadImage;
import com.fenrorex.idphoto.network.NetworkUtil;
import com.fenrorex.idphoto.network.retrofit2.RetrofitService;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadImagePresenter {

    private static String TAG = UploadImagePresenter.class.getSimpleName();
    /**
     * Holds the task from the latest actUploadImage call; each call replaces it, so it only refers
     * to the newest upload.
     */
    private static AsyncTask<Parameter, Void, ResponseUploadImage> uploadFileTask;

    private int nPercentage;

    public interface GetUploadImageListener {
        void onSuccess(ResponseUploadImage response);

        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * Starts the upload at once and returns the task; the listener callbacks run on the main
     * thread from onPostExecute.
     */
    public static AsyncTask<Parameter, Void, ResponseUploadImage> actUploadImage(Parameter param, GetUploadImageListener listener) {
        uploadFileTask = new AsyncTask<Parameter, Void, ResponseUploadImage>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResponseUploadImage doInBackground(Parameter... params) {
                ResponseUploadImage responseUploadImage = null;

                try {
                    // Any exception here, including a network IOException, is swallowed and turned
                    // into a null result, which onPostExecute reports as error code -1 with no
                    // message.
                    responseUploadImage = getUploadImage(params[0]);
                }  catch (Exception e) {
                    e.printStackTrace();
                }

                return responseUploadImage;
            }

            @Override
            protected void onPostExecute(ResponseUploadImage responseUploadImage) {
                super.onPostExecute(responseUploadImage);

                if (responseUploadImage == null) {
                    listener.onFailure(-1, null);
                    return;
                }

                // rtncode must be present and numeric: a null value fails at equals, and a
                // non-numeric one such as "ERR" makes parseInt throw on the main thread instead of
                // reaching the listener.
                if (!responseUploadImage.rtncode.equals("200")) {
                    listener.onFailure(Integer.parseInt(responseUploadImage.rtncode), responseUploadImage.msg);
                    return;
                }

                listener.onSuccess(responseUploadImage);
            }
        }.execute(param);

        return uploadFileTask;
    }

    private static ResponseUploadImage getUploadImage(Parameter param) throws IOException {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .build();

        // Element 0 becomes the Retrofit base URL and element 1 is passed to uploadImage as its
        // first argument.
        String[] urlAndParam = NetworkUtil.getSplitBaseUrlAndParameter(param.url);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlAndParam[0])
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


        RequestBody imageFile = RequestBody.create(MediaType.parse("image/*"), param.image);
        RequestBody thumbFile = RequestBody.create(MediaType.parse("image/*"), param.thumbfile);
        RequestBody originImage_ori = RequestBody.create(MediaType.parse("image/*"), param.originImage_ori);
        RequestBody slideOriginImage = RequestBody.create(MediaType.parse("image/*"), param.slideOriginImage);
        RequestBody orderImage_order = RequestBody.create(MediaType.parse("image/*"), param.orderImage_order);

        // The first argument of each part is the form field name the server reads; the file names
        // are fixed and do not depend on the Parameter.
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", "image.jpg", imageFile);
        MultipartBody.Part thumbPart = MultipartBody.Part.createFormData("thumfile", "thumfile.jpg", thumbFile);
        MultipartBody.Part originPart = MultipartBody.Part.createFormData("origin", "origin.jpg", orderImage_order);
        MultipartBody.Part slideOriginPart = MultipartBody.Part.createFormData("slide_origin", "slide_origin.jpg", slideOriginImage);
        MultipartBody.Part original_oriPart = MultipartBody.Part.createFormData("crop_origin", "crop_origin.jpg", originImage_ori);


        RetrofitService retrofitService = retrofit.create(RetrofitService.class);

        HashMap<String, RequestBody> parameter = new HashMap<>();
        parameter.put("cate", RequestBody.create(MediaType.parse("text/plain"), param.cate));
        parameter.put("counter_id", RequestBody.create(MediaType.parse("text/plain"), param.count_id));
        parameter.put("fileext", RequestBody.create(MediaType.parse("text/plain"), param.fileext));

        // Zero leaves is_imgsize out of the form entirely; 300 would be sent as the text "300".
        if (param.is_imgsize_KB != 0) {
            parameter.put("is_imgsize", RequestBody.create(MediaType.parse("text/plain"), "" + param.is_imgsize_KB));
        }

        parameter.put("filename", RequestBody.create(MediaType.parse("text/plain"), "filename"));
        parameter.put("filesize", RequestBody.create(MediaType.parse("text/plain"), param.filesize));
        parameter.put("gloss", RequestBody.create(MediaType.parse("text/plain"), param.gloss));
        parameter.put("height", RequestBody.create(MediaType.parse("text/plain"), param.height));
        parameter.put("member_id", RequestBody.create(MediaType.parse("text/plain"), param.member_id));
        parameter.put("paper_film", RequestBody.create(MediaType.parse("text/plain"), param.paper_film));
        // Order type "1" forces the quantity to "0", so qty "2" is sent as "0"; this writes into
        // the caller's Parameter, and a null order type fails here.
        if (param.idphoto_order_type.equals("1")) {
            param.qty = "0";
        }
        parameter.put("qty", RequestBody.create(MediaType.parse("text/plain"), param.qty));
        parameter.put("retouch", RequestBody.create(MediaType.parse("text/plain"), param.retouch));
        parameter.put("revise", RequestBody.create(MediaType.parse("text/plain"), param.revise));
        // The size value is sent with a leading t, so "35" goes out as "t35".
        parameter.put("size", RequestBody.create(MediaType.parse("text/plain"), "t" + param.size));
        parameter.put("uniqueId", RequestBody.create(MediaType.parse("text/plain"), param.uniqueId));

        parameter.put("uploadHost", RequestBody.create(MediaType.parse("text/plain"), param.uploadHost));

        // TextUtils.isEmpty covers both null and "", so the field is always sent, as an empty
        // string when the basket record has no value; basketDto itself must not be null.
        if (!TextUtils.isEmpty(param.basketDto.idphoto_flow_idx)) {
            parameter.put("idphoto_flow_idx", RequestBody.create(MediaType.parse("text/plain"), param.basketDto.idphoto_flow_idx));
        } else {
            parameter.put("idphoto_flow_idx", RequestBody.create(MediaType.parse("text/plain"), ""));
        }

        if (!TextUtils.isEmpty(param.basketDto.is_background)) {
            parameter.put("is_background", RequestBody.create(MediaType.parse("text/plain"), param.basketDto.is_background));
        } else {
            parameter.put("is_background", RequestBody.create(MediaType.parse("text/plain"), ""));
        }

        parameter.put("width", RequestBody.create(MediaType.parse("text/plain"), param.width));

        parameter.put("is_gallery", RequestBody.create(MediaType.parse("text/plain"), param.is_gallery));
        parameter.put("idphoto_order_type", RequestBody.create(MediaType.parse("text/plain"), param.idphoto_order_type));


        parameter.put("purpose", RequestBody.create(MediaType.parse("text/plain"), param.purpose));

        // The call is only built here; nothing goes over the network until execute below.
        Call<ResponseUploadImage> call = retrofitService.uploadImage(urlAndParam[1], imagePart, thumbPart, originPart, slideOriginPart, original_oriPart, parameter);

        // Wait until the basket screen is resumed before sending the upload
        while (BasketActivity.isPause) {
            Thread.yield();
        }

        // Blocking send on the background thread; Retrofit returns a null body for a non-2xx
        // status, which also ends as the -1 failure.
        Response<ResponseUploadImage> response = call.execute();
        return response.body();
    }

}
