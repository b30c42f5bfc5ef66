/*
 * Replaces the photo's background: the filtered photo goes as JPEG to a background-removal
 * service, and the returned transparent cutout is layered on the UI thread over a stored
 * background picked by the adapter position, then watermarked and shown scaled. Results are left
 * in static fields of the activity and adapter (resultBitmap, resultWaterMarkedBitmap,
 * bgImageBitmap, isBackgroundIndex, idPhoto_flow_idx) and in adapter instance fields, not in the
 * AsyncTask result, which is always null. onPreExecute shows progress and sets the adapter's busy
 * flag, and the response callback's last runnable clears both, but only when that callback runs
 * and the activity is not finishing. Failures show a dialog; non-200 responses and exceptions also
 * post the photo and an error text to a report URL read from preferences.
 */
package com.fenrorex.idphoto.asynctask;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC4RemoveBgActivity;
import com.fenrorex.idphoto.camera_preview.adapter.PC4RecyclerViewBackgroundAdapter;
import com.fenrorex.idphoto.camera_preview.presenter.IdPhotoFlowPresenter;
import com.fenrorex.idphoto.camera_preview.response.ResponseIdphotoFlow;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Each instance handles one background choice; position is the zero-based index into the adapter's
 * background list and is shifted by one wherever it becomes a storage key or a reported index.
 */
public class PC_4AsyncTaskRemoveBg extends AsyncTask<Void, Void, Bitmap> {

    private String TAG = PC_4AsyncTaskRemoveBg.class.getSimpleName();
    private PC4RemoveBgActivity mActivity;
    private PC4RecyclerViewBackgroundAdapter mAdapter;
    /**
     * Zero-based background index, used unchanged for the check array and the scroll target.
     */
    private final int position;
    /**
     * Invoked only after a full composition succeeds, never on an error path.
     */
    private final RemoveBGCallback removeBGCallback;

