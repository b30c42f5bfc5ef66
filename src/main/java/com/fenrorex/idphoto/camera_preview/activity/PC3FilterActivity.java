/*
 * Runs the filter step after cropping. It shows PC2CropActivity.croppedBitmap in a GPUImageView
 * sized to fit its parent. Four buttons pick brightness, contrast, temperature or saturation, and
 * a seek bar drives the chosen one through PC3FilterData. The selection is kept in static fields
 * on that class. On "next" with a network connection, a background task captures the filtered
 * image at the bitmap's own size, saves it to a file, stores it in static filteredBitmap and opens
 * PC4RemoveBgActivity for a result. When that screen returns, or the capture fails, the next
 * button is re-enabled and the progress dialog closed.
 */
package com.fenrorex.idphoto.camera_preview.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.anim.TitleAnimation;
import com.fenrorex.idphoto.camera_preview.process.PC3FilterData;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.network.NetworkManager;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.animation.AnimationUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.view.LockButton;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class PC3FilterActivity extends RootActivity implements View.OnClickListener {
    public static final String TAG = PC3FilterActivity.class.getSimpleName();
    /**
     * Request code used to recognise the return from PC4RemoveBgActivity.
     */
    private static final int REQUEST_RETURN_FILTER = 1563;

    public ViewGroup view_gpu_parent;
    private LockButton btn_next, btn_prev;
    private ViewGroup btn_home;
    private ImageView btn_reset, btnLight, btnContrast, btnSaturation, btnTemperature,iv_shadow;
    private SeekBar seek_bar;
    private Bitmap mBitmap;

    /**
     * Static so the next screen can read the result; it is cleared at the start of each onCreate
     * and each capture.
     */
    public static Bitmap filteredBitmap;
    private Activity mActivity;
    public GPUImageView gpu_image_view;
    private String mType;

    private TextView tv_filter;
    private ImageView iv_filter_arrow;

    private PC3FilterData mFilterData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_correct3_correction);
        mActivity = PC3FilterActivity.this;

        // Clears any result from an earlier pass through this screen before a new one is made.
        filteredBitmap = null;
        init();

        mType = PrefUtil.getPrefData(mActivity, "type", null);
        mBitmap = PC2CropActivity.croppedBitmap;
        if (mBitmap == null) finish();

        // PC3FilterData owns the filter values and works on the image view and seek bar passed in
        // here.
        mFilterData = new PC3FilterData(gpu_image_view, seek_bar);
        seek_bar.setOnSeekBarChangeListener(new SeekBarListener());
        iv_shadow.setVisibility(View.INVISIBLE);
        view_gpu_parent.post(new Runnable() {
            @Override
            public void run() {
                /** ---------------------------------------------------------------- Bitmap Compute Size */
                float bitmapWidth = mBitmap.getWidth();
                float bitmapHeight = mBitmap.getHeight();

                // Scale factor that fits the whole bitmap inside the parent. Example: a 1000x1200
                // parent and a 600x800 bitmap give min(1.667, 1.5)=1.5.
                float ratio = Math.min(
                        view_gpu_parent.getWidth() / bitmapWidth,
                        view_gpu_parent.getHeight() / bitmapHeight);

                // The width is rounded and then reduced by one, while the height is only rounded.
                // In the example this gives b_w=899 and b_h=1200.
                int b_w = (int)(Math.round(ratio * bitmapWidth) - 1);
                int b_h = Math.round(ratio * bitmapHeight);
                /* End ------------------------------------------------------------- Bitmap Compute Size */

                /** ---------------------------------------------------------------- ImageLayout ParentLayout Resize */
                ViewGroup.LayoutParams params = view_gpu_parent.getLayoutParams();
                params.width = b_w;
                params.height = b_h;
                view_gpu_parent.setLayoutParams(params);
                /* End ------------------------------------------------------------- ImageLayout ParentLayout Resize */

                /** ---------------------------------------------------------------- GPUImageView Resize and Load Bitmap */
                gpu_image_view.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

                // Odd-width bitmaps close the screen; PC2CropActivity trims the crop width to even
                // before opening this screen.
                if(mBitmap.getWidth() % 2 == 1) {
                    finish();
                }
                gpu_image_view.setImage(mBitmap);

                // The image view is given the same size as its parent, so CENTER_INSIDE has no
                // spare room to letterbox.
                params = gpu_image_view.getLayoutParams();
                params.width = b_w;
                params.height = b_h;
                gpu_image_view.setLayoutParams(params);
                /* End ------------------------------------------------------------- GPUImageView Resize and Load Bitmap */

                /** ---------------------------------------------------------------- Shadow Resize */
                LinearLayout.LayoutParams shadowParams = (LinearLayout.LayoutParams) iv_shadow.getLayoutParams();
                shadowParams.width = b_w;
                iv_shadow.setLayoutParams(shadowParams);
                iv_shadow.setVisibility(View.VISIBLE);
                btn_next.setEnabled(true);
                /* End ------------------------------------------------------------- Shadow Resize */

            }//end run
        });
    }


    private void init() {
        view_gpu_parent = findViewById(R.id.view_gpu_parent);
        gpu_image_view = findViewById(R.id.gpu_image_view);
        seek_bar = findViewById(R.id.seek_bar);
        btnLight = findViewById(R.id.btn_light);
        btnContrast = findViewById(R.id.btn_constrast);
        btnSaturation = findViewById(R.id.btn_saturation);
        btnTemperature = findViewById(R.id.btn_temperature);
        iv_shadow = findViewById(R.id.iv_shadow);
        btn_reset = findViewById(R.id.btn_reset);
        btn_next = findViewById(R.id.btn_next);
        btn_prev = findViewById(R.id.btn_prev);
        btn_home = findViewById(R.id.btn_home);

        tv_filter = findViewById(R.id.tv_filter);

        iv_filter_arrow = findViewById(R.id.iv_filter_arrow);
        iv_filter_arrow.setImageResource(R.drawable.arrow_on);


        tv_filter.setTextColor(getResources().getColor(R.color.picture_correct_title_on));

        btn_reset.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_home.setOnClickListener(this);

        new TitleAnimation(this, tv_filter);

        // With null, only the brightness button is marked selected, which is the default choice.
        resetSelected(null);

        // Disabled while the image is prepared; both onResume and the layout runnable enable it
        // again.
        btn_next.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        btn_next.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_reset) {
            AnimationUtil.impactAnim_once(btn_reset);
            mFilterData.resetFilter();

        } else if (view == btn_next) {

            // Returns early while AndroidUtils reports the buttons as blocked; otherwise it calls
            // processBtnLock before going on.
            if(AndroidUtils.isBtnBlocked) return;
            else AndroidUtils.processBtnLock();

            // Disabled during the capture so it cannot be pressed twice. It is re-enabled on a
            // network failure, a failed capture, or the return from PC4RemoveBgActivity.
            btn_next.setEnabled(false);
            NetworkManager nm = new NetworkManager();
            if (!nm.getNetworkStatus(mActivity).isConnect) {
                ToastUtils.showToastCenter(mActivity, getResources().getString(R.string.zx_weak_network_re));
                btn_next.setEnabled(true);
            } else {
                new GetFilterBitmap().execute();
            }

        } else if (view == btn_prev) {
            finish();
        } else if (view == btn_home) {
            actHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from PC4RemoveBgActivity is handled the same way; only the request code
        // is checked.
        if (requestCode == REQUEST_RETURN_FILTER) {
            onActivityResultAfter();
        }
    }

    private void actHome() {


        new PopupMarkDialog(this, PrefUtil.getPrefData(this, AppData.data_delivery_back_msg, ""),
                getResources().getString(R.string.zx_yes),
                getResources().getString(R.string.zx_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // CLEAR_TOP brings back an existing MainActivity and removes the screens
                        // above it; this screen is also finished directly.
                        startActivity(new Intent(PC3FilterActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }


    private void onActivityResultAfter() {
        btn_next.setEnabled(true);
        AndroidUtils.dismissProgress();
    }


    // --------------------------------------------------------------------------------------------- Filter Method
    public void filterBtn(View _currentBtn) {
        resetSelected(_currentBtn);
        if(_currentBtn == btnLight) {
            PC3FilterData.mCurrentStatus = PC3FilterData.BRIGHTNESS;
        } else if(_currentBtn == btnContrast) {
            PC3FilterData.mCurrentStatus = PC3FilterData.CONTRAST;
        } else if(_currentBtn == btnTemperature) {
            PC3FilterData.mCurrentStatus = PC3FilterData.TEMPERATURE;
        } else if(_currentBtn == btnSaturation) {
            PC3FilterData.mCurrentStatus = PC3FilterData.SATURATION;
        }

        PC3FilterData.mCurrentBtn = _currentBtn;
        mFilterData.setSeekBar(mFilterData.mStatusData[PC3FilterData.mCurrentStatus].progressValue);
    }


    /**
     * Null marks the default button without clearing the others. A button clears all four before
     * selecting itself, so exactly one stays selected.
     */
    private void resetSelected(View _currentBtn) {
        if(_currentBtn == null) {
            btnLight.setSelected(true);
        }

        else {
            btnLight.setSelected(false);
            btnContrast.setSelected(false);
            btnTemperature.setSelected(false);
            btnSaturation.setSelected(false);

            _currentBtn.setSelected(true);
        }
    }
    /* End ------------------------------------------------------------------------------------------ Filter Method */

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Every progress change is passed to PC3FilterData, which applies it to whichever
            // filter mCurrentStatus names.
            mFilterData.setSeekBar(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    class GetFilterBitmap extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first, so an interrupted capture leaves it null, and onPostExecute then
            // takes the failure path.
            filteredBitmap = null;
            try {
                // Captures at the bitmap's pixel size rather than the smaller on-screen size, so
                // the filtered result keeps the crop's resolution.
                filteredBitmap = gpu_image_view.capture(mBitmap.getWidth(), mBitmap.getHeight());
                Commons.save(mActivity, filteredBitmap, "filteredBitmap.jpg");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog shown here is dismissed only in onActivityResultAfter, on
            // failure or when the next screen returns.
            AndroidUtils.showProgress(mActivity);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (filteredBitmap != null) {
                Intent removeBgIntent = new Intent(PC3FilterActivity.this, PC4RemoveBgActivity.class);
                removeBgIntent.putExtra("type", mType);
                // Started for a result so the return lands in onActivityResult, which re-enables
                // next and dismisses the progress dialog.
                startActivityForResult(removeBgIntent, REQUEST_RETURN_FILTER);
            } else {
                /** bitmap이 정상적으로 저장되지 않았으므로 다시 필터를 설정해야 할 수 있음 */
                onActivityResultAfter();
            }
            super.onPostExecute(aVoid);
        }
    }
}
