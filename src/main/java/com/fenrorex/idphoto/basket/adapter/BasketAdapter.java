/*
 * Shows the saved basket entries as rows and keeps each row's quantity, check state and image in
 * step with the stored data. The activity's basket_mode, either BASKET_MODE_BASKET or
 * BASKET_MODE_KEEP, decides the layout in the view-holder constructor and the behaviour of every
 * listener set in onBindViewHolder. A quantity change is written through BasketDao first, because
 * setTextPrice reads the quantity back from BasketDao. makeBitmaps builds each row's image,
 * creating and saving a watermarked composite the first time, and the result is cached per
 * position for the preview dialog. In basket mode, mCheckedLists runs parallel to mBasketDtoLists,
 * and getCheckedLists returns the ticked entries.
 */
package com.fenrorex.idphoto.basket.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.dialog.BasketPreViewDialog;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.DateUtil;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.StringUtil;
import com.fenrorex.idphoto.utils.autosize.AutoSizeUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;

import java.util.ArrayList;
import java.util.List;

public class BasketAdapter extends  RecyclerView.Adapter<BasketAdapter.MyViewHolder>{

    /**
     * Supplies basket_mode, resources and the callbacks editItem, setBtnOrderEnable and
     * setTvKeepCnt.
     */
    private final BasketActivity mActivity;
    private String TAG = "BasketAdapter";
    /**
     * Loaded once from preferences in the constructor; its idphoto entries are matched on type for
     * both the row texts and the price.
     */
    private final ResponsePriceMap mResponsePriceMap;

    /**
     * Overlay drawn onto the background-removed photo when a row has no saved composite yet; if
     * null, no composite is made.
     */
    private final Bitmap waterMarkBitmap;

    /**
     * One slot per position, sized to the list at construction, filled during bind and read by the
     * preview dialog.
     */
    private Bitmap[] bitmapArr_waterMarked;
    private final Context mContext;
    public final int VIEW_ITEM = 1;

    /**
     * The caller's list is kept by reference, not copied, so removals here also change the
     * caller's list.
     */
    private ArrayList<BasketDto> mBasketDtoLists;
    /**
     * Created only in basket mode and null otherwise, which is why every access is behind a
     * basket_mode check; index i matches index i of mBasketDtoLists.
     */
    public ArrayList<Boolean> mCheckedLists;
    private BasketDao basketDao;