    public PC_4AsyncTaskRemoveBg(PC4RemoveBgActivity mActivity, PC4RecyclerViewBackgroundAdapter mAdapter
            , int position, final RemoveBGCallback removeBGCallback) {
        this.mActivity = mActivity;
        this.mAdapter = mAdapter;
        this.position = position;
        this.removeBGCallback = removeBGCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AndroidUtils.showProgress(mActivity);
        // Marks a removal as in flight for the adapter; the final runnable in the callback sets it
        // back to false.
        mAdapter.isProgressedBackgroundRemove = true;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        PC4RecyclerViewBackgroundAdapter adapter = mAdapter;
        final PC4RemoveBgActivity activity = mActivity;
        // A finishing activity skips the request, so the callback that would dismiss the progress
        // and reset the busy flag never runs on this path.
        if (activity.isFinishing()) return null;
        String removeType = "";
        // The preference holds a JSON object keyed by photo type; a parse failure or an absent key
        // leaves removeType empty or null, and TextUtils.isEmpty treats both as empty, so the type
        // falls back to "preview".
        String removeBgCode = PrefUtil.getPrefDataJson(activity, AppData.data_remove_type_v1);
        try {
            removeType = PrefUtil.jsonToMap(removeBgCode).get(activity.mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(removeType)){ removeType = "preview"; }
        // The outcome reaches only this callback, and the task's own return value carries nothing
        // from it.
        IDPhotoUtils.getRemoveBackground(activity, removeType
                , Commons.bitmapToByteArrayJPG(PC3FilterActivity.filteredBitmap), new IDPhotoUtils.Callback() {
            @Override
            public void callback(Response response) {
                try {
                    if (!activity.isFinishing()) {
                        // A 200 with a null body falls to the generic error dialog below, yet is
                        // not reported, because reporting requires a code other than 200.
                        if (response != null && response.code() == 200 && response.body() != null) {
                            // 배경 지운 후 이미지 : 투명 배경(png)
                            // This is stored before the UI runnable is posted, because the
                            // runnable reads it from the adapter.
                            adapter.imgBitmap_removeBg_crop = BitmapFactory.decodeStream(response.body().byteStream());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The layout size of the image view is only the final display
                                    // size; the composition itself is built at the cutout's pixel
                                    // size.
                                    ViewGroup.LayoutParams layoutParams_img = activity.iv_img.getLayoutParams();
                                    // 배경 지운 후 이미지를 띄울 사이즈
                                    final int resultWidth = layoutParams_img.width;
                                    final int resultHeight = layoutParams_img.height;
                                    // 배경 지운 후 이미지를 Bitmap으로 만들 사이즈
                                    final int bgWidth = adapter.imgBitmap_removeBg_crop.getWidth();
                                    final int bgHeight = adapter.imgBitmap_removeBg_crop.getHeight();

                                    adapter.isBackgroundChanged = true;
                                    // The stored background key uses position + 1, so position 2
                                    // loads the entry ending in "3"; a missing entry returns
                                    // before composing, which skips removeBG while the check array
                                    // and the final runnable still take effect.
                                    PC4RecyclerViewBackgroundAdapter.bgImageBitmap = Commons.byteArrayToBitmapWithOption(Commons.loadImageInternalStorage(activity, AppData.DATA_BITMAP_REMOVE_BG + (position+1)));
                                    if (PC4RecyclerViewBackgroundAdapter.bgImageBitmap == null) { return; }

                                    // Stretching the background to the cutout's size lets both
                                    // layers align at the origin.
                                    adapter.resizeBgImageBitmap = BitmapUtils.bitmap_resize(PC4RecyclerViewBackgroundAdapter.bgImageBitmap, bgWidth, bgHeight);
                                    if (adapter.resizeBgImageBitmap == null) { return; }
                                    PC4RemoveBgActivity.resultBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
                                    adapter.resultCanvas = new Canvas(PC4RemoveBgActivity.resultBitmap);

                                    adapter.resizeImgBitmap_RemovedBg = BitmapUtils.bitmap_resize(adapter.imgBitmap_removeBg_crop, bgWidth, bgHeight);
                                    if (adapter.resizeImgBitmap_RemovedBg == null) { return; }


                                    // Background first, cutout second, so the cutout's transparent
                                    // pixels show the background through.
                                    adapter.resultCanvas.drawBitmap(adapter.resizeBgImageBitmap, 0, 0, null);
                                    adapter.resultCanvas.drawBitmap(adapter.resizeImgBitmap_RemovedBg, 0, 0, null);

                                    // The watermark is scaled to the full composition width while
                                    // keeping its aspect ratio: with bgWidth 600 and a 300x100
                                    // watermark, scaleW is 2.0 and the scaled height 200.
                                    float scaleW = (float)bgWidth / activity.mWaterMarkBitmap.getWidth();
                                    float scaledHeight = scaleW * activity.mWaterMarkBitmap.getHeight();
                                    activity.waterMarkScaleBitmap = Bitmap.createScaledBitmap(activity.mWaterMarkBitmap, bgWidth, (int)scaledHeight, false);

                                    PC4RemoveBgActivity.resultWaterMarkedBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
                                    Canvas merge_canvas = new Canvas(PC4RemoveBgActivity.resultWaterMarkedBitmap);
                                    merge_canvas.drawBitmap(PC4RemoveBgActivity.resultBitmap, 0, 0, null);
                                    // Because the scaled watermark is exactly bgWidth wide, x is
                                    // always 0; y centres it vertically, so with bgHeight 800 and
                                    // a 200-high watermark y is 300.
                                    float x = (PC4RemoveBgActivity.resultBitmap.getWidth() - activity.waterMarkScaleBitmap.getWidth()) / 2f;
                                    float y = (PC4RemoveBgActivity.resultBitmap.getHeight() - activity.waterMarkScaleBitmap.getHeight()) / 2f;
                                    merge_canvas.drawBitmap(activity.waterMarkScaleBitmap, x, y, null);

                                    // Only the displayed copy is shrunk to the view size;
                                    // resultWaterMarkedBitmap keeps the cutout's full resolution.
                                    adapter.iv_img.setImageBitmap(BitmapUtils.bitmap_resize(PC4RemoveBgActivity.resultWaterMarkedBitmap, resultWidth, resultHeight));

                                    // Reported only here, once this run has composed resultBitmap.
                                    if (PC4RemoveBgActivity.resultBitmap != null) {
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("type", activity.mType);  // 증명사진의 종류
                                        // The one-based index is kept in a static field as well as
                                        // sent as is_background, so position 0 is reported as "1".
                                        PC4RemoveBgActivity.isBackgroundIndex = (position+1) + "";              // 배경색 index 값
                                        map.put("is_background", PC4RemoveBgActivity.isBackgroundIndex);
                                        IdPhotoFlowPresenter.getIdPhotoFlow(activity, map, new IdPhotoFlowPresenter.GetIdphotoFlowListener() {
                                            @Override
                                            public void onSuccess(ResponseIdphotoFlow responseIdphotoFlow) {
                                                // idphoto_flow_idx changes only on rtncode "200";
                                                // any other outcome leaves the earlier value in
                                                // place.
                                                if (responseIdphotoFlow != null && !TextUtils.isEmpty(responseIdphotoFlow.rtncode) && responseIdphotoFlow.rtncode.equals("200")) {
                                                    PC4RemoveBgActivity.idPhoto_flow_idx = responseIdphotoFlow.data.idphoto_flow_idx;
                                                }
                                            }
                                            @Override
                                            public void onFailure(int rtncode, String message) {
                                                // The server's message is shown when present; an
                                                // empty one is replaced by the network-disconnect
                                                // text.
                                                if (!activity.isFinishing()) {
                                                    if (!TextUtils.isEmpty(message)) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                new PopupMarkDialog(activity,  message, activity.getResources().getString(R.string.popup_confirm));
                                                            }
                                                        });
                                                    } else {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                new PopupMarkDialog(activity, activity.getResources().getString(R.string.zx_send_network_disconnect), activity.getResources().getString(R.string.popup_confirm));
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    // Reached only when every resize and load above returned
                                    // non-null.
                                    removeBGCallback.removeBG();
                                }
                            });
                            // A fresh array is built each time, sized from the price map's
                            // background image list, so only the chosen position stays checked; a
                            // position at or beyond that size throws and is handled by the catch
                            // below.
                            adapter.isIvCheckArr = new boolean[adapter.mPriceMap.data.bg.image.size() ];
                            // 이미지 클릭시 체크표시
                            adapter.isIvCheckArr[position] = true;
                        } else if (response != null && response.code() == 400) {
                            activity.runOnUiThread(() -> {
                                if(!activity.isFinishing()) {
                                    new PopupMarkDialog(
                                            activity,
                                            activity.getResources().getString(R.string.app_alert),
                                            activity.getResources().getString(R.string.picture_remove_cannot_find_person),
                                            activity.getResources().getString(R.string.popup_confirm),
                                            true,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                                }
                            });
                        } else {
                            // Any other code, or a null response, shows the generic removal error.
                            activity.runOnUiThread(() -> {
                                new PopupMarkDialog(
                                        activity,
                                        activity.getResources().getString(R.string.app_alert),
                                        activity.getResources().getString(R.string.picture_remove_error),
                                        activity.getResources().getString(R.string.popup_confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                );
                            });
                        }

                        // 에러 서버로 전송
                        if (response != null && response.code() != 200) {
                            String message = "code = " + response.code() + ", msg = " + response.message();
                            RequestBody requestBody = RequestBody.create(MultipartBody.FORM, Commons.bitmapToByteArrayJPG(PC3FilterActivity.filteredBitmap));
                            sendMsg_toServer(activity, requestBody, message);
                        }
                    } else {
                        // Returning inside try still runs the finally close, but skips the
                        // trailing runnable that dismisses progress.
                        return;
                    }
                } catch (Exception e) {
                    // Exceptions from anywhere in the handling above are reported with the fixed
                    // text "remove_fail", recorded in Crashlytics and answered with the generic
                    // error dialog.
                    RequestBody requestBody = RequestBody.create(MultipartBody.FORM, Commons.bitmapToByteArrayJPG(PC3FilterActivity.filteredBitmap));
                    sendMsg_toServer(activity, requestBody, "remove_fail");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    activity.runOnUiThread(() -> {
                        new PopupMarkDialog(
                                activity,
                                activity.getResources().getString(R.string.app_alert),
                                activity.getResources().getString(R.string.picture_remove_error),
                                activity.getResources().getString(R.string.popup_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    });
                    e.printStackTrace();
                } finally {
                    // On success, decodeStream has already consumed the body before it is closed
                    // here.
                    if (response != null) { response.close(); }
                }

                // Runs after every non-finishing outcome, success or failure, so the progress is
                // dismissed, the busy flag reset and the list redrawn with the new check marks.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.recycler_view_background.smoothScrollToPosition(position);
                        AndroidUtils.dismissProgress();
                        mAdapter.isProgressedBackgroundRemove = false;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        // Always null: results travel through shared fields and the callback, not through
        // onPostExecute.
        return null;
    }

    /**
     * Adds nothing beyond the superclass; the UI updates happen in the callback's runnables.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
    }

    /**
     * Notified after the watermarked result has been composed and shown.
     */
    public interface RemoveBGCallback{
        void removeBG();
    }

    /**
     * Posts a multipart error report with a new OkHttpClient each call; execute() is synchronous,
     * so it blocks whichever thread invokes it until the server answers or the call fails.
     */
    private void sendMsg_toServer(PC4RemoveBgActivity activity, RequestBody requestBody, String message) {
        OkHttpClient client = new OkHttpClient();
        // The report URL comes from preferences, defaulting to an empty string.
        String url = PrefUtil.getPrefData(activity, AppData.data_errorreport_url, "");

        // The photo part is named after the current time in milliseconds, and the remaining fields
        // carry app, device and member details alongside the error text.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", System.currentTimeMillis() + ".jpg", requestBody)
                .addFormDataPart("appkind", "2")
                .addFormDataPart("appversion", activity.getVersionCode(activity) + "")
                .addFormDataPart("device", AndroidUtils.getDeviceName())
                .addFormDataPart("device_keychain", activity.getDeviceId_2())
                .addFormDataPart("error_msg", message)
                .addFormDataPart("member_id", PrefUtil.getPrefData(activity, "DATA_CHECK_MEMBER_ID", ""))
                .addFormDataPart("type", "1")
                .addFormDataPart("device_version", Build.VERSION.SDK_INT + "");
        MultipartBody requestBodyFile = builder.build();

        // Built outside the try, so a malformed URL raises here rather than in the logged catch
        // below.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBodyFile)
                .build();
        // The response is not read, only closed. Only whether the call threw is observed.
        try (okhttp3.Response response = client.newCall(request).execute()) {
            Log.d(TAG, "response");
        } catch (Exception e) {
            Log.e(TAG, "");
        }
    }
}
