/*
 * Lists the background choices from the price map, each row showing a Glide thumbnail and a title.
 * Tapping a row while isProgressedBackgroundRemove is false and the network is up leads to
 * removeBg. The passport type "3" first asks for confirmation on rows other than the first.
 * removeBg either hands off to PC_4AsyncTaskRemoveBg when no cut-out bitmap exists yet, or
 * composites the stored background under the cut-out. In that second case it fills
 * PC4RemoveBgActivity's static resultBitmap and resultWaterMarkedBitmap, shows the watermarked
 * copy in iv_img and moves the check mark to the chosen row.
 */
package com.fenrorex.idphoto.camera_preview.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.asynctask.PC_4AsyncTaskRemoveBg;
import com.fenrorex.idphoto.camera_preview.activity.PC4RemoveBgActivity;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.root.ZXNetworkManagingApplication;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.PopupUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;

import java.util.HashMap;

public class PC4RecyclerViewBackgroundAdapter extends RecyclerView.Adapter<PC4RecyclerViewBackgroundAdapter.ViewHolder> {
    private static final String TAG = PC4RemoveBgActivity.class.getSimpleName();
    private final PC4RemoveBgActivity mActivity;
    public ResponsePriceMap mPriceMap;
    public ImageView iv_img;

    /**
     * One flag per background; after removeBg only the applied position is true, and
     * onBindViewHolder reads it to draw the check mark.
     */
    public boolean[] isIvCheckArr;
    public boolean isProgressedBackgroundRemove = false;
    /**
     * Static, so every adapter instance shares the last decoded background bitmap.
     */
    public static Bitmap bgImageBitmap;
    public Bitmap resizeBgImageBitmap;
    /**
     * Subject cut-out with its background removed; while it is null, removeBg delegates to the
     * async task instead of compositing.
     */
    public Bitmap imgBitmap_removeBg_crop;
    public boolean isBackgroundChanged = false;

    Bitmap[] bitmaps;

    public Bitmap resizeImgBitmap_RemovedBg;
    public Canvas resultCanvas;

    public PC4RecyclerViewBackgroundAdapter(PC4RemoveBgActivity pc4RemoveBgActivity, ResponsePriceMap mPriceMap, ImageView iv_img) {
        this.mActivity = pc4RemoveBgActivity;
        this.mPriceMap = mPriceMap;
        this.iv_img = iv_img;
        // Rows index into these arrays by position, so getImageMap().size() (the item count) must
        // not exceed data.bg.image.size().
        this.isIvCheckArr = new boolean[mPriceMap.data.bg.image.size()];
        this.bitmaps = new Bitmap[mPriceMap.data.bg.image.size()];
    }