    public BasketAdapter(BasketActivity activity, Bitmap waterMarkBitmap, ArrayList<BasketDto> list, BasketDao basketDao){
        // The application context, not the activity, is used later for the spinner adapter and for
        // the delete-dialog titles.
        this.mContext = activity.getApplicationContext();
        this.mActivity = activity;
        this.mBasketDtoLists = list;
        this.bitmapArr_waterMarked = new Bitmap[list.size()];
        this.waterMarkBitmap = waterMarkBitmap;

        // Each entry starts unchecked, one flag per item.
        if(activity.basket_mode == BasketActivity.BASKET_MODE_BASKET){
            mCheckedLists = new ArrayList<>();
            for(int i=0; i<list.size(); i++){
                mCheckedLists.add(false);
            }
        }
        mResponsePriceMap = PrefUtil.getPriceMap(mContext);


        this.basketDao = basketDao;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basket_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // boundPosition is captured by the listeners below and is only refreshed when the row is
        // bound again.
        position = holder.getAdapterPosition();

        final int boundPosition = position;
        final BasketDto basketDto = mBasketDtoLists.get(position);

        String text_1 = "";
        String text_2 = "";

        // The first price entry whose type equals the item's type gives the title and both hint
        // texts; with no match, text_1 and text_2 stay empty and the title is not set.
        ResponsePriceMap.IdPhoto[] arr = mResponsePriceMap.data.idphoto;
        for(ResponsePriceMap.IdPhoto p : arr){
            String type = p.type;
            if(basketDto.type.equals(type)){
                holder.tv_title.setText(mActivity.getResources().getString(R.string.basket_item, basketDto.filename));
                text_1 = p.basket_text_1;
                text_2 = p.basket_text_2;
                break;
            }
        }

        // Builds 100 labels, from 1 up to 100, each followed by the set suffix; checkedPosition
        // ends as the matching 1-based number, or -1 if the quantity is outside 1..100.
        List<String> spinnerList = new ArrayList<>();
        int checkedPosition = -1;
        // Integer.parseInt throws NumberFormatException if the stored quantity is not a plain
        // integer.
        int quantityInt = Integer.parseInt(basketDto.quantity);
        for(int i =1; i<=100; i++){
            spinnerList.add(i+mActivity.getResources().getString(R.string.product_set));
            if(quantityInt == i){
                checkedPosition = i;
            }
        }



        // "0" shows only the paper line, "1" only the image line, and "2" both with a "+" before
        // the image text. Other values change neither. Each type sets every line's visibility,
        // since a recycled row keeps what the previous type set.
        if(basketDto.idphoto_order_type.equals("0")){
            holder.rl_paper.setVisibility(View.VISIBLE);
            holder.rl_img.setVisibility(View.INVISIBLE);
            holder.tv_img_alert.setVisibility(View.GONE);
            holder.tv_paper.setText("사진인화");
        }else if(basketDto.idphoto_order_type.equals("1")){
            holder.rl_paper.setVisibility(View.GONE);
            holder.rl_img.setVisibility(View.VISIBLE);
            holder.tv_img_alert.setVisibility(View.VISIBLE);
            holder.tv_img.setText(text_1);
            setSize(holder,basketDto);
        }else if(basketDto.idphoto_order_type.equals("2")){
            holder.rl_paper.setVisibility(View.VISIBLE);
            holder.rl_img.setVisibility(View.VISIBLE);
            holder.tv_img_alert.setVisibility(View.VISIBLE);
            holder.tv_paper.setText("사진인화");
            holder.tv_img.setText("+ "+text_1);
            setSize(holder,basketDto);
        }

        // Re-applied on every bind at 13, overriding the 12.5 set once in the holder constructor.
        AutoSizeUtil.setStandardSizeW(mActivity, holder.tv_img_alert, 13);
        holder.tv_img_alert.setText(text_2);


        // A new adapter is built on every bind, so a recycled row never keeps a previous item's
        // spinner.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                mContext, R.layout.spinner_dropdown_item, spinnerList);

        holder.spinner_item_count.setSelection(checkedPosition);
        holder.spinner_item_count.setAdapter(spinnerAdapter);



        holder.tv_item_size.setText(basketDto.size);

        if(mActivity.basket_mode == BasketActivity.BASKET_MODE_BASKET){
            // Restores this position's flag so a recycled row does not show the previous item's
            // tick.
            setCheck(holder.cb_item, mCheckedLists.get(position));
        }
        // Index is quantity minus 1 because labels start at 1: quantity "3" selects index 2, the
        // third label; this call comes after setAdapter, so it is the selection that holds.
        holder.spinner_item_count.setSelection(Integer.parseInt(basketDto.quantity)-1, false);
        // The listener is replaced on every bind, so it always updates the item bound to this row.
        holder.spinner_item_count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String text = adapterView.getItemAtPosition(position).toString();
                // Keeps only the digits of the chosen label, so the label for 7 becomes "7".
                String numberOnly= text.replaceAll("[^0-9]", "");
                basketDto.quantity = numberOnly;
                // Saved before setTextPrice runs, because setTextPrice reloads the quantity from
                // the DAO by uniqueId and would otherwise show the old total.
                basketDao.updateBasketDto(basketDto);
                mBasketDtoLists.get(boundPosition).quantity = numberOnly;
                setTextPrice(basketDto, holder);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // In basket mode a tap toggles the tick, stores it at this position and lets the activity
        // refresh its order button; in keep mode it only logs.
        holder.layout_holder_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActivity.basket_mode == BasketActivity.BASKET_MODE_BASKET){
                    setCheck(holder.cb_item, !holder.cb_item.isChecked());
                    mCheckedLists.set(boundPosition, holder.cb_item.isChecked());
                    mActivity.setBtnOrderEnable();
                }else if(mActivity.basket_mode == BasketActivity.BASKET_MODE_KEEP){
                    Log.d(TAG, "layout_holder_view");
                }
            }
        });

        // Keep mode gives the image box a primary border and a 10dp top margin.
        if(mActivity.basket_mode == BasketActivity.BASKET_MODE_KEEP){
            holder.rl_iv_specification.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_rect_border_primary));

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)holder.rl_iv_specification.getLayoutParams();
            p.topMargin = AndroidUtils.dpToPx(mActivity, 10);
            holder.rl_iv_specification.setLayoutParams(p);
        }

        // In keep mode the image opens the editor with a copy of the item; in basket mode it opens
        // a preview with this position's cached watermarked bitmap, and tapping the preview image
        // closes it.
        holder.rl_iv_specification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActivity.basket_mode == BasketActivity.BASKET_MODE_KEEP){
                    BasketDto copy = basketDto.copy(mActivity);
                    mActivity.editItem(copy);
                }else if(mActivity.basket_mode == BasketActivity.BASKET_MODE_BASKET){
                    final BasketPreViewDialog mBasketPreviewDialog = new BasketPreViewDialog(mActivity,basketDto, bitmapArr_waterMarked[boundPosition]);
                    mBasketPreviewDialog.show();
                    mBasketPreviewDialog.fl_user_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBasketPreviewDialog.dismiss();
                        }
                    });
                }
            }
        });
        // makeBitmaps runs on the calling thread and calls back before returning, so the image
        // view and the cache slot are filled by the time bind ends.
        makeBitmaps(mActivity, basketDto, new BasketAdapter.Callback() {
            @Override
            public void waterMark(Bitmap bitmap, Bitmap bitmapWaterMark_) {
                holder.iv_specification.setImageBitmap(bitmapWaterMark_);
                bitmapArr_waterMarked[boundPosition] = bitmapWaterMark_;
            }
        });


        if(mActivity.basket_mode == BasketActivity.BASKET_MODE_KEEP){
            // The order time is read as a long and formatted as year-month-day time; an empty
            // value leaves tv_last_save unchanged.
            String inserted = basketDto.getOrderTime();
            if(!TextUtils.isEmpty(inserted)){
                String convert_ = DateUtil.timeToString(Long.parseLong(inserted), "yyyy-MM-dd HH:mm:ss");
                String format = mActivity.getResources().getString(R.string.text_last_order, convert_);
                holder.tv_last_save.setText(format);

            }
        }else if(mActivity.basket_mode == BasketActivity.BASKET_MODE_BASKET){
            setTextPrice(basketDto, holder);
        }


        // Unlike the keep-mode image tap, this passes the bound item itself, not a copy.
        holder.btn_edit_item.setOnClickListener(v->{
            mActivity.editItem(basketDto);
        });

        // The dialog wording depends on the mode; only the positive button deletes, and cancelling
        // does nothing.
        holder.btn_remove_item.setOnClickListener(v->{
            String title = "";
            String yesText = "";
            String noText = "";
            if(mActivity.basket_mode == BasketActivity.BASKET_MODE_KEEP){
                title  = mContext.getResources().getString(R.string.basket_alert_select_delete_reorder);
                yesText  = mActivity.getResources().getString(R.string.popup_yes_reorder);
                noText  = mActivity.getResources().getString(R.string.popup_no_reorder);
            }else if(mActivity.basket_mode == BasketActivity.BASKET_MODE_BASKET){
                title  = mContext.getResources().getString(R.string.basket_alert_select_delete);
                yesText  = mActivity.getResources().getString(R.string.zx_yes);
                noText  = mActivity.getResources().getString(R.string.zx_no);
            }
            new PopupMarkDialog(
                    mActivity,
                    title,
                    yesText,
                    noText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The entry is removed from the DAO and then at the same index from
                            // both lists, which keeps the checked flags aligned with the items.
                            basketDao.delete(mActivity, basketDto);
                            mBasketDtoLists.remove(boundPosition);
                            if(mActivity.basket_mode == BasketActivity.BASKET_MODE_BASKET) {
                                mCheckedLists.remove(boundPosition);
                            }
                            // If the last item was deleted, the main screen is started with
                            // CLEAR_TOP. Otherwise every row is rebound so each listener captures
                            // its new position.
                            if (mBasketDtoLists.size() == 0) {
                                mActivity.startActivity(new Intent(mActivity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            } else {
                                notifyDataSetChanged();
                            }


                            // In keep mode the activity's count is refreshed after each delete.
                            if (mActivity.basket_mode == BasketActivity.BASKET_MODE_KEEP) {
                                mActivity.setTvKeepCnt();
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });
        });
    }

    /**
     * Shows a size label for type_pass_port_size: "1", "2" and "3" show a string resource in
     * parentheses, and "4" shows the width and height of the stored resized image if they can be
     * read. Any other non-empty value makes the label visible and leaves its text unchanged. Null
     * or empty hides it as INVISIBLE, which keeps its space.
     */
    private void setSize(@NonNull MyViewHolder holder, BasketDto basketDto) {
        if(basketDto.type_pass_port_size != null && !TextUtils.isEmpty(basketDto.type_pass_port_size)) {
            holder.tv_size.setVisibility(View.VISIBLE);
            switch (basketDto.type_pass_port_size) {
                case "1":
                    holder.tv_size.setText("(" + mActivity.getResources().getString(R.string.drive_license) + ")");
                    break;
                case "2":
                    holder.tv_size.setText("(" + mActivity.getResources().getString(R.string.passport) + ")");
                    break;
                case "3":
                    holder.tv_size.setText("(" + mActivity.getResources().getString(R.string.registration) + ")");
                    break;
                case "4":
                    int[] imageSize = Commons.loadImageSizeInternalStorage(mActivity, basketDto.image_resize_path);
                    if(imageSize != null)
                        holder.tv_size.setText(mActivity.getResources().getString(R.string.size_change_user_width_height_, ""+imageSize[0],""+imageSize[1]));
                    Log.d(TAG, "size");
                    break;
            }
        }else{
            holder.tv_size.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Besides setting the checked state, it only reassigns the box's current layout params.
     */
    private void setCheck(CheckBox cb, boolean value){
        ViewGroup.LayoutParams params = cb.getLayoutParams();

        cb.setLayoutParams(params);

        cb.setChecked(value);
    }

    @Override
    public int getItemCount() {
        // Follows the live list, so deletions change the count at once.
        return mBasketDtoLists.size();
    }
    @Override
    public int getItemViewType(int position){
        // Every row uses the same single view type.
        return VIEW_ITEM;
    }
    /**
     * Looks up the row's views and applies the mode-dependent sizing and visibility once per
     * created holder; onBindViewHolder does not undo these settings.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup view__;
        private RelativeLayout layout_holder_view;
        private RelativeLayout rl_iv_specification;
        private ViewGroup view_content;
        private ImageView iv_specification;
        private ViewGroup view_cb_item;
        private CheckBox cb_item;
        private TextView tv_title;
        private Spinner spinner_item_count;
        private TextView tv_cut;
        private TextView tv_item_size;
        private TextView tv_item_price;
        private RelativeLayout rl_img;
        private TextView tv_size;
        private RelativeLayout rl_paper;
        private TextView tv_img;
        private TextView tv_paper;

        private ViewGroup btn_remove_item;
        private ViewGroup btn_edit_item;
        private ViewGroup ll_tv_last_order_time;
        private TextView tv_last_save;
        private ViewGroup view_price;
        private TextView tv_img_alert;

        public MyViewHolder(View itemView) {
            super(itemView);
            view__ = (ViewGroup)itemView.findViewById(R.id.view__);
            layout_holder_view = (RelativeLayout)itemView.findViewById(R.id.layout_holder_view);
            rl_iv_specification = (RelativeLayout)itemView.findViewById(R.id.rl_iv_specification);
            view_content = (ViewGroup)itemView.findViewById(R.id.view_content);
            iv_specification = (ImageView)itemView.findViewById(R.id.iv_specification);
            view_cb_item = (ViewGroup)itemView.findViewById(R.id.view_cb_item);
            cb_item = (CheckBox)itemView.findViewById(R.id.cb_item);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            spinner_item_count = (Spinner)itemView.findViewById(R.id.spinner_item_count);
            tv_cut = (TextView)itemView.findViewById(R.id.tv_cut);
            tv_item_size = (TextView)itemView.findViewById(R.id.tv_item_size);
            tv_item_price = (TextView)itemView.findViewById(R.id.tv_item_price);
            rl_img = (RelativeLayout)itemView.findViewById(R.id.rl_img);
            tv_size = (TextView)itemView.findViewById(R.id.tv_size);
            rl_paper = (RelativeLayout)itemView.findViewById(R.id.rl_paper);
            tv_img = (TextView)itemView.findViewById(R.id.tv_img);
            tv_paper = (TextView)itemView.findViewById(R.id.tv_paper);
            btn_remove_item = (ViewGroup)itemView.findViewById(R.id.btn_remove_item);
            btn_edit_item = (ViewGroup)itemView.findViewById(R.id.btn_edit_item);
            ll_tv_last_order_time = (ViewGroup) itemView.findViewById(R.id.ll_tv_last_order_time);
            tv_last_save = (TextView) itemView.findViewById(R.id.tv_last_save);
            view_price = (ViewGroup)itemView.findViewById(R.id.view_price);
            tv_img_alert = (TextView)itemView.findViewById(R.id.tv_img_alert);


            AutoSizeUtil.setStandardSizeW(mActivity,tv_cut, 15);
            AutoSizeUtil.setStandardSizeW(mActivity,tv_item_size, 14);
            AutoSizeUtil.setStandardSizeW(mActivity,tv_paper, 15);
            AutoSizeUtil.setStandardSizeW(mActivity,tv_img, 15);
            AutoSizeUtil.setStandardSizeW(mActivity,tv_size, 14);
            AutoSizeUtil.setStandardSizeW(mActivity,tv_item_price, 23);
            AutoSizeUtil.setStandardSizeW(mActivity,tv_img_alert, 12.5F);


            // Item View 높이 정규화
            float margin = 10;
            // Each base size passes through AutoSizeUtil.getStandardSizeW before dpToPx converts
            // it to pixels.
            float margin_left =  AutoSizeUtil.getStandardSizeW(mActivity, margin);

            float basket_specification_height =  AutoSizeUtil.getStandardSizeW(mActivity,
                    AndroidUtils.getDP(mActivity, R.dimen.basket_specification_height)
            );

            float basket_specification_width =  AutoSizeUtil.getStandardSizeW(mActivity,
                    AndroidUtils.getDP(mActivity, R.dimen.basket_specification_width)
            );

            int height = AndroidUtils.dpToPx(mActivity, basket_specification_height);

            int bitmap_view_width = AndroidUtils.dpToPx(mActivity, basket_specification_width);


            // The image box gets a fixed scaled width and height, and the content block gets the
            // same height so both line up.
            ViewGroup.LayoutParams params = rl_iv_specification.getLayoutParams();
            params.width = bitmap_view_width;
            params.height = height;
            rl_iv_specification.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)view_content.getLayoutParams();
            params2.height = height;
            params2.leftMargin = (int)(margin_left);
            view_content.setLayoutParams(params2);

            float margin_text = 15;
            // Each text margin is scaled, cut down to an int, and only then converted from dp to
            // pixels.
            int start = AndroidUtils.dpToPx(mActivity,(int)AutoSizeUtil.getStandardSizeW(mActivity, margin_text));

            float margin_text_top = 20;
            int top_ = AndroidUtils.dpToPx(mActivity,(int)AutoSizeUtil.getStandardSizeW(mActivity, margin_text_top));

            float margin_text_bottom = 25;
            int bottom_ = AndroidUtils.dpToPx(mActivity,(int)AutoSizeUtil.getStandardSizeW(mActivity, margin_text_bottom));

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)view__.getLayoutParams();
            param.setMargins(start, top_, start, bottom_);
            view__.setLayoutParams(param);



            rl_paper.setVisibility(View.VISIBLE);

            // Basket mode shows the price and hides the last-order line. Keep mode enlarges the
            // texts, hides the checkbox, edit button, price, spinner and cut label, shows the
            // last-order line and lets the size text fill the width.
            if(mActivity.basket_mode == BasketActivity.BASKET_MODE_BASKET){
                ll_tv_last_order_time.setVisibility(View.GONE);
                view_price.setVisibility(View.VISIBLE);

            }else if(mActivity.basket_mode == BasketActivity.BASKET_MODE_KEEP){
                AutoSizeUtil.setStandardSizeW(mActivity,tv_item_size, 17);
                AutoSizeUtil.setStandardSizeW(mActivity,tv_paper, 17);
                AutoSizeUtil.setStandardSizeW(mActivity,tv_img, 17);
                view_cb_item.setVisibility(View.GONE);
                btn_edit_item.setVisibility(View.GONE);
                ll_tv_last_order_time.setVisibility(View.VISIBLE);
                view_price.setVisibility(View.GONE);
                spinner_item_count.setVisibility(View.GONE);
                tv_cut.setVisibility(View.GONE);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)tv_item_size.getLayoutParams();
                p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                tv_item_size.setLayoutParams( p);
            }

        }
    }

    /**
     * Receives the plain and the watermarked bitmap; this adapter uses only the watermarked one.
     */
    public interface Callback{
        void waterMark(Bitmap bitmap_, Bitmap bitmapWaterMark_);
    }

    /**
     * Loads the stored images for one item, builds the two row bitmaps for its order type and
     * hands them to the callback synchronously.
     */
    private void makeBitmaps(BasketActivity activity, BasketDto basketDto, Callback callback) {

        byte[] removeBackgroundArr = Commons.loadImageInternalStorage(activity, basketDto.image_path_removebg);
        Bitmap removeBackgroundBitmap = Commons.byteArrayToBitmapWithOption(removeBackgroundArr);

        Bitmap origin = null;
        // A composite saved on an earlier bind is loaded from slide_origin_path if a path is
        // present.
        if (!TextUtils.isEmpty(basketDto.slide_origin_path) ) {
            byte[] arr = Commons.loadImageInternalStorage(activity, basketDto.slide_origin_path);
            origin = Commons.byteArrayToBitmapWithOption(arr);
        }

        // Runs only when there is no saved composite but both the photo and the watermark exist.
        // The watermark is scaled to the photo's width with its proportions kept, then centred.
        // For example, a 600-wide photo and a 300x150 watermark give scale 2 and a 600x300 overlay
        // placed at (600-600)/2 = 0 across and (H-300)/2 down.
        if(origin == null && removeBackgroundBitmap != null && waterMarkBitmap != null){
            // 최초 실행
            origin = removeBackgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(origin);



            float new_width =  ((float)removeBackgroundBitmap.getWidth());

            float scale = new_width / waterMarkBitmap.getWidth();
            float new_height = scale*waterMarkBitmap.getHeight();

            Bitmap bitmap_resized = BitmapUtils.bitmap_resize(waterMarkBitmap, (int)new_width, (int) new_height);
            float center_x = (float) (removeBackgroundBitmap.getWidth() - bitmap_resized.getWidth()) / 2;
            float center_y = (float) (removeBackgroundBitmap.getHeight() - bitmap_resized.getHeight()) / 2;

            canvas.drawBitmap(removeBackgroundBitmap, 0, 0, null);
            canvas.drawBitmap(bitmap_resized, center_x, center_y, null);


            // The composite is stored through updateSlide_origin_path.
            BasketDao dao = new BasketDao(activity);
            dao.updateSlide_origin_path(activity, basketDto, origin);
        }

        byte[] previewArr = Commons.loadImageInternalStorage(activity, basketDto.specification_file_path_preview);
        Bitmap bitmap_preview = Commons.byteArrayToBitmapWithOption(previewArr);


        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(size);



        Bitmap bitmap_ = null;
        Bitmap bitmapWaterMark_ = null;
        String order_type = basketDto.idphoto_order_type;
        // "0" uses the shadowed preview for both bitmaps. "1" uses the shadowed background-removed
        // photo and the shadowed composite. "2" puts each of those into the preview frame. Any
        // other type leaves both null, and the callback then sets a null image.
        if(order_type.equals("0")){
            bitmap_ = BitmapUtils.addShadow(activity, bitmap_preview);
            bitmapWaterMark_ = BitmapUtils.addShadow(activity, bitmap_preview);
        }else  if(order_type.equals("1")){
            bitmap_  = BitmapUtils.addShadow(activity, removeBackgroundBitmap);
            bitmapWaterMark_  = BitmapUtils.addShadow(activity, origin);

            Log.d(TAG, "");

        }else  if(order_type.equals("2")){
            bitmap_  = BitmapUtils.makeUser_FrameUserBitmap(activity, removeBackgroundBitmap, bitmap_preview);
            bitmapWaterMark_  = BitmapUtils.makeUser_FrameUserBitmap(activity, origin, bitmap_preview);

            Log.d(TAG, "");
        }

        if(callback != null)
            callback.waterMark(bitmap_,  bitmapWaterMark_);
    }

    /**
     * Finds the price entry for the item's type and shows the total for the quantity reloaded from
     * the DAO. Type "0" is price_retouch + price*(q-1), so 10000 + 3000*(3-1) = 16000. Type "1" is
     * image_price whatever the quantity. Type "2" is package_price + price*(q-1). Any other type
     * shows 0, and with no matching entry the price text is left as it was.
     */
    private void setTextPrice(BasketDto basketDto, MyViewHolder holder ) {
        int total = 0;
        for(ResponsePriceMap.IdPhoto idPhoto : mResponsePriceMap.data.idphoto){
            if(idPhoto.type.equals(basketDto.type)){
                BasketDto basketDto_ = basketDao.selectBasketDto(basketDto.uniqueId);
                int quantity_ = Integer.parseInt( basketDto_.quantity);

                String order_type = basketDto.idphoto_order_type;
                // 1 : 단독,  2 : 교체형, 0 : 인화
                if(order_type.equals("0")) {
                    int price_retouch = Integer.parseInt(idPhoto.price_retouch);
                    int price = Integer.parseInt(idPhoto.price);

                    total = price_retouch + price * (quantity_-1);

                }else if(order_type.equals("1")) {
                    // 단독상품일때
                    total =  Integer.parseInt(idPhoto.image_price);
                }else if(order_type.equals("2")) {
                    int package_price = Integer.parseInt(idPhoto.package_price);
                    int price = Integer.parseInt(idPhoto.price);

                    // 교체형 상품일때
                    total = package_price + price * (quantity_-1);
                }
                String converted = StringUtil.getNumberFormat(mActivity, String.valueOf(total));
                holder.tv_item_price.setText(converted);
                break;
            }
        }
    }

    /**
     * Returns null outside basket mode; otherwise it returns the ticked items in list order, and
     * an empty list if none are ticked.
     */
    public ArrayList<BasketDto> getCheckedLists() {

        if(mActivity.basket_mode != BasketActivity.BASKET_MODE_BASKET){
            return null;
        }

        ArrayList<BasketDto> list = new ArrayList<>();

        for(int i=0; i<mCheckedLists.size(); i++){
            if(mCheckedLists.get(i)) {
                list.add(mBasketDtoLists.get(i));
            }
        }

        return list;
    }


}
