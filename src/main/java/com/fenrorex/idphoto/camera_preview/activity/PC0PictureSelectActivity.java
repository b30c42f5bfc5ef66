/*
 * Lets the user choose one of up to three stored photos and pass it on to the distortion step.
 * After the first layout, each file in Commons.FILENAMES is read from internal storage, decoded,
 * turned upright if it is wider than tall, and shown as a thumbnail, with slot 0 selected. Tapping
 * a thumbnail updates selectedIndex, the large preview and the red border. The next button starts
 * BtnNextAsyncTask, which copies the chosen file to Commons.selectImageFileName and then opens
 * PC1DistortionActivity for a result; the next button stays locked until that result arrives.
 */
package com.fenrorex.idphoto.camera_preview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.SizeUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.view.LockButton;

public class PC0PictureSelectActivity extends RootActivity implements View.OnClickListener {

    private String TAG = "PC0PictureSelectActivity";
    private Context mContext;
    private Activity mActivity;
    private String mType;

    /**
     * Request code for the distortion screen; onActivityResult matches on it to unlock the next
     * button.
     */
    private int REQUEST_FINISH_CODE = 3452;

    ImageView[] iv_selectArr;
    ViewGroup[] view_selectArr;
    ViewGroup btn_home;

    /**
     * Decoded photos, index-aligned with iv_selectArr, view_selectArr and Commons.FILENAMES; an
     * entry stays null when its file returned no bytes.
     */
    public Bitmap[] bitmapArr;

    private TextView tv_want_select;

    ImageView iv_selected_picture;
    private RelativeLayout rl_selected_picture;

    LockButton btn_next, btn_prev;
    private ImageView iv_shadow;
    private Toolbar mToolbar;

    /**
     * Index of the photo shown large; BtnNextAsyncTask reads it to pick which stored file to copy.
     */
    private int selectedIndex = 0;

