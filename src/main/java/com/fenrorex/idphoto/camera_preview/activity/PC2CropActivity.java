/*
 * Runs the crop step for an ID photo. It takes the corrected picture from the static field of
 * PC1DistortionActivity and the stored guide image for the current photo type. After layout, it
 * works out a crop rectangle in image pixels and the matching on-screen rectangles, and hands them
 * to CustomFrameLayout. On "next" it registers a one-shot listener and asks the layout to save.
 * The listener cuts the chosen region into the static croppedBitmap, which PC3FilterActivity
 * reads, and then starts that activity.
 */
package com.fenrorex.idphoto.camera_preview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.crop.CropData;
import com.fenrorex.idphoto.camera_preview.activity.crop.CustomFrameLayout;
import com.fenrorex.idphoto.camera_preview.anim.TitleAnimation;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.view.LockButton;

public class PC2CropActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = PC2CropActivity.class.getSimpleName();
    private LockButton btn_next, btn_prev;
    private ViewGroup btn_home;

    private CustomFrameLayout custom_frame_layout;
    private TextView tv_crop;
    private ImageView iv_crop_arrow;

    /**
     * Filled with the display size in onCreate; nothing else in this class reads it.
     */
    private Point displayPoint;

    private Activity mActivity;
    private Context mContext;

    public String mType;
    private Bitmap bgBitmap;

    /**
     * Shares its reference with PC1DistortionActivity.resultBitmapDistortion1; it is not copied.
     */
    public Bitmap imgBitmap;
    public boolean isGallery = false;
    /**
     * Static so PC3FilterActivity can read the crop without passing it through the Intent; it
     * stays set until the next crop overwrites it.
     */
    public static Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_correct2);

        mContext = getApplicationContext();
        mActivity = this;
        displayPoint = new Point();
        getWindowManager().getDefaultDisplay().getSize(displayPoint);
        init();
        // init has already called finish when there is no source bitmap; returning here keeps the
        // rest of onCreate away from the views it never looked up.
        if (imgBitmap == null) return;

        ResponsePriceMap responsePriceMap = PrefUtil.getPriceMap(this);
        // mType must parse as an int, or parseInt throws. bgBitmap is loaded only for the first
        // entry whose type matches and stays null when none matches or its guide was never stored.
        for (int i = 0; i < responsePriceMap.data.idphoto.length; i++) {
            int type = Integer.parseInt(mType);
            if (type == Integer.parseInt(responsePriceMap.data.idphoto[i].type)) {
                bgBitmap = PrefUtil.getPriceBg_Bitmap(this, type);
                break;
            }
        }
        // Without a guide there is no crop ratio, so the screen closes as it does without a source
        // bitmap.
        if (bgBitmap == null) {
            finish();
            return;
        }

        // Tells camera pictures from other sources; when the value was never stored, "0" matches
        // neither camera constant, so the second branch runs.
        final String pictureSource = PrefUtil.getPrefData(mActivity, AppData.DATA_IS_GALLERY, "0");
        final CropData data = new CropData(imgBitmap, bgBitmap, false, 1);


        // Posted so the layout has been measured and getWidth/getHeight return real sizes instead
        // of 0.
        custom_frame_layout.post(new Runnable() {
            @Override
            public void run() {
                float view_w, view_h;
                float img_w, img_h;
                float bg_W, bg_H;
                float img_ratio, bg_ratio;
                Rect cropRect, imgRect, dirtyRect;

                view_w = custom_frame_layout.getWidth();
                view_h = custom_frame_layout.getHeight();

                img_w = imgBitmap.getWidth();
                img_h = imgBitmap.getHeight();

                bg_W = bgBitmap.getWidth();
                bg_H = bgBitmap.getHeight();

                img_ratio = img_w / img_h;
                bg_ratio = bg_W / bg_H;
                float view_ratio = view_w / view_h;

                if (pictureSource.equals(IDPhotoUtils.DATA_CAMERA_FRONT) || pictureSource.equals(IDPhotoUtils.DATA_CAMERA_BACK)) {
                    // The crop width is the image width divided by the stored IMG_RATIO_W; with
                    // the default 1.0 it spans the whole image. The height then follows the
                    // guide's aspect ratio.
                    float cropWidth = img_w / PrefUtil.getPrefData(mActivity,
                            "IMG_RATIO_W", 1.0F);
                    float cropHeight = cropWidth / bg_ratio;

                    // Each coordinate is cast to int before the /2, so it is integer division.
                    // Example: a 3000x4000 image with cropWidth 2000 and cropHeight 2666.67 gives
                    // left 500, top 1333/2=666, right 2500, bottom 6666/2=3333.
                    cropRect = new Rect(
                            (int) (img_w - cropWidth) / 2, (int) (img_h - cropHeight) / 2,
                            (int) (img_w + cropWidth) / 2, (int) (img_h + cropHeight) / 2);

                    Log.d(TAG, "cropRect:" + cropRect);
                    data.setCropRect(cropRect);

                    imgRect = new Rect();
                    // Fits the crop frame in the view at the guide ratio. Example: a 1080x1500
                    // view (0.72) against 0.75 takes the else branch, giving left 0, right 1080,
                    // top 30, bottom 1470.
                    if (view_ratio > (cropWidth / cropHeight)) { // 세로형
                        imgRect.top = 0;
                        imgRect.bottom = (int) view_h;
                        imgRect.left = (int) (view_w - (bg_ratio * view_h)) / 2;
                        imgRect.right = (int) (view_w + (bg_ratio * view_h)) / 2;
                    } else { // 가로형
                        imgRect.left = 0;
                        imgRect.right = (int) view_w;
                        imgRect.top = (int) (view_h - (view_w / bg_ratio)) / 2;
                        imgRect.bottom = (int) (view_h + (view_w / bg_ratio)) / 2;
                    }
                    // In this branch the fitted frame is the crop view rect, and the scaled full
                    // image below is the image view rect.
                    data.setCropViewRect(imgRect);

                    dirtyRect = new Rect();
                    // multi is view pixels per image pixel, so the whole image is drawn around the
                    // frame at crop scale. Continuing the example, multi=1080/2000=0.54, and the
                    // image spans -270..1350 by -330..1830, which is wider than the view.
                    float multi = (float) imgRect.width() / cropWidth;
                    dirtyRect.left = (int) (imgRect.centerX() - (multi * img_w / 2));
                    dirtyRect.right = (int) (imgRect.centerX() + (multi * img_w / 2));
                    dirtyRect.top = (int) (imgRect.centerY() - (multi * img_h / 2));
                    dirtyRect.bottom = (int) (imgRect.centerY() + (multi * img_h / 2));
                    data.setImgViewRect(dirtyRect);
                } else {

                    cropRect = new Rect();
                    // Keeps the full short side and trims the long side to the guide ratio.
                    // Example: a 4000x3000 image with bg_ratio 0.75 gives adjust_h 2250, so the
                    // crop is 875..3125 by 0..3000.
                    if (img_w > img_h) { // 가로형
                        cropRect.top = 0;
                        cropRect.bottom = (int) img_h;
                        float adjust_h = (img_h * bg_ratio);
                        cropRect.left = (int) ((img_w - adjust_h) / 2);
                        cropRect.right = (int) ((img_w + adjust_h) / 2);
                    } else { // 세로형
                        cropRect.left = 0;
                        cropRect.right = (int) img_w;
                        float adjust_h = (img_w / bg_ratio);
                        cropRect.top = (int) ((img_h - adjust_h) / 2);
                        cropRect.bottom = (int) ((img_h + adjust_h) / 2);
                    }
                    data.setCropRect(cropRect);

                    imgRect = new Rect();
                    dirtyRect = new Rect();

                    // Fits the whole image inside the view, letterboxed on whichever axis has room
                    // to spare.
                    if (img_ratio > view_ratio) { // 가로형
                        imgRect.left = 0;
                        imgRect.right = (int) view_w;
                        imgRect.top = (int) (view_h - (view_w / img_ratio)) / 2;
                        imgRect.bottom = (int) (view_h + (view_w / img_ratio)) / 2;
                    } else {
                        imgRect.top = 0;
                        imgRect.bottom = (int) view_h;
                        imgRect.left = (int) (view_w - (img_ratio * view_h)) / 2;
                        imgRect.right = (int) (view_w + (img_ratio * view_h)) / 2;
                    }

                    /** NOT MOVE   ---------------   ROI   */
                    float roi_h = imgRect.height();
                    float roi_w = imgRect.width();
                    // Shrinks one side of the fitted image so the ROI has the guide's ratio and
                    // stays inside it. Example: a 1080x810 imgRect (ratio 1.333) with bg_ratio
                    // 0.75 takes the else branch, so roi_w=810*0.75=607.5, centred.
                    if (bg_ratio > img_ratio) { // DEST(가로형)
                        roi_h = roi_w / bg_ratio;
                    } else { // DEST(세로형)
                        roi_w = roi_h * bg_ratio;
                    }
                    dirtyRect.left = (int) (imgRect.centerX() - (roi_w / 2));
                    dirtyRect.right = (int) (imgRect.centerX() + (roi_w / 2));
                    dirtyRect.top = (int) (imgRect.centerY() - (roi_h / 2));
                    dirtyRect.bottom = (int) (imgRect.centerY() + (roi_h / 2));

                    // The roles are the reverse of the camera branch: the fitted image is the
                    // image view rect, and the ROI is the crop view rect.
                    data.setImgViewRect(imgRect);
                    data.setCropViewRect(dirtyRect);
                }

                data.setViewWH(view_w, view_h);
                custom_frame_layout.init(mActivity, data, true);
            }
        });
    }

    private void init() {
        // The type comes from preferences; onCreate parses it as an int.
        mType = PrefUtil.getPrefData(mContext, "type", null);
        imgBitmap = PC1DistortionActivity.resultBitmapDistortion1;

        if (imgBitmap == null) {
            finish();
            return;
        }
        custom_frame_layout = findViewById(R.id.custom_frame_layout);

        btn_next = findViewById(R.id.btn_next);
        btn_prev = findViewById(R.id.btn_prev);
        tv_crop = findViewById(R.id.tv_crop);
        btn_home = findViewById(R.id.btn_home);

        // Lights up the crop step's title and arrow to mark it as the current step.
        tv_crop.setTextColor(getResources().getColor(R.color.picture_correct_title_on));

        iv_crop_arrow = findViewById(R.id.iv_crop_arrow);
        iv_crop_arrow.setImageResource(R.drawable.arrow_on);

        btn_home.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        new TitleAnimation(this, tv_crop);

    }


    @Override
    public void onClick(View view) {
        if (view == btn_prev) {
            finish();
        } else if (view == btn_next) {

            // The listener is set before saveDBTemp, so the save can report back through it. It is
            // cleared after one use, so a later save does not start the filter screen again.
            custom_frame_layout.setEditEndListener(new CustomFrameLayout.EditEndListener() {
                @Override
                public void onSaveTempData(CropData data, Rect dirtyRect) {
                    // An odd width is trimmed by one pixel and the height recomputed from the old
                    // ratio; PC3FilterActivity closes when the bitmap width is odd. Example:
                    // 301x401 (ratio 0.7506) becomes 300 wide, and round(300/0.7506)=400 high.
                    if (dirtyRect.width() % 2 == 1) {
                        float ratio = (float) dirtyRect.width() / dirtyRect.height();

                        dirtyRect.right--;

                        int height = Math.round(dirtyRect.width() / ratio);
                        dirtyRect.bottom = dirtyRect.top + height;
                    }

                    int w = dirtyRect.width();
                    int h = dirtyRect.height();

                    // Cuts from the bitmap held by CropData, using dirtyRect as pixel coordinates
                    // in that bitmap.
                    croppedBitmap = Bitmap.createBitmap(data.imgBitmap, dirtyRect.left, dirtyRect.top, w, h);

                    Intent filterIntent = new Intent(PC2CropActivity.this, PC3FilterActivity.class);
                    filterIntent.putExtra("type", mType);
                    startActivity(filterIntent);

                    custom_frame_layout.setEditEndListener(null);
                }
            });
            custom_frame_layout.saveDBTemp();
        } else if (view == btn_home) {
            // Asks for confirmation before going home. Yes brings up MainActivity with CLEAR_TOP,
            // and cancelling does nothing.
            new PopupMarkDialog(this, PrefUtil.getPrefData(this, AppData.data_delivery_back_msg, ""),
                    getResources().getString(R.string.zx_yes),
                    getResources().getString(R.string.zx_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(PC2CropActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }

    private void cropErrorToast() {
        Toast.makeText(mContext, getResources().getString(R.string.picture_crop_crop), Toast.LENGTH_SHORT).show();
    }

}