    @NonNull
    @Override
    public PC4RecyclerViewBackgroundAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.remove_background_view, parent, false);

        return new PC4RecyclerViewBackgroundAdapter.ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(@NonNull PC4RecyclerViewBackgroundAdapter.ViewHolder holder, final int position) {
        if (mActivity == null)
            return;

        HashMap<String, String> imageMap = mPriceMap.getImageMap();
        // Both maps use 1-based string keys, so row 0 reads key "1" and row 4 reads key "5".
        String image = imageMap.get((position + 1) + "");
        holder.tv_background_name.setText(mPriceMap.getTitleMap().get((position + 1) + ""));

        // Loaded into the view itself, so Glide cancels the request an earlier bind of this
        // recycled row left running.
        Glide.with(mActivity)
                .asBitmap()
                .load(image)
                .into(holder.iv_background);


        // Only checked rows get the check mark and primary text colour; INVISIBLE keeps the mark's
        // space so row layout does not shift.
        if (isIvCheckArr[position]) {
            holder.iv_check.setVisibility(View.VISIBLE);
            holder.tv_background_name.setTextColor(mActivity.getResources().getColor(R.color.app_primary));
        } else {
            holder.iv_check.setVisibility(View.INVISIBLE);
            holder.tv_background_name.setTextColor(mActivity.getResources().getColor(R.color.app_text_color));
        }
    }

    @Override
    public int getItemCount() {
        return mPriceMap.getImageMap().size();
    }


    public void onItemClick(final int position) {
        // 배경제거 진행되지 않은경우 && 인터넷에 연결되지 않은경우
        if(isProgressedBackgroundRemove == false) {
            if(ZXNetworkManagingApplication.isConnected() == false) {
                // 네트워크 오류
                mActivity.runOnUiThread(() -> {
                    new PopupMarkDialog(mActivity, mActivity.getResources().getString(R.string.app_alert)
                            , mActivity.getResources().getString(R.string.text_network_error)
                            , mActivity.getResources().getString(R.string.popup_confirm)
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                });
                // Stops here so no removal is attempted offline; the error dialog is the only
                // effect.
                return;
            }
            // For type "3", rows other than 0 run removeBg only after the user answers yes. "No"
            // leaves everything unchanged, and row 0 or any other type applies at once.
            if (mActivity.mType.equals("3") && position != 0) {
                String msg = mActivity.getResources().getString(R.string.passport_msg);
                String yes = mActivity.getResources().getString(R.string.popup_yes);
                String no = mActivity.getResources().getString(R.string.popup_no);
                PopupUtil.showBasicPopup(mActivity, msg, yes, no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeBg(position);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            } else  {
                removeBg(position);
            }
        }

    }

    public void removeBg(int position) {
        // With no cut-out yet, the async task gets this adapter and the position; the completion
        // callback passed here does nothing.
        if (imgBitmap_removeBg_crop == null) {
            new PC_4AsyncTaskRemoveBg(mActivity, this, position, () -> {
            }).execute();
        } else {
            ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();

            // These are the layout-param values, not the measured size, and they are used only as
            // the size of the final displayed bitmap.
            int viewWidth = layoutParams.width;
            int viewHeight = layoutParams.height;

            int imgBitmapCropWidth = imgBitmap_removeBg_crop.getWidth();
            int imgBitmapCropHeight = imgBitmap_removeBg_crop.getHeight();
            // The stored background file name is the prefix plus the 1-based index, so position 2
            // loads DATA_BITMAP_REMOVE_BG + "3".
            String path = AppData.DATA_BITMAP_REMOVE_BG + (position + 1);
            bgImageBitmap = Commons.byteArrayToBitmapWithOption(Commons.loadImageInternalStorage(mActivity, path));
            // If the stored background cannot be decoded, the method returns with the view,
            // results and selection untouched, and dismissProgress is not called.
            if(bgImageBitmap == null) {
                return;
            }
            // The background is scaled to the cut-out's exact size so both can be drawn at 0,0 and
            // line up pixel for pixel.
            resizeBgImageBitmap = BitmapUtils.bitmap_resize(bgImageBitmap, imgBitmapCropWidth, imgBitmapCropHeight);

            PC4RemoveBgActivity.resultBitmap = Bitmap.createBitmap(imgBitmapCropWidth, imgBitmapCropHeight, Bitmap.Config.ARGB_8888);
            PC4RemoveBgActivity.resultWaterMarkedBitmap = Bitmap.createBitmap(imgBitmapCropWidth, imgBitmapCropHeight, Bitmap.Config.ARGB_8888);
            // Draw order matters: background first, then the cut-out, so the cut-out's transparent
            // pixels show the new background.
            resultCanvas = new Canvas(PC4RemoveBgActivity.resultBitmap);
//배경 사진을 결과에 덧그림 , 0,0 기준
            resultCanvas.drawBitmap(resizeBgImageBitmap, 0, 0, null);
//기존 배경제거한 사진을 결과에 의 덧그림 , 0,0 기준
            resultCanvas.drawBitmap(imgBitmap_removeBg_crop, 0, 0, null);


            // Builds a separate watermarked copy, leaving resultBitmap itself without the
            // watermark.
            PC4RemoveBgActivity.resultWaterMarkedBitmap = Bitmap.createBitmap(imgBitmapCropWidth, imgBitmapCropHeight, Bitmap.Config.ARGB_8888);
            Canvas waterMarkedCanvas = new Canvas(PC4RemoveBgActivity.resultWaterMarkedBitmap);
            waterMarkedCanvas.drawBitmap(PC4RemoveBgActivity.resultBitmap, 0, 0, null);
//결과 중앙에 워터마크 그려줌

            float left = (PC4RemoveBgActivity.resultBitmap.getWidth() - mActivity.waterMarkScaleBitmap.getWidth()) / 2F;
            float top = (PC4RemoveBgActivity.resultBitmap.getHeight() - mActivity.waterMarkScaleBitmap.getHeight()) / 2F;

            waterMarkedCanvas.drawBitmap(mActivity.waterMarkScaleBitmap, left, top, null);

            iv_img.setImageBitmap(BitmapUtils.bitmap_resize(PC4RemoveBgActivity.resultWaterMarkedBitmap, viewWidth, viewHeight));

            // A fresh array clears every earlier check, so exactly one row ends up selected.
            isIvCheckArr = new boolean[mPriceMap.data.bg.image.size()];
            isIvCheckArr[position] = true;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.recycler_view_background.smoothScrollToPosition(position);
                }
            });
            // Rebinds every row so the old check mark disappears and the new one shows.
            notifyDataSetChanged();
            AndroidUtils.dismissProgress();
        }

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_background_name;


        private final ImageView iv_check;
        private final ImageView iv_background;

        public ViewHolder(View view) {
            super(view);
            iv_check = view.findViewById(R.id.iv_check);
            iv_background = view.findViewById(R.id.iv_background);
            tv_background_name = view.findViewById(R.id.tv_background_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than bind time, so it stays correct
                    // after the list changes.
                    final int position = getAdapterPosition();
                    onItemClick(position);
                }
            });
        }
    }

}
