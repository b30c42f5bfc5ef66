/*
 * Sends the filtered photo to a background-removal service, lays the returned cut-out over the
 * chosen background image with a centered watermark, shows the result and reports the chosen
 * background. onPreExecute shows a progress indicator; doInBackground picks the removal type from
 * preferences, clears the earlier bitmaps and sends the request; all later work happens in the
 * response callback. That callback fills static fields on PC4Adapter and PC4RemoveBgActivity,
 * adapter fields and activity fields, which other screens read. It builds the image in a UI-thread
 * runnable once both bitmaps exist. Each failure branch logs the error, shows a dialog and can
 * reset the list selection.
 */
package com.fenrorex.idphoto.camera_preview.process;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.RemoveBgManager;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC4RemoveBgActivity;
import com.fenrorex.idphoto.camera_preview.adapter.PC4Adapter;
import com.fenrorex.idphoto.camera_preview.presenter.IdPhotoFlowPresenter;
import com.fenrorex.idphoto.camera_preview.response.ResponseIdphotoFlow;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.network.NetworkManager;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;

import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Bitmap result type is never used to carry the image: both returns in doInBackground are
 * null. The outcome is passed through shared fields, the adapter and RemoveBGCallback instead.
 */
public class PC4AsyncTaskRemoveBg extends AsyncTask<Void, Void, Bitmap> {
    private String TAG = "PC4AsyncTaskRemoveBg";

    /**
     * removeBG is called only on the success path, on the UI thread, after the watermarked image
     * is shown and the flow report is sent. It is skipped when either resize yields null and on
     * every failure branch.
     */
    public interface RemoveBGCallback{
        void removeBG();
    }

    private PC4RemoveBgActivity mActivity;
    private PC4Adapter mAdapter;
    /**
     * The index of the chosen background in the adapter list. It selects the background URL key,
     * the check flag, the scroll target and the one-based is_background value.
     */
    private final int position;
    /**
     * Compared with PC4Adapter.MODE_CLICK_INIT on each failure branch; when they match, the list's
     * check mark is moved back to item 0.
     */
    private int MODE_CLICK;
    private final RemoveBGCallback removeBGCallback;

