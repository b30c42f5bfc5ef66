/*
 * Builds the horizontal list of background choices on the remove-background screen and applies the
 * chosen background to the photo. Each row shows a thumbnail and title looked up by position in
 * the activity's response maps. A tap goes through onItemClick, which checks the network and the
 * type "3" confirmation, and then into removeBg. removeBg either starts the async removal task
 * when no cut-out exists yet, or composites the cut-out over a background and overlays a centered
 * watermark. The result is shown in the activity's main image. Selection lives in isIvCheckArr and
 * is redrawn through PAYLOAD_CHECK notifications, while result bitmaps are shared through static
 * fields of PC3FilterActivity and PC4RemoveBgActivity.
 */
package com.fenrorex.idphoto.camera_preview.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC4RemoveBgActivity;
import com.fenrorex.idphoto.camera_preview.process.PC4AsyncTaskRemoveBg;
import com.fenrorex.idphoto.root.ZXNetworkManagingApplication;
import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.SizeUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.PopupUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;

import java.util.List;

public class PC4Adapter extends RecyclerView.Adapter<PC4Adapter.ViewHolder_>
{
    private static final String TAG = "PC4RemoveBgActivity";

    /**
     * One flag per row, marking the row with the check mark. All flags start false, and
     * setCheckPos replaces the whole array, so after any call at most one entry is true.
     */
    public boolean[] isIvCheckArr;
    /**
     * Last background bitmap Glide delivered to removeBgUrl. Being static, it is shared by every
     * adapter instance.
     */
    public static Bitmap bgBitmap;


    /**
     * INIT makes the post-removal scroll jump to the row with scrolling blocked. ITEM unblocks
     * scrolling and scrolls there smoothly.
     */
    public static int MODE_CLICK_INIT = 1;
    public static int MODE_CLICK_ITEM = 2;


    private final PC4RemoveBgActivity mActivity;

    /**
     * Person cut-out used as the top layer of every composite. While it is null, removeBg runs the
     * removal task instead of compositing.
     */
    public Bitmap imgBitmap_removeBg_crop;
    public Bitmap resizeImgBitmap_RemovedBg;
    /**
     * Background scaled to the cut-out's size, so both layers line up when drawn at 0,0.
     */
    public Bitmap resizeBgImageBitmap;
    /**
     * Draws into PC4RemoveBgActivity.resultBitmap, the composite without the watermark.
     */
    public Canvas resultCanvas;

    public PC4Adapter(PC4RemoveBgActivity activity)
    {
        mActivity = activity;

        // Both arrays are sized to the image map, the same count getItemCount returns, so every
        // adapter position indexes them. For example, 5 images give indexes 0 to 4.
        isIvCheckArr = new boolean[ activity.mResponsePriceMap.getImageMap().size() ];
        bitmaps = new Bitmap[ activity.mResponsePriceMap.getImageMap().size() ];
    }