    /**
     * Set when the copy task starts and cleared in onActivityResult, so repeated taps on next
     * start at most one task until the distortion screen returns.
     */
    private boolean isBtnNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);

        mActivity = this;
        mContext = getApplicationContext();
        // The stored type is forwarded unchanged as the "type" extra to PC1DistortionActivity.
        mType = PrefUtil.getPrefData(mContext, "type", null);
        init();

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            // getSupportActionBar() can be null
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        rl_selected_picture = (RelativeLayout) findViewById(R.id.rl_selected_picture);
        // Posting defers the loading until the layout is attached, so the decoding runs on the UI
        // thread after setContentView has returned.
        rl_selected_picture.post(new Runnable() {
            @Override
            public void run() {
                for (int xx = 0; xx < Commons.FILENAMES.length; xx++) {

                    byte[] b = Commons.loadImageInternalStorage(mContext, Commons.FILENAMES[xx]);

                    if (b != null) {

                        bitmapArr[xx] = Commons.byteArrayToBitmap(b);

                        // Landscape images are rotated 90 degrees so every thumbnail is portrait,
                        // e.g. 4000x3000 becomes 3000x4000. Only the display bitmap is rotated,
                        // not the file in storage.
                        if (bitmapArr[xx].getWidth() > bitmapArr[xx].getHeight()) {
                            bitmapArr[xx] = BitmapUtils.rotateImage(bitmapArr[xx], 90, false);
                        }
                        iv_selectArr[xx].setImageBitmap(bitmapArr[xx]);

                    }
                }

                // Slot 0 is selected by default even if its file was missing, in which case the
                // large view is given a null bitmap.
                checkInitVisible(0);
                iv_selected_picture.setImageBitmap(bitmapArr[0]);
                selectedIndex = 0;
                // A second post waits until iv_selected_picture has been laid out, because
                // getWidth() is 0 before layout. The shadow is then stretched to the picture's
                // width.
                iv_selected_picture.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_shadow.getLayoutParams();
                        params.width = iv_selected_picture.getWidth();
                        iv_shadow.setLayoutParams(params);
                    }
                });

            }
        });

    }


    private void init() {

        // All three arrays have a fixed size of three, matching the three select views looked up
        // below.
        bitmapArr = new Bitmap[3];

        iv_selectArr = new ImageView[3];
        view_selectArr = new ViewGroup[3];

        tv_want_select = (TextView) findViewById(R.id.tv_want_select);
        SizeUtil.setStandardSizeW(mActivity, tv_want_select, 15);
        view_selectArr[0] = (ViewGroup) findViewById(R.id.view_select1);
        view_selectArr[1] = (ViewGroup) findViewById(R.id.view_select2);
        view_selectArr[2] = (ViewGroup) findViewById(R.id.view_select3);

        iv_selectArr[0] = (ImageView) findViewById(R.id.iv_select1);
        iv_selectArr[1] = (ImageView) findViewById(R.id.iv_select2);
        iv_selectArr[2] = (ImageView) findViewById(R.id.iv_select3);

        iv_selected_picture = (ImageView) findViewById(R.id.iv_selected_picture);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        btn_next = (LockButton) findViewById(R.id.btn_next);
        btn_prev = (LockButton) findViewById(R.id.btn_prev);

        btn_home = (ViewGroup) findViewById(R.id.btn_home);
        iv_shadow = (ImageView) findViewById(R.id.iv_shadow);

        btn_home.setOnClickListener(this);

        iv_selectArr[0].setOnClickListener(this);
        iv_selectArr[1].setOnClickListener(this);
        iv_selectArr[2].setOnClickListener(this);


        btn_next.setOnClickListener(this);
        btn_prev.setOnClickListener(this);

    }

    /**
     * Works as a single-selection highlight: every slot's background is cleared first, so only the
     * slot at index ends up with the red border. The Activity getDrawable(int) call needs API 21,
     * so older versions use the Resources call instead.
     */
    private void checkInitVisible(int index) {
        for (int xx = 0; xx < view_selectArr.length; xx++) {
            view_selectArr[xx].setBackground(null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view_selectArr[index].setBackground(getDrawable(R.drawable.border_red));
        } else {
            view_selectArr[index].setBackground(getResources().getDrawable(R.drawable.border_red));
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the stored fields. Any other view that uses this
        // listener is treated as a thumbnail.
        if (view == btn_next) {
            actNext();
        } else if (view == btn_prev) {
            onBackPressed();
        } else if (view == btn_home) {
            actHome();
        } else { // one of the thumbnails
            actSelect(view);
        }
    }

    /**
     * A linear search maps the tapped view to its slot; a view that matches no thumbnail changes
     * nothing.
     */
    private void actSelect(View view) {
        for (int xx = 0; xx < iv_selectArr.length; xx++) {
            if (view == iv_selectArr[xx]) {

                iv_selected_picture.setImageBitmap(bitmapArr[xx]);
                selectedIndex = xx;
                checkInitVisible(xx);

                break;
            }
        }
    }

    private void actNext() {

        // The button is disabled at once and re-enabled only in onActivityResult. The flag also
        // keeps a second task from starting while one is pending.
        btn_next.setEnabled(false);

        if (!isBtnNext) {
            isBtnNext = true;
            new BtnNextAsyncTask().execute();
        }
    }


    /**
     * Shows a confirmation dialog with the stored back message. On yes, FLAG_ACTIVITY_CLEAR_TOP
     * returns to MainActivity, removing activities above it in the task, and this activity
     * finishes; cancelling does nothing.
     */
    private void actHome() {
        new PopupMarkDialog(this, PrefUtil.getPrefData(
                mActivity, AppData.data_delivery_back_msg, ""),
                getResources().getString(R.string.zx_yes),
                getResources().getString(R.string.zx_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(PC0PictureSelectActivity.this,
                                MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from the distortion screen unlocks the next button, whatever its resultCode,
        // so the user can choose again.
        if (requestCode == REQUEST_FINISH_CODE) {
            isBtnNext = false;
            btn_next.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        new PopupMarkDialog(this, PrefUtil.getPrefData(
                mActivity, AppData.data_delivery_back_msg, ""),
                getResources().getString(R.string.zx_yes),
                getResources().getString(R.string.zx_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        finish();

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the file copy off the UI thread, between the progress indicator shown in onPreExecute
     * and the one dismissed in onPostExecute.
     */
    class BtnNextAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            AndroidUtils.showProgress(mActivity);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The bytes are re-read from storage rather than taken from bitmapArr, so the copy
            // keeps the file's original orientation, not that of the rotated display bitmap.
            byte[] imageBytes = Commons.loadImageInternalStorage(mContext, Commons.FILENAMES[selectedIndex]);

            Commons.saveImageInternalStorage(mContext, Commons.selectImageFileName, imageBytes);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AndroidUtils.dismissProgress();

            Intent intent = new Intent(PC0PictureSelectActivity.this, PC1DistortionActivity.class);
            intent.putExtra("type", mType);

            // Started for a result, so that returning from the distortion screen reaches
            // onActivityResult with REQUEST_FINISH_CODE.
            PC0PictureSelectActivity.this.startActivityForResult(intent, REQUEST_FINISH_CODE);

            // When the stored gallery flag equals the camera-back value, this activity finishes
            // right after starting the next screen, so the user does not return to it and its
            // onActivityResult does not run.
            boolean isCameraBack =
                    PrefUtil.getPrefData(mActivity, AppData.DATA_IS_GALLERY, "0")
                            .equals(IDPhotoUtils.DATA_CAMERA_BACK);
            if (isCameraBack) { // 카메라로 사진 찍어서
                finish();
            }

        }
    }


}
