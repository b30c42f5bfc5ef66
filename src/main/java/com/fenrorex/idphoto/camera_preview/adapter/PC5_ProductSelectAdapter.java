/*
 * A RecyclerView adapter that shows three fixed product rows for an ID photo order and keeps one
 * of them checked. The constructor picks the starting row from the activity's saved order type and
 * mode. A click moves the check and notifies only the affected rows with a payload, so only their
 * checkboxes rebind. Each row takes its prices and texts from the IdPhoto price entry and its
 * image from bitmaps held by the activity. Row 1 builds a watermarked preview on a background
 * task, and row 2 scales a shared bitmap once after layout; the activity reads the final choice
 * through getCheckedPosition.
 */
package com.fenrorex.idphoto.camera_preview.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.asynctask.GetWaterMarkBitmap;
import com.fenrorex.idphoto.camera_preview.activity.PC5ProductSelectActivity;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.FormatterUtil;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.autosize.AutoSizeUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;

import java.util.Arrays;
import java.util.List;

public class PC5_ProductSelectAdapter extends RecyclerView.Adapter<PC5_ProductSelectAdapter.MyViewHolder>{

    private String TAG = PC5_ProductSelectAdapter.class.getSimpleName();
    private final PC5ProductSelectActivity mActivity;
    /**
     * One flag per row, sized to match the three rows from getItemCount. The click handler leaves
     * exactly one flag true, but the constructor can leave all of them false.
     */
    public boolean[] checkedArr;
    /**
     * Payload passed to notifyItemChanged so that the partial bind refreshes only the checkbox.
     */
    private String PAYLOAD_CHECK = "PAYLOAD_CHECK";
    /**
     * Used only as the bottom margin of the last row (position 2).
     */
    private final int parentBottomHeight;
    private final ResponsePriceMap.IdPhoto mIdPhoto;