    @NonNull
    @Override
    public ViewHolder_ onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.remove_background_view, parent, false );
        return new ViewHolder_( view );
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder_ holder, int position)
    {
        if(mActivity == null) return;

        SizeUtil.setStandardSizeW(mActivity, holder.tv_background_name, 13);

        // Each row is 70 dp wide and 100 dp tall. At a density of 3.0 that is 210 by 300 px, and
        // the same size is passed to Glide as the override.
        int iv_height = (int) SizeUtil.getPixel_of_dp(mActivity, 100);
        int iv_width = (int) SizeUtil.getPixel_of_dp(mActivity, 70);

        holder.view_parent.getLayoutParams().width = iv_width;
        holder.view_parent.getLayoutParams().height = iv_height;

        int space = (int) SizeUtil.getPixel_of_dp(mActivity, 4);
        // The card is square, using iv_width for both sides, with a 4 dp margin on every side.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.cv.getLayoutParams();
        layoutParams.width = iv_width;
        layoutParams.height = iv_width;
        layoutParams.setMargins(space, space, space, space);

        // This pos is captured by the click listener below, so a tap acts on the position known at
        // bind time.
        int pos = holder.getAdapterPosition();
        String url = getUrl_OfPos( pos );
        String title = getTitle_OfPos( pos );

        holder.tv_background_name.setText( title );
        // On VISA types only the first row is shown fully opaque, and the rest are dimmed to 20%
        // to signal that they can't be picked.
        if( IDPhotoUtils.isVISA( mActivity.mType ) )
        {
            if( pos == 0 )
            {
                holder.view_parent.setAlpha( 1.0f );
            }
            else
            {
                holder.view_parent.setAlpha( 0.2f );
            }
        }

        holder.view_parent.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns while the shared AndroidUtils button flag is set. processBtnLock is
                // called before any handling.
                if( AndroidUtils.isBtnBlocked ) return;


                AndroidUtils.processBtnLock();

                // On VISA types only the passport default row proceeds. For other rows the user
                // gets an alert if no person was cut out, and otherwise a toast that only a white
                // background is allowed.
                if( IDPhotoUtils.isVISA(mActivity.mType) )
                {
                    if(pos == mActivity.DEFAULT_INDEX_PASSPORT)
                    {
                        onItemClick( pos, MODE_CLICK_ITEM );
                    }
                    else
                    {
                        if( mActivity.mPC4Adapter.imgBitmap_removeBg_crop == null )
                        {
                            new PopupMarkDialog(mActivity
                                    , mActivity.getResources().getString(R.string.app_alert)
                                    , mActivity.getResources().getString(R.string.picture_remove_cannot_find_person)
                                    , mActivity.getResources().getString(R.string.zx_ok)
                                    , true, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface di, int arg1)
                                {
                                    di.dismiss();
                                }
                            });
                        }
                        else
                        {
                            ToastUtils.showToastCenter( mActivity, mActivity.getResources().getString(R.string.only_white_background) );
                        }
                    }
                }
                else
                {
                    onItemClick( pos, MODE_CLICK_ITEM );
                }
            }
        } );


        // The origin row previews the filtered photo itself rather than a downloaded background.
        if( pos == mActivity.DEFAULT_INDEX_ORIGIN )
        {
            Glide.with( mActivity )
                    .load( PC3FilterActivity.filteredBitmap )
                    .override( iv_width, iv_height )
                    .into( holder.iv_background );
        }
        else
        {
            // Loaded into the view itself, so Glide cancels the request an earlier bind of this
            // recycled row left running.
            Glide.with( mActivity )
                    .asBitmap()
                    .override(iv_width, iv_height)
                    .load(url )
                    .into( holder.iv_background );
        }


        // The checked row gets the visible check mark and the primary text color. Every other row
        // gets an invisible mark and the normal text color, which resets recycled views.
        if( isIvCheckArr[ pos ] )
        {
            holder.iv_check.setVisibility( View.VISIBLE );
            holder.tv_background_name.setTextColor( mActivity.getResources().getColor(R.color.app_primary) );
        }
        else
        {
            holder.iv_check.setVisibility( View.INVISIBLE );
            holder.tv_background_name.setTextColor( mActivity.getResources().getColor(R.color.app_text_color));
        }
    }

    public static final String PAYLOAD_CHECK = "PAYLOAD_CHECK";
    /**
     * Every payload must be a String, or the cast below throws. A PAYLOAD_CHECK payload and an
     * empty payload list both end in the full two-argument bind.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder_ holder, int position, @NonNull List<Object> payloads)
    {
        super.onBindViewHolder( holder, position, payloads );

        for(int i = 0; i< payloads.size(); i++)
        {
            String payload = (String) payloads.get( i );
            if( payload.equals( PAYLOAD_CHECK ) )
            {
                onBindViewHolder( holder, position );
                return;
            }
        }

        onBindViewHolder( holder, position );
    }

    /**
     * Keys are decimal strings of the position. VISA types shift them by one, so position 0 reads
     * key "1", while other types read key "0".
     */
    private String getTitle_OfPos(int pos)
    {
        if( IDPhotoUtils.isVISA( mActivity.mType) )
        {
            return mActivity.mResponsePriceMap.getTitleMap().get(  (pos+1) + "" );
        }
        else
        {
            return mActivity.mResponsePriceMap.getTitleMap().get(  pos + "" );
        }
    }

    /**
     * Uses the same key offset as getTitle_OfPos. A missing key yields null, which is passed to
     * Glide unchanged.
     */
    private String getUrl_OfPos(int pos)
    {
        if( IDPhotoUtils.isVISA( mActivity.mType) )
        {
            return mActivity.mResponsePriceMap.getImageMap().get( (pos+1) + "" );
        }
        else
        {
            return mActivity.mResponsePriceMap.getImageMap().get( pos + "" );
        }
    }

    @Override
    public int getItemCount()
    {
        return mActivity.mResponsePriceMap.getImageMap().size();
    }

    /**
     * Offline, shows a network error dialog and dismisses the progress indicator. For type "3"
     * rows other than the passport default, removeBg runs only after the user confirms, and "no"
     * does nothing.
     */
    public void onItemClick(int pos, int MODE_CLICK)
    {
        if( ZXNetworkManagingApplication.isConnected() )
        {
            if(mActivity.mType.equals("3"))
            {
                if(pos != mActivity.DEFAULT_INDEX_PASSPORT)
                {
                    String msg = mActivity.getResources().getString(R.string.passport_msg);
                    String text_yes = mActivity.getResources().getString(R.string.zx_yes);
                    String text_no = mActivity.getResources().getString(R.string.zx_no);

                    PopupUtil.showBasicPopup(mActivity, msg, text_yes, text_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            removeBg( pos, MODE_CLICK );
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Removes any progress indicator so it doesn't sit behind the confirmation
                    // popup. The work only starts once the user answers.
                    AndroidUtils.dismissProgress();
                }
                else
                {
                    removeBg( pos, MODE_CLICK );
                }
            }
            else
            {
                removeBg( pos, MODE_CLICK );
            }
        }
        else
        {
            // runOnUiThread runs the block at once on the main thread, or posts it there from any
            // other thread.
            mActivity.runOnUiThread( ()->
            {
                new PopupMarkDialog(mActivity
                        , mActivity.getResources().getString(R.string.app_alert)
                        , mActivity.getResources().getString(R.string.text_network_error)
                        , mActivity.getResources().getString(R.string.zx_ok)
                        , new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface di, int arg1)
                    {
                        di.dismiss();
                    }
                });

                AndroidUtils.dismissProgress();
            } );
        }
    }

    public void removeBg(int pos, int MODE_CLICK)
    {
        // No cut-out yet, so the async task runs with this position and mode. Its callback hides
        // the progress indicator and scrolls the list to the row.
        if( imgBitmap_removeBg_crop == null )
        {
            AndroidUtils.showProgress(mActivity);
            new PC4AsyncTaskRemoveBg( mActivity, this, pos, MODE_CLICK, new PC4AsyncTaskRemoveBg.RemoveBGCallback()
            {
                @Override
                public void removeBG()
                {
                    AndroidUtils.dismissProgress();

                    if(MODE_CLICK == MODE_CLICK_INIT)
                    {
                        mActivity.mCenterLayoutManager.setBlockScroll( true );
                        mActivity.recycler_view_background.scrollToPosition(pos);
                    }
                    else
                    {
                        mActivity.mCenterLayoutManager.setBlockScroll( false );
                        mActivity.recycler_view_background.smoothScrollToPosition(pos);
                    }
                }
            }).execute();
        }
        else
        {
            // The main image's layout size is read here so the displayed composite can be scaled
            // to it in removeBgUrl.
            ViewGroup.LayoutParams layoutParams = mActivity.iv_img.getLayoutParams();
            int iv_img_width = layoutParams.width;
            int iv_img_height = layoutParams.height;

            int dst_width = imgBitmap_removeBg_crop.getWidth();
            int dst_height = imgBitmap_removeBg_crop.getHeight();
            // The background to apply comes from the URL PrefUtil stores under the position
            // string, not from the thumbnail map.
            String url = PrefUtil.getRemoveBgUrl( mActivity, pos + "");


            if( !IDPhotoUtils.isVISA( mActivity.mType ) )
            {
                // The origin choice needs no download: the filtered photo is scaled to the
                // cut-out's size and watermarked synchronously.
                if( pos == mActivity.DEFAULT_INDEX_ORIGIN )
                {
                    // This rebinds the currently checked row. The rebind happens after setCheckPos
                    // below has moved the selection, so that row is redrawn without its check
                    // mark.
                    notifyItemChanged( getCheckPos(), PAYLOAD_CHECK );

                    PC4RemoveBgActivity.resultWaterMarkedBitmap = Bitmap.createBitmap( dst_width, dst_height, Bitmap.Config.ARGB_8888 );
                    Canvas canvas = new Canvas( PC4RemoveBgActivity.resultWaterMarkedBitmap );
                    Bitmap srcBitmap = PC3FilterActivity.filteredBitmap;
                    Bitmap resizeSrcBitmap = Bitmap.createScaledBitmap( srcBitmap, dst_width, dst_height, true);

                    canvas.drawBitmap( resizeSrcBitmap, 0 , 0 , null);

                    // Centers the watermark on the image. For a 600×800 image and a 300×100
                    // watermark, left is 150 and top is 350.
                    float left = (resizeSrcBitmap.getWidth() - mActivity.waterMarkScaleBitmap.getWidth())/2.0f;
                    float top = (resizeSrcBitmap.getHeight() - mActivity.waterMarkScaleBitmap.getHeight())/2.0f;
                    canvas.drawBitmap( mActivity.waterMarkScaleBitmap, left , top , null);

                    // Here the full-size composite is displayed, whereas the URL path scales it to
                    // the view's layout size first.
                    mActivity.iv_img.setImageBitmap( PC4RemoveBgActivity.resultWaterMarkedBitmap );

                    setCheckPos(pos);
                    notifyItemChanged( getCheckPos(), PAYLOAD_CHECK );

                    AndroidUtils.dismissProgress();
                }
                else
                {
                    removeBgUrl( url, dst_width, dst_height, iv_img_width, iv_img_height, pos, MODE_CLICK);
                }
            }
            else
            {
                if( !IDPhotoUtils.isVISA( mActivity.mType ) )
                {
                    removeBgUrl( url, dst_width, dst_height, iv_img_width, iv_img_height, pos, MODE_CLICK );
                }
            }
        }
    }

    /**
     * Downloads the background as a bitmap and composites it in the Glide target's callback. All
     * selection changes and scrolling happen only after a successful load. On failure the
     * selection is left unchanged and the whole list is rebound.
     */
    private void removeBgUrl(String url, int dst_width, int dst_height, int iv_img_width, int iv_img_height, int pos, int MODE_CLICK)
    {
        Glide.with( mActivity )
                .asBitmap()
                .load(url)
                .into( new CustomTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        bgBitmap = resource;
                        // Scaling the background to the cut-out's exact size lets both layers be
                        // drawn from the origin without offsets.
                        resizeBgImageBitmap = BitmapUtils.bitmap_resize( bgBitmap, dst_width, dst_height );

                        PC4RemoveBgActivity.resultBitmap = Bitmap.createBitmap( dst_width, dst_height, Bitmap.Config.ARGB_8888 );
                        PC4RemoveBgActivity.resultWaterMarkedBitmap = Bitmap.createBitmap( dst_width, dst_height, Bitmap.Config.ARGB_8888 );
                        resultCanvas = new Canvas( PC4RemoveBgActivity.resultBitmap );
                        // The order matters: the background goes down first, so the cut-out's
                        // transparent pixels let it show through. Reversing the two draws would
                        // hide the person.
                        resultCanvas.drawBitmap(resizeBgImageBitmap, 0 , 0 , null);
                        resultCanvas.drawBitmap( imgBitmap_removeBg_crop, 0 , 0 , null);

                        PC4RemoveBgActivity.resultWaterMarkedBitmap = Bitmap.createBitmap( dst_width, dst_height, Bitmap.Config.ARGB_8888 );
                        Canvas canvas = new Canvas( PC4RemoveBgActivity.resultWaterMarkedBitmap );
                        // The watermarked copy starts from the clean composite, so resultBitmap
                        // itself stays free of the watermark.
                        canvas.drawBitmap( PC4RemoveBgActivity.resultBitmap, 0 , 0 , null);

                        // Same centering as the origin path. For an 800×1000 composite and a
                        // 200×100 watermark, the offsets are 300 and 450.
                        float left = (PC4RemoveBgActivity.resultBitmap.getWidth() - mActivity.waterMarkScaleBitmap.getWidth())/2.0f;
                        float top = (PC4RemoveBgActivity.resultBitmap.getHeight() - mActivity.waterMarkScaleBitmap.getHeight())/2.0f;
                        canvas.drawBitmap( mActivity.waterMarkScaleBitmap, left , top , null);

                        // The displayed bitmap is scaled to the main image's layout size, while
                        // resultWaterMarkedBitmap keeps the cut-out's resolution.
                        mActivity.iv_img.setImageBitmap( BitmapUtils.bitmap_resize( PC4RemoveBgActivity.resultWaterMarkedBitmap, iv_img_width, iv_img_height ) );


                        // The old index must be read before setCheckPos, because setCheckPos
                        // discards the array that holds it.
                        int prev_pos = getCheckPos();
                        setCheckPos(pos);

                        // The scroll runs on the UI thread and mirrors the mode handling in
                        // removeBg's task callback.
                        mActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(MODE_CLICK == MODE_CLICK_INIT)
                                {
                                    mActivity.mCenterLayoutManager.setBlockScroll( true );
                                    mActivity.recycler_view_background.scrollToPosition(pos);
                                }
                                else
                                {
                                    mActivity.mCenterLayoutManager.setBlockScroll( false );
                                    mActivity.recycler_view_background.smoothScrollToPosition(pos);
                                }
                            }
                        });

                        int checkPos = getCheckPos();

                        // Rebinding both rows moves the check mark. If the same row is picked
                        // again, that row is simply notified twice.
                        notifyItemChanged( prev_pos, PAYLOAD_CHECK );
                        notifyItemChanged( checkPos, PAYLOAD_CHECK );
                        AndroidUtils.dismissProgress();
                    }


                    // Nothing is released here, because the bitmap is kept in fields rather than
                    // shown by this target.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder)
                    {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        super.onLoadFailed( errorDrawable );
                        // Rebinds every row, and the check state stays where it was before the
                        // tap.
                        notifyDataSetChanged();
                        AndroidUtils.dismissProgress();
                    }
                } );
    }

    /**
     * setCheckPos(2) with 5 images gives [false, false, true, false, false]. A negative position,
     * such as -1, clears the selection. A position at or above the size throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setCheckPos(int pos)
    {
        isIvCheckArr = new boolean[ mActivity.mResponsePriceMap.getImageMap().size() ];
        if(pos >= 0) isIvCheckArr[ pos ] = true;
    }

    /**
     * Scans from index 0 and returns the first checked row, or -1 when none is checked.
     */
    public int getCheckPos()
    {
        for(int i =0; i< isIvCheckArr.length; i++)
        {
            if( isIvCheckArr[i] ) return i;
        }
        return -1;
    }

    /**
     * Caches the views of one remove_background_view row so each bind skips the lookups.
     */
    public class ViewHolder_ extends RecyclerView.ViewHolder
    {
        private final ViewGroup view_parent;
        private final ImageView iv_check;
        private final CardView cv;
        private final ImageView iv_background;
        private final TextView tv_background_name;

        public ViewHolder_(@NonNull View itemView)
        {
            super( itemView );

            view_parent = itemView.findViewById( R.id.view_parent );
            iv_check = itemView.findViewById( R.id.iv_check );
            cv = itemView.findViewById( R.id.cv );
            iv_background = itemView.findViewById( R.id.iv_background );
            tv_background_name = itemView.findViewById( R.id.tv_background_name );
        }
    }

    /**
     * One slot per row, allocated in the constructor to the same size as isIvCheckArr.
     */
    Bitmap[] bitmaps;
}
