package com.fenrorex.idphoto.basket.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.utils.PrefUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the watermark image at the stored watermark_imgurl. The callback runs on the UI
 * thread with the bitmap, or with null when the download or decoding fails.
 */
public class GetWaterMarkBitmap extends AsyncTask<Void, Void, Bitmap> {

    private final Activity mActivity;
    private final Callback mCallback;

    public GetWaterMarkBitmap(Activity activity, Callback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        String url = PrefUtil.getPrefData(mActivity, AppData.data_watermark_imgurl, "");
        try {
            InputStream inputStream = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        mCallback.waterMark(bitmap);
    }

    public interface Callback {
        void waterMark(Bitmap waterMark);
    }
}