    public PC5_ProductSelectAdapter(PC5ProductSelectActivity activity, int parentBottomHeight, ResponsePriceMap.IdPhoto mIdPhoto) {
        this.mIdPhoto = mIdPhoto;
        this.mActivity = activity;
        this.parentBottomHeight = parentBottomHeight;
        checkedArr = new boolean[3];

        // With no saved order type, or a mode other than 1 or 2, row 0 is preselected and the next
        // button enabled. Otherwise the saved type picks the row and the button is left as it is;
        // for example mode 2 with type "1" checks row 1. A type other than "0", "1" or "2" leaves
        // no row checked.
        if(mActivity.mIdPhoto_order_type == null || (mActivity.mode != 2 && mActivity.mode != 1)){
            checkedArr[0] = true;
            mActivity.btn_next.setEnabled(true);
        }else{
            if(mActivity.mIdPhoto_order_type.equals("0")) {
                checkedArr[0] = true;
            }else if(mActivity.mIdPhoto_order_type.equals("1")){
                checkedArr[1] = true;
            }else if(mActivity.mIdPhoto_order_type.equals("2")){
                checkedArr[2] = true;
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_select_item_recycler, parent, false);
        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position, List<Object> payloads) {
        // Every payload is cast to String. If PAYLOAD_CHECK appears anywhere in the list, only the
        // checkbox is updated and the method returns; an empty list falls through to the full
        // bind.
        final int pos = holder.getAdapterPosition();
        for(int i=0;i<payloads.size();i++) {
            if(((String) payloads.get(i)).equals(PAYLOAD_CHECK)){
                onPayloadCheck(holder, pos);
                return;
            }
        }
        onBindViewHolder(holder, pos);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // pos is captured here and used by the click listener and both image callbacks. The
        // listener is replaced on each full bind.
        final int pos = holder.getAdapterPosition();
        onPayloadCheck(holder, pos);
        final String type = mActivity.mType;
        holder.rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When mType is "8", rows 1 and 2 cannot be chosen: a toast is shown and the check
                // stays where it was. The switch below also dims those rows.
                if ((pos == 1 || pos == 2) && !TextUtils.isEmpty(type) && type.equals("8")) {
                    ToastUtils.showToastCenter(mActivity, R.string.only_photo);
                }else {
                    // If nothing was checked, prevCheckedPos stays 0 and row 0 is simply refreshed.
                    int prevCheckedPos = 0;
                    // Finds the row that is currently checked; at most one flag is true after any
                    // click.
                    for(int i=0;i<checkedArr.length;i++) {
                        if(checkedArr[i]) prevCheckedPos = i;
                    }
                    // Clearing every flag and then setting one keeps exactly one row checked.
                    Arrays.fill(checkedArr, false);
                    checkedArr[pos] = true;
                    // Both rows are refreshed with the payload so only their checkboxes change.
                    // The second call is skipped when the same row is clicked again, which would
                    // otherwise refresh it twice.
                    notifyItemChanged(prevCheckedPos, PAYLOAD_CHECK);
                    if (prevCheckedPos != pos) notifyItemChanged(pos, PAYLOAD_CHECK);
                    mActivity.recycler_view_info.smoothScrollToPosition(pos);
                    // The constructor's second branch never enables the button, so it is enabled
                    // here once a row has been chosen.
                    mActivity.btn_next.setEnabled(true);
                }
            }
        });

        switch (pos) {
            case 0: {
                // Restores full opacity, because a holder recycled from row 1 or 2 may still carry
                // the 0.3 alpha.
                holder.rl_parent.setAlpha(1f);

                // Row 0 shows price_retouch with comma formatting. When the frame bitmap is null,
                // the image is left unchanged.
                String price = FormatterUtil.CommaSetting(mIdPhoto.price_retouch);
                holder.tv_cut.setText(mActivity.getResources().getString(R.string.pic) + " " + mIdPhoto.cut_str);
                holder.tv_price.setText(price);

                if(mActivity.mFrameImgBitmap != null){
                    holder.iv_img.setImageBitmap(BitmapUtils.addShadow(mActivity, mActivity.mFrameImgBitmap));
                }

                holder.tv_alert.setVisibility(View.GONE);
                // Only the last row keeps a bottom margin; a holder recycled from it is reset.
                ((RecyclerView.LayoutParams) holder.rl_parent.getLayoutParams()).bottomMargin = 0;

                break;
            }
            case 1: {

                if(!TextUtils.isEmpty(type) && type.equals("8")) holder.rl_parent.setAlpha(0.3f);
                // Row 0 hides the alert, so a holder recycled from it shows it again.
                holder.tv_alert.setVisibility(View.VISIBLE);
                ((RecyclerView.LayoutParams) holder.rl_parent.getLayoutParams()).bottomMargin = 0;

                // A background index of "0" takes priority over the type. Rows 1 and 2 swap
                // basket_text_3_1 and basket_text_3_2 for the same type groups. A type outside
                // these groups leaves the previous alert text in place.
                if (mActivity.mIsBackgroundIndex.equals("0")) {
                    holder.tv_alert.setText(mIdPhoto.basket_text_3);
                } else if (type.equals("1")
                        || type.equals("2")
                        || type.equals("3")
                        || IDPhotoUtils.isVISA(type)) {
                    holder.tv_alert.setText(mIdPhoto.basket_text_3_1);
                } else if (type.equals("4")
                        || type.equals("5")) {
                    holder.tv_alert.setText(mIdPhoto.basket_text_3_2);
                }

                String price = FormatterUtil.CommaSetting(mIdPhoto.image_price);
                holder.tv_price.setText(price);
                // Builds basket_text_1, a space, the count 1, then the "cut" string.
                holder.tv_cut.setText(mIdPhoto.basket_text_1 + " " + 1 + mActivity.getString(R.string.cut));
                if (mActivity.mImgBitmap_removeBg != null) {
                    GetWaterMarkBitmap waterMarkBitmap = new GetWaterMarkBitmap(mActivity, new GetWaterMarkBitmap.Callback() {
                        @Override
                        public void waterMark(Bitmap b) {
                            // Checked again because the bitmap may have been cleared, or the holder
                            // rebound to another row, while the task ran.
                            if(mActivity.mImgBitmap_removeBg != null && holder.getAdapterPosition() == pos) {
                                // logo 비율 resize
                                float scale = (float) mActivity.mImgBitmap_removeBg.getWidth() / (float) b.getWidth();
                                // Scales the logo to the photo's width while keeping its aspect
                                // ratio. For example, a 600-wide photo and a 300x100 logo give a
                                // scale of 2 and a new height of 200.
                                int newHeight = (int) (b.getHeight() * scale);
                                Bitmap logoImgScale = BitmapUtils.bitmap_resize(b, mActivity.mImgBitmap_removeBg.getWidth(), newHeight);

                                // bg_removed + water_mark
                                Bitmap mWaterMarkBitmap = Bitmap.createBitmap(mActivity.mImgBitmap_removeBg.getWidth(), mActivity.mImgBitmap_removeBg.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(mWaterMarkBitmap);
                                canvas.drawBitmap(mActivity.mImgBitmap_removeBg, 0f, 0f, null);
                                canvas.drawBitmap(logoImgScale, 0f, Math.abs(mActivity.mImgBitmap_removeBg.getHeight() - logoImgScale.getHeight()) / 2, null);

                                holder.iv_img.setImageBitmap(BitmapUtils.addShadow(mActivity, mWaterMarkBitmap));
                            }
                        }
                    });
                    // Starts the task; the image is set only inside the callback.
                    waterMarkBitmap.execute();
                }

                break;
            }
            case 2: {

                if(!TextUtils.isEmpty(type) && type.equals("8")) holder.rl_parent.setAlpha(0.3f);
                holder.tv_alert.setVisibility(View.VISIBLE);

                if (mActivity.mIsBackgroundIndex.equals("0")) {
                    holder.tv_alert.setText(mIdPhoto.basket_text_3);
                } else if (type.equals("1")
                        || type.equals("2")
                        || type.equals("3")
                        || IDPhotoUtils.isVISA(type)) {
                    holder.tv_alert.setText(mIdPhoto.basket_text_3_2);
                } else if (type.equals("4")
                        || type.equals("5")) {
                    holder.tv_alert.setText(mIdPhoto.basket_text_3_1);
                }

                String price = FormatterUtil.CommaSetting(mIdPhoto.package_price);
                holder.tv_price.setText(price);
                holder.tv_cut.setText(mActivity.getString(R.string.pic) + " + " + mIdPhoto.basket_text_1);

                if(mActivity.mFrameImg_ImgBitmap != null){
                    // Posting defers the work until iv_img has been laid out and its size is
                    // known. A zero width or height returns and leaves the image unset.
                    holder.iv_img.post(new Runnable() {
                        @Override
                        public void run() {
                            float imgViewH = holder.iv_img.getHeight();
                            float imgViewW =  holder.iv_img.getWidth();
                            if(imgViewW == 0f || imgViewH == 0f) return;
                            float img_h = mActivity.mFrameImg_ImgBitmap.getHeight();
                            float img_w = mActivity.mFrameImg_ImgBitmap.getWidth();

                            // Fits the bitmap inside the view while keeping its ratio. A 400x300
                            // view (ratio 1.33) and a 600x900 bitmap (ratio 0.667) make the view
                            // relatively wider, so the width becomes 300*0.667=200, giving
                            // 200x300.
                            float img_ratio = img_w / img_h;
                            if ((imgViewW / imgViewH) > img_ratio) {
                                imgViewW  =imgViewH * img_ratio;
                            } else {
                                imgViewH = imgViewW / img_ratio;
                            }

                            // Scaled bitmap
                            if(mActivity.mFrameImg_ImgBitmap_scaled == null){
                                mActivity.mFrameImg_ImgBitmap_scaled = Bitmap.createScaledBitmap(mActivity.mFrameImg_ImgBitmap, (int)imgViewW, (int)imgViewH, true);
                            }

                            holder.iv_img.setImageBitmap(mActivity.mFrameImg_ImgBitmap_scaled);
                        }
                    });
                }

                // Rows 0 and 1 set this margin to 0, so only the last row keeps the extra bottom
                // space.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.rl_parent.getLayoutParams();
                lp.bottomMargin = parentBottomHeight;
                holder.rl_parent.setLayoutParams(lp);

                break;
            }
        }
    }

    /**
     * pos indexes checkedArr directly, so it must be 0 to 2.
     */
    private void onPayloadCheck(MyViewHolder holder, int pos) {
        holder.cv_check.setChecked(checkedArr[pos]);
    }

    @Override
    public int getItemCount() {
        // Fixed at three rows, matching the length of checkedArr.
        return 3;
    }

    /**
     * Returns the first checked row, or 0 when none is checked, which reads the same as row 0
     * being chosen.
     */
    public int getCheckedPosition() {
        int position = 0;
        for(int i=0;i<checkedArr.length;i++) {
            if(checkedArr[i]) return i;
        }
        return position;
    }

    /**
     * Looks up its views once and sizes the texts and margins when the holder is created, not on
     * each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rl_parent;
        CardView card_view;
        ViewGroup view_bottom;
        RelativeLayout rl_iv_img;
        CheckBox cv_check;
        ImageView iv_img;
        TextView tv_price;
        TextView tv_cut;
        TextView tv_alert;

        public MyViewHolder(View view) {
            super(view);
            rl_parent = view.findViewById(R.id.rl_parent);
            card_view = view.findViewById(R.id.card_view);
            view_bottom = view.findViewById(R.id.view_bottom);
            rl_iv_img = view.findViewById(R.id.rl_iv_img);
            cv_check = view.findViewById(R.id.cv_check);
            iv_img = view.findViewById(R.id.iv_img);
            tv_cut = view.findViewById(R.id.tv_cut);
            tv_price = view.findViewById(R.id.tv_price);
            tv_alert = view.findViewById(R.id.tv_alert);

            // Text sizes come from AutoSizeUtil with base values of 18 and 27.
            AutoSizeUtil.setStandardSizeW(mActivity, tv_cut, 18f);
            AutoSizeUtil.setStandardSizeW(mActivity, tv_price, 27f);

            // These casts require view_bottom to sit in a LinearLayout, and cv_check and card_view
            // to sit in a RelativeLayout, in the row layout.
            LinearLayout.LayoutParams lpView = (LinearLayout.LayoutParams) view_bottom.getLayoutParams();
            // The base 20 is converted to pixels and used for the bottom area's left, right and
            // bottom margins and for three sides of the checkbox. A separate base of 10 sets all
            // four card margins.
            int margin = AndroidUtils.dpToPx(mActivity, AutoSizeUtil.getStandardSizeW(mActivity, 20f));
            lpView.leftMargin = margin;
            lpView.rightMargin = margin;
            lpView.bottomMargin = margin;
            view_bottom.setLayoutParams(lpView);

            RelativeLayout.LayoutParams lpCheck = (RelativeLayout.LayoutParams) cv_check.getLayoutParams();
            lpCheck.setMargins(margin, margin, 0, margin);
            cv_check.setLayoutParams(lpCheck);

            margin = AndroidUtils.dpToPx(mActivity, AutoSizeUtil.getStandardSizeW(mActivity, 10f));
            RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams) card_view.getLayoutParams();
            lpCard.setMargins(margin, margin, margin, margin);
            card_view.setLayoutParams(lpCard);
        }

    }
}