    /**
     * Only stores references; no work starts until the task is executed.
     */
    public PC4AsyncTaskRemoveBg(PC4RemoveBgActivity activity, PC4Adapter adapter, int position, int mode_click, RemoveBGCallback removeBGCallback){
        mActivity = activity;
        mAdapter = adapter;
        MODE_CLICK = mode_click;
        this.position = position;
        this.removeBGCallback = removeBGCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress indicator shown here is dismissed later by the callback's UI runnables, or
        // right away in doInBackground if the activity is already finishing.
        AndroidUtils.showProgress(mActivity);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        PC4Adapter adapter = mAdapter;
        PC4RemoveBgActivity context = mActivity;

        // A finishing activity gets no request, so no callback later touches its views.
        if(context.isFinishing()){
            AndroidUtils.dismissProgress();
            return null;
        }

        String type;
        // The preference holds a JSON map keyed by the activity's mType. If the JSON fails to
        // parse, or the key is missing (get returns null), the type falls back to "preview".
        String data_remove_type_v1 = PrefUtil.getPrefDataJson(context, AppData.data_remove_type_v1);
        try {
            type = PrefUtil.jsonToMap(data_remove_type_v1).get(context.mType);
        } catch (JSONException e) {
            e.printStackTrace();
            type = "";
        }
        if(TextUtils.isEmpty(type)){
            type = "preview";
        }

        // Both bitmaps are cleared before the request, so a run that fails part way leaves them
        // null rather than holding the images of an earlier choice.
        mAdapter.imgBitmap_removeBg_crop = null;
        PC4Adapter.bgBitmap = null;
        // The filtered photo is sent as JPEG bytes. The response is handled only inside this
        // callback, and doInBackground returns null whatever the outcome.
        IDPhotoUtils.getRemoveBackground(context, type, Commons.bitmapToByteArrayJPG(PC3FilterActivity.filteredBitmap), new IDPhotoUtils.Callback() {
            @Override
            public void callback(Response response) {
                try {
                    // A response that arrives after the activity starts finishing is dropped; the
                    // finally block still closes it.
                    if(context.isFinishing()){
                        return;
                    }
                    // Three branches. The first is code 200 with a body. The second is any other
                    // code. The else branch also catches a 200 response whose body is null, since
                    // it matches neither earlier test.
                    if (response != null && response.code() == 200 && response.body() != null) {
                        InputStream is = null;
                        is = response.body().byteStream();

                        // decodeStream yields null when the bytes are not an image. Throwing here
                        // sends that case to the catch block, which logs it and shows the error
                        // dialog.
                        adapter.imgBitmap_removeBg_crop = BitmapFactory.decodeStream(is);
                        if(adapter.imgBitmap_removeBg_crop == null){
                            NetworkManager network = new NetworkManager();
                            String str_nw_status = network.getNetworkStatus(mActivity).method;

                            String error = "remove_fail (error decodeStream), Network Reachability Status (" + str_nw_status + ")";
                            throw new Exception(error);
                        }

                        int positionTemp;
                        // For VISA types the preference key is shifted by one. Position 2 reads
                        // key "3" for VISA and "2" otherwise.
                        if (IDPhotoUtils.isVISA(context.mType)) {
                            positionTemp = position + 1;
                        } else {
                            positionTemp = position;
                        }
                        String url = PrefUtil.getRemoveBgUrl(mActivity, "" + positionTemp);
                        // The Glide request blocks on get() until the background is loaded; any
                        // load failure throws into the catch block below.
                        PC4Adapter.bgBitmap = Glide.with(mActivity).asBitmap().load(url).submit().get();

                        // The image is put together at the cut-out's own size. The view's layout
                        // width and height are used only to scale the displayed copy at the end.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.LayoutParams params = context.iv_img.getLayoutParams();
                                int width = params.width;
                                int height = params.height;

                                int imgWidth = adapter.imgBitmap_removeBg_crop.getWidth();
                                int imgHeight = adapter.imgBitmap_removeBg_crop.getHeight();
                                // The background is stretched to the cut-out's size so the two
                                // line up at 0,0. If it is missing or cannot be resized, the
                                // runnable stops and nothing is shown or reported.
                                if (PC4Adapter.bgBitmap != null) {
                                    adapter.resizeBgImageBitmap = BitmapUtils.bitmap_resize(PC4Adapter.bgBitmap, imgWidth, imgHeight);
                                    if (adapter.resizeBgImageBitmap == null) {
                                        return;
                                    }
                                } else {
                                    return;
                                }

                                // The background is drawn first and the cut-out on top of it, so
                                // the background shows through the cut-out's transparent pixels;
                                // swapping the order would hide the background.
                                PC4RemoveBgActivity.resultBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
                                adapter.resultCanvas = new Canvas(PC4RemoveBgActivity.resultBitmap);
                                adapter.resizeImgBitmap_RemovedBg = BitmapUtils.bitmap_resize(adapter.imgBitmap_removeBg_crop, imgWidth, imgHeight);

                                if (adapter.resizeImgBitmap_RemovedBg == null) {
                                    return;
                                }

                                adapter.resultCanvas.drawBitmap(adapter.resizeBgImageBitmap, 0, 0, null);
                                adapter.resultCanvas.drawBitmap(adapter.resizeImgBitmap_RemovedBg, 0, 0, null);

                                // 워터마크 중앙에 그리기
                                float scaleRatioWidth = (float) imgWidth / context.mWaterMarkBitmap.getWidth();
                                // The watermark is scaled to the image width, and its height by
                                // the same ratio to keep its shape. A 500x100 watermark on a
                                // 1000-wide image has ratio 2 and becomes 1000x200, with the
                                // height truncated to an int.
                                float scaledHeight = context.mWaterMarkBitmap.getHeight() * scaleRatioWidth;
                                context.waterMarkScaleBitmap = Bitmap.createScaledBitmap(context.mWaterMarkBitmap, imgWidth, (int) scaledHeight, true);
                                // A separate bitmap gets the watermark, so resultBitmap stays
                                // without one.
                                PC4RemoveBgActivity.resultWaterMarkedBitmap = Bitmap.createBitmap(imgWidth, imgHeight,
                                        Bitmap.Config.ARGB_8888);

                                Canvas resultWaterMarkedCanvas = new Canvas(PC4RemoveBgActivity.resultWaterMarkedBitmap);
                                resultWaterMarkedCanvas.drawBitmap(PC4RemoveBgActivity.resultBitmap, 0, 0, null);

                                // 중앙에 워터마크 넣기
                                float left = (PC4RemoveBgActivity.resultBitmap.getWidth() - context.waterMarkScaleBitmap.getWidth()) / 2f;
                                // Because the scaled watermark is exactly as wide as the image,
                                // left is 0 and only the vertical offset matters. An image 1200
                                // high with a watermark 200 high gives top = 500.
                                float top = (PC4RemoveBgActivity.resultBitmap.getHeight() - context.waterMarkScaleBitmap.getHeight()) / 2f;
                                resultWaterMarkedCanvas.drawBitmap(context.waterMarkScaleBitmap, left, top, null);

                                // The displayed copy is a resized version of the watermarked
                                // image; the full-size bitmaps stay in the static fields.
                                mActivity.iv_img.setImageBitmap(BitmapUtils.bitmap_resize(PC4RemoveBgActivity.resultWaterMarkedBitmap, width, height));

                                // Reported only here, once this run has composed resultBitmap.
                                if (PC4RemoveBgActivity.resultBitmap != null) {
                                    // The value stored here is one-based for all types: position 0
                                    // gives "1". The URL key above is one-based only for VISA.
                                    PC4RemoveBgActivity.isBackgroundIndex = "" + (position + 1);

                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("type", context.mType);
                                    map.put("is_background", PC4RemoveBgActivity.isBackgroundIndex);
                                    // The flow index is stored only when the reply has rtncode
                                    // "200". Any other successful reply leaves idPhoto_flow_idx
                                    // unchanged.
                                    IdPhotoFlowPresenter.getIdPhotoFlow(context, map, new IdPhotoFlowPresenter.GetIdphotoFlowListener() {
                                        @Override
                                        public void onSuccess(ResponseIdphotoFlow response) {
                                            if (response != null && !TextUtils.isEmpty(response.rtncode) && response.rtncode.equals("200")) {
                                                PC4RemoveBgActivity.idPhoto_flow_idx = response.data.idphoto_flow_idx;
                                            }
                                        }

                                        @Override
                                        public void onFailure(int code, String ok_body) {
                                            // The dialog shows the server's body text when there
                                            // is some, and the network-disconnect message
                                            // otherwise.
                                            if (context.isFinishing()) {
                                                return;
                                            }
                                            if (!TextUtils.isEmpty(ok_body)) {
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new PopupMarkDialog(context, ok_body, context.getResources().getString(R.string.zx_ok));
                                                    }
                                                });
                                            } else {
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new PopupMarkDialog(context, context.getResources().getString(R.string.zx_send_network_disconnect), context.getResources().getString(R.string.zx_ok));
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }

                                removeBGCallback.removeBG();
                            }
                        });

                        // The check array is rebuilt to the size of the background image list,
                        // with only the chosen position set. This runs on the callback's thread
                        // right after the image-building runnable is posted.
                        adapter.isIvCheckArr = new boolean[mActivity.mResponsePriceMap.data.bg.image.size()];
                        adapter.isIvCheckArr[position] = true;

                        // The progress indicator is dismissed here, even when the image-building
                        // runnable returned early.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.recycler_view_background.smoothScrollToPosition(position);
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                AndroidUtils.dismissProgress();
                            }
                        });
                    } else if (response != null && response.code() != 200) {
                        // The error body is expected to look like
                        // {"errors":[{"title":..,"code":..}]}. A body with code "E1" and title "x"
                        // gives the message "code = E1, msg = x". A body in another format throws
                        // a JSONException into the catch block.
                        String error;
                        ResponseBody errorBody = response.body();

                        if (errorBody != null) {
                            String body = errorBody.string();
                            JSONArray jsonArray = new JSONObject(body).getJSONArray("errors");
                            JSONObject errObj = (JSONObject) jsonArray.get(0);
                            String title = errObj.getString("title");
                            String code = errObj.getString("code");

                            Log.d(TAG, "");
                            error = "code = " + code + ", msg = " + title;
                        } else {
                            // Without a body, the message records the HTTP code and the current
                            // network status instead.
                            NetworkManager network = new NetworkManager();
                            String str_nw_status = network.getNetworkStatus(mActivity).method;
                            error = "- remove_fail (error " + response.code() + "), Network Reachability Status (" + str_nw_status + ")";
                        }

                        // The error message is sent together with the filtered photo.
                        RemoveBgManager.errorSendMsg(context, PC3FilterActivity.filteredBitmap, error);

                        context.runOnUiThread(() -> {
                            if(context.isFinishing()){
                                return;
                            }

                            // For VISA types, pressing OK also closes the activity.
                            new PopupMarkDialog(context,
                                    context.getResources().getString(R.string.app_alert),
                                    context.getResources().getString(R.string.picture_remove_cannot_find_person),
                                    context.getResources().getString(R.string.zx_ok), true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (IDPhotoUtils.isVISA(mActivity.mType)) {
                                        mActivity.finish();
                                    }
                                }
                            });

                            // The selection moves back to item 0. Both the old row and row 0 are
                            // notified with the check payload, so only their check state is
                            // rebound.
                            if (MODE_CLICK == PC4Adapter.MODE_CLICK_INIT) {
                                int checkPos = adapter.getCheckPos();
                                adapter.setCheckPos(0);
                                adapter.notifyItemChanged(checkPos, PC4Adapter.PAYLOAD_CHECK);
                                adapter.notifyItemChanged(0, PC4Adapter.PAYLOAD_CHECK);
                            }

                            AndroidUtils.dismissProgress();
                        });
                    } else {
                        // Reached when the response is null or a 200 response has no body.
                        NetworkManager network = new NetworkManager();
                        String str_nw_status = network.getNetworkStatus(mActivity).method;
                        String error = "remove_fail (response == null), Network Reachability Status (" + str_nw_status + ")";
                        RemoveBgManager.errorSendMsg(context, PC3FilterActivity.filteredBitmap, error);

                        context.runOnUiThread(() -> {
                            new PopupMarkDialog(context,
                                    context.getResources().getString(R.string.app_alert),
                                    context.getResources().getString(R.string.picture_remove_error),
                                    context.getResources().getString(R.string.zx_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (IDPhotoUtils.isVISA(mActivity.mType)) {
                                                mActivity.finish();
                                            }
                                            dialog.dismiss();
                                        }
                                    });

                            if (MODE_CLICK == PC4Adapter.MODE_CLICK_INIT) {
                                int checkPos = adapter.getCheckPos();
                                adapter.setCheckPos(0);
                                adapter.notifyItemChanged(checkPos, PC4Adapter.PAYLOAD_CHECK);
                                adapter.notifyItemChanged(0, PC4Adapter.PAYLOAD_CHECK);
                            }

                            AndroidUtils.dismissProgress();
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = e.getMessage();

                    RemoveBgManager.errorSendMsg(mActivity, PC3FilterActivity.filteredBitmap, error);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    context.runOnUiThread(() -> {
                        new PopupMarkDialog(context,
                                context.getResources().getString(R.string.app_alert),
                                context.getResources().getString(R.string.picture_remove_error),
                                context.getResources().getString(R.string.zx_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (IDPhotoUtils.isVISA(mActivity.mType)) {
                                            mActivity.finish();
                                        }
                                    }
                                });

                        if (MODE_CLICK == PC4Adapter.MODE_CLICK_INIT) {
                            int checkPos = adapter.getCheckPos();
                            adapter.setCheckPos(0);
                            adapter.notifyItemChanged(checkPos, PC4Adapter.PAYLOAD_CHECK);
                            adapter.notifyItemChanged(0, PC4Adapter.PAYLOAD_CHECK);
                        }

                        AndroidUtils.dismissProgress();
                    });
                } finally {
                    // The response is closed on every path, including the early return when the
                    // activity is finishing.
                    if(response != null) {
                        response.close();
                    }
                }
            }
        });
        // Always null; the image is delivered through the callback and shared fields.
        return null;
    }

    /**
     * Adds nothing to the superclass, because the work ends in the request callback rather than
     * here.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
    }
}
