/*
 * Runs the ID-photo capture screen. It reads the photo type from preferences, gets camera and
 * storage permissions, opens a camera, sizes a CameraStartView preview inside ll_camera_view, and
 * overlays a type-specific background scaled to that preview. A shutter press starts a chain:
 * soundCounter waits out a delay or a countdown sound, takePictureProcess takes one shot and calls
 * soundCounter again with one fewer shot, and the chain ends at depth 0. A camera shot (actNext
 * with null) or a gallery pick records its source in preferences and starts the next screen with
 * REQUEST_CODE_RETURN.
 */
package com.fenrorex.idphoto.camera_preview.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.anim.BlinkAnimation;
import com.fenrorex.idphoto.camera_preview.process.GalleryManager;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.dialog.CameraSettingPopupDialog;
import com.fenrorex.idphoto.dialog.PictureLoadAlertBottomDialog;
import com.fenrorex.idphoto.dialog.TipPassPortDialog;
import com.fenrorex.idphoto.dialog.TipTakePicBottomDialog;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.manager.PermissionManager;
import com.fenrorex.idphoto.picture_select.activity.PictureGalleryOneActivity;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.animation.AnimationUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.view.LockImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// 증명사진 촬영 화면. 카메라 ID 0은 후면, 1은 전면이다.
public class CameraStartActivity extends RootActivity implements View.OnClickListener {
    private static final String TAG = CameraStartActivity.class.getSimpleName();

    // UI 앨범,후면전환,배경등
    private Activity mActivity;
    private LockImageButton btn_back,btn_gallery;
    private LockImageButton btn_shutter;
    private LockImageButton btn_setting;
    private ImageView btn_camera_rotate;
    private ImageView iv_bg;

    /**
     * Public and static, so it outlives this instance; getCameraInstance overwrites it on every
     * open and sets it to null when opening fails.
     */
    public static Camera mCamera;
    private Context mContext;
    private CameraStartView mCameraStartView;
    private PermissionManager permissionManager;
    private GalleryManager mGalleryManager;
    private String mType;
    private DisplayMetrics mDisplayMetrics;
    public Display display;
    public Point displayPoint;
    public List<Camera.Size> previewSizeLists;
    /**
     * Static like mCamera; mCameraParameter is what cameraSetting checks to decide whether the
     * screen can run at all.
     */
    public static List<Camera.Size> mSupportedPreviewSizes;
    public static Camera.Parameters mCameraParameter;
    public Camera.Size previewSize;
    /**
     * True from the shutter press until the shot chain ends or the next screen is started; while
     * it is true, onClick ignores every button, including back.
     */
    private boolean isTaking = false;
    private ArrayList<PictureDto> pictureDtoLists;
    /**
     * Number of shots in a front-camera burst; takePicture gets PICTURE_CNT - depth, so depth 3,
     * 2, 1 give shot indexes 0, 1, 2.
     */
    public static final int PICTURE_CNT = 3;
    // 보여지는 판의 설정
    public static LinearLayout ll_camera_view;
    private RelativeLayout layout_bottom;
    private RelativeLayout rl_top;
    private TextView tv_info;
    private TextView tv_count;
    /**
     * Preview size in pixels, computed in setBg and applied by setPreviewUI; both stay 0 until
     * setBg finds a matching price-map entry.
     */
    private int ll_width;
    private int ll_height;

    public static final int REQ_PICTURE_SELECT_ID_PHOTO = 1;

    /**
     * Filled from the matching price-map entry in setBg and shown by actSelectPicture before the
     * gallery opens when popupMsgUse is "1".
     */
    private String popupMsg;
    private MediaActionSound mediaActionSound;
    private boolean isDogCat;

    private TextToSpeech mTextToSpeech;

    private BlinkAnimation mBlinkAnim;
    private ImageView iv_blink;
    private MediaPlayer _shootMP;

    private TimerTask timerTextTask;
    /**
     * Repeating timer that drives the on-screen countdown digits; soundCounter cancels any earlier
     * one before scheduling a new one.
     */
    private Timer timerText;

    public int mCameraID; 
    private String[] checkPermissionArr;
    /**
     * Used both for the runtime permission request and for screens whose result comes back through
     * onActivityResult with the same code.
     */
    private int REQ_CODE_PERMISSION = 123;
    /**
     * Request code for the next screens started from actNext.
     */
    private int REQUEST_CODE_RETURN = 2345;
    private CameraSettingPopupDialog mCameraSettingPopupDialog;
    private String popupMsgUse = "";
    /**
     * Set only after the first preview has been laid out; onPause and onResume tear down and
     * rebuild the preview only when it is true, so the rebuild cannot run before cameraSetting.
     */
    private boolean isCameraSetting = false;
    /**
     * Countdown sound player; each timed shot releases the previous player before creating a new
     * one, and onDestroy releases the last.
     */
    MediaPlayer mMediaPlayer =null;




    /**
     * Order matters here: init must set mType and find the views before the dialogs and setBg use
     * them, and the camera is opened only once permissions are in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mActivity = this;

        // Hides the navigation and status bars for a full-screen camera view.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        initStatusBar();
        // Created on the main thread, so its messages are handled there even when the countdown
        // Timer thread sends them.
        mCountdownHandler = new CountdownHandler();
        mContext = getApplicationContext();
        display = getWindowManager().getDefaultDisplay();
        displayPoint = new Point();
        display.getSize(displayPoint);
        mDisplayMetrics = new DisplayMetrics();
        display.getMetrics(mDisplayMetrics);
        mGalleryManager = new GalleryManager(mContext);
        init();
        mBlinkAnim = new BlinkAnimation(this, iv_blink);
        mCameraSettingPopupDialog = new CameraSettingPopupDialog(this);


        // Type "5" hides the background and goes straight to the shooting tip; visa types and "3"
        // show TipPassPortDialog first and chain to the shooting tip through its listener.
        if(mType.equals("5")){ // 반려동물은 배경을 숨긴다.
            iv_bg.setVisibility(View.INVISIBLE);
            new TipTakePicBottomDialog(CameraStartActivity.this, mType);
        }else if(IDPhotoUtils.isVISA(mType) || mType.equals("3")) { //여권,비자는 별도의 안내 팝업이 먼저 나온다.
            final TipPassPortDialog tipPassPortDialog = new TipPassPortDialog(CameraStartActivity.this, true, mType);
            tipPassPortDialog.showTipTakePicListener(new TipPassPortDialog.ShowTipTakePicListener() {
                @Override
                public void showTipTake() {
                    new TipTakePicBottomDialog(CameraStartActivity.this, mType);
                }
            });
            // When doShow is false the passport tip is skipped and the shooting tip is created
            // directly.
            if(tipPassPortDialog.doShow){
                tipPassPortDialog.show();
            }else{
                new TipTakePicBottomDialog(CameraStartActivity.this, mType);
            }

        }else{ // 그 밖에 모든것들
            new TipTakePicBottomDialog(CameraStartActivity.this, mType);
        }


        // With all three permissions already granted, setup runs now; otherwise it waits for
        // onRequestPermissionsResult or onActivityResult with REQ_CODE_PERMISSION.
        checkPermissionArr = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        permissionManager = new PermissionManager(mActivity, checkPermissionArr, REQ_CODE_PERMISSION);
        if(!permissionManager.isNeedPermission_AndRequest(mActivity)){
            setupCameraAndGallery();
        }
    }

    /**
     * On KitKat the status bar is made translucent and tinted transparent; on Lollipop and later
     * the window draws under transparent system bars, so rl_top is moved down to stay below the
     * status bar.
     */
    private void initStatusBar() {
        Window window = getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(ContextCompat.getColor(this, R.color.transparent));
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);

            // Example: a status bar 63 px high turns a topMargin of 20 into 83.
            int statusBarHeight = getStatusBarHeight();
            rl_top = findViewById(R.id.rl_top);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
            params.topMargin += statusBarHeight;
            rl_top.setLayoutParams(params);
        }
    }

    /**
     * Picks the camera, opens it, chooses a preview size and background, then lays out the preview
     * once ll_camera_view has been measured.
     */
    private void cameraSetting() {
        if (isDogCat) {
            mCameraID = 0; // 후면
        } else {
            // 전면 | 후면을 확인한다.
            mCameraID = PrefUtil.getPrefData(mContext, AppData.DATA_CAMERA_FRONT, 1);
        }
        //카메라 인스턴스를 생성하고, 세팅한다. 화면 비율을 처리한다.
        getCameraInstance(mCameraID);
        // A camera that is busy or missing leaves mCameraParameter null, and this screen cannot
        // be used without it.
        if (mCameraParameter == null) {
            finish();
            return;
        }
        // The first size is only a default; getOptimalPreviewSize replaces it a few lines below.
        previewSizeLists = mCameraParameter.getSupportedPreviewSizes();
        previewSize = previewSizeLists.get(0);
        //실제 레이아웃에 올림.
        mCameraStartView = new CameraStartView(this);
        previewSize = getOptimalPreviewSize(previewSizeLists, displayPoint.y, displayPoint.x); // 카메라의 가로세로가 화면과 반대이므로 뒤집어서 넘긴다.
        // The speech engine initialises asynchronously; Korean is set only when onInit reports a
        // status other than ERROR.
        mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    mTextToSpeech.setLanguage(Locale.KOREAN);
                }
            }
        });

        // Must run before setPreviewUI because it computes ll_width and ll_height from
        // previewSize.
        setBg(); // 배경을 그려준다.
        // Posting defers the preview setup until after the layout pass, so ll_camera_view has a
        // real width; onResume sees isCameraSetting false until this runs and does not build a
        // second preview.
        ll_camera_view.post(() -> {
            /* pre View 설정 */
            isCameraSetting = true;
            Log.d(TAG, "test BG after ll_camera_viewW " + ll_camera_view.getWidth());
            setPreviewUI(); // 전면 or 후면 type

            setCameraFrontBackInfo(mCameraID);
        });

    }

    // 앨범의 첫 번째 사진을 갤러리 버튼에 보여준다.
    private void readGallery() {
        // Only the entry at index 0 is used, as the gallery button's thumbnail; the list is also
        // what actSelectPicture checks to see whether the gallery is empty.
        pictureDtoLists = mGalleryManager.getPathOfAllImages(this);
        if (pictureDtoLists == null || pictureDtoLists.size() == 0) { // 갤러리에 이미지가 없다면
            Glide.with(this).load(R.drawable.non_image).into(btn_gallery);
        } else {
            String beforePicturePath = pictureDtoLists.get(0).img_path;
            Glide.with(this).load(beforePicturePath).thumbnail(0.1f)
                    .placeholder(R.drawable.icon_album_no_image)
                    .error(R.drawable.icon_album_no_image_empty)
                    .into(btn_gallery);
        }
    }

    // 증명사진 종류에 맞는 배경 이미지를 불러와 화면 크기에 맞춰 보여준다.
    public void setBg() {
        // Scans the price map for the first entry whose type equals mType, or, for type "5", an
        // entry of type "4"; the loop breaks after the first match, and nothing is changed when
        // none matches.
        ResponsePriceMap mResponsePriceMap = PrefUtil.getPriceMap(mContext);
        for (int i = 0; i < mResponsePriceMap.data.idphoto.length; i++) {
            if (mType.equals(mResponsePriceMap.data.idphoto[i].type) || (mType.equals("5") && mResponsePriceMap.data.idphoto[i].type.equals("4"))) {
                int type = Integer.parseInt(mType);
                popupMsg = mResponsePriceMap.data.idphoto[i].msg;
                popupMsgUse = mResponsePriceMap.data.idphoto[i].msg_use;
                Bitmap image = PrefUtil.getPriceBg_Bitmap(this, Integer.parseInt(mType));
                // Camera sizes are landscape, so screen height is compared with preview width; the
                // larger ratio makes the preview cover the screen. Example: screen 1080x2340,
                // preview 1440x1080 gives 2340/1440 = 1.625 and 1080/1080 = 1.0, so ll_width =
                // 1080*1.625 = 1755 and ll_height = 1440*1.625 = 2340.
                float ratioHeight = ((float)displayPoint.y/previewSize.width);
                float ratioWidth = ((float)displayPoint.x/previewSize.height);
                float ratioMax;
                ratioMax = Math.max(ratioHeight,ratioWidth);

                ll_width = (int)(previewSize.height*ratioMax);
                ll_height = (int)(previewSize.width*ratioMax);

                // Continuing the example, 2340/1080 = 2.17 is above 1.8, so the preview shrinks to
                // 1404x1872.
                if((float)displayPoint.y/displayPoint.x > 1.8){ // 세로로 긴 화면은 미리보기 크기를 줄인다.
                    ll_width = (int)(ll_width*0.8);
                    ll_height = (int)(ll_height*0.8);
                }

                // The background is first scaled to a target width: the screen width, widened by
                // 200 px for types 1 and 4 and by 150 px for type 2, or narrowed by 50 px for type
                // 3.
                int imageW = image.getWidth();
                int imageH = image.getHeight();
                int dispW = displayPoint.x;
                float ratioW = (float) dispW / imageW;
                float ratioZoom = ratioW;

                // 종류별로 배경의 폭을 조절한다.
                if (type == 3) {
                    dispW = displayPoint.x-50;
                    ratioW = (float) dispW / imageW;
                    ratioZoom = ratioW;

                } else if(type == 1){
                    dispW = displayPoint.x+200;
                    ratioW = (float) dispW / imageW;
                    ratioZoom = ratioW;

                }else if(type == 2){
                    dispW = displayPoint.x+150;
                    ratioW = (float) dispW / imageW;
                    ratioZoom = ratioW;
                }else if(type == 4){
                    dispW = displayPoint.x+200;
                    ratioW = (float) dispW / imageW;
                    ratioZoom = ratioW;
                }

                // Example: an image of 1000x1500 for type 1 on a 1080-wide screen has target width
                // 1280, zoom 1.28 and height 1920; that exceeds ll_height 1872, so zoom 0.975
                // gives 1248x1872.
                int dispH = (int) (imageH * ratioZoom);
                int dispW_tmp = (int) (imageW * ratioZoom);
                if(dispH > ll_height){ // 미리보기보다 높으면 미리보기 높이에 맞춘다.
                    ratioWidth = (float) ll_height / dispH;
                    ratioZoom = ratioWidth;
                    dispW = (int) (dispW_tmp * ratioZoom);
                    dispH = (int) (dispH  * ratioZoom);
                }else{
                    dispW = dispW_tmp;
                }
                int bias = 0;

                // With bias 0 this factor is exactly 1, so dispW and dispH are unchanged here.
                ratioWidth = (float) (dispH + bias) / dispH;
                ratioZoom = ratioWidth;
                dispW = (int) (dispW * ratioZoom);
                dispH = (int) (dispH * ratioZoom);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_bg.getLayoutParams();
                params.width = dispW;
                params.height = dispH;
                iv_bg.setLayoutParams(params);

                // The bitmap is resized to the exact view size so the ImageView shows it without
                // further scaling.
                Bitmap bitmap = BitmapUtils.bitmap_resize(image, dispW, dispH);
                iv_bg.setImageBitmap(bitmap);
                break;
            }
        }
    }


    /**
     * Used when permissions were already granted at startup; the result callbacks call the same
     * two steps directly.
     */
    protected void setupCameraAndGallery() {
            cameraSetting();
            readGallery();
    }

    private void init() {
        // mType must be non-null, since it is compared with equals throughout this class.
        mType = PrefUtil.getPrefData(mContext, "type", null);
        Log.d(TAG, "type:" + mType);
        if (mType.equals("5")) {
            isDogCat = true;
        }

        ll_camera_view = (LinearLayout) findViewById(R.id.ll_camera_view);
        iv_blink = (ImageView) findViewById(R.id.iv_blink);
        iv_bg = findViewById(R.id.iv_bg);
        btn_back = findViewById(R.id.btn_back);
        btn_camera_rotate = (ImageView) findViewById(R.id.btn_camera_rotate);
        btn_setting = findViewById(R.id.btn_setting);
        btn_shutter = findViewById(R.id.btn_shutter);
        btn_gallery = findViewById(R.id.btn_gallery);
        layout_bottom = findViewById(R.id.layout_bottom);
        View layout_bottom2 = findViewById(R.id.layout_bottom2);
        tv_info = findViewById(R.id.tv_info);
        tv_count = findViewById(R.id.tv_count);

        btn_setting.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_camera_rotate.setOnClickListener(this);
        btn_shutter.setOnClickListener(this);
        btn_gallery.setOnClickListener(this);

        // The window lays out under the navigation bar, so both bottom bars are lifted by its
        // height to stay above it; they share one params object.
        int softButtonsBarHeight = getSoftButtonsBarHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = softButtonsBarHeight;
        layout_bottom.setLayoutParams(params);
        layout_bottom2.setLayoutParams(params);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This code also receives the single READ_EXTERNAL_STORAGE request from actSelectPicture;
        // when every permission is granted, readGallery and cameraSetting run again.
        if (requestCode == REQ_CODE_PERMISSION) {
            PermissionManager.AgreePermission agreePermission = permissionManager.isAllAgreePermission_();
            if (agreePermission.isAllGranted) {
                // 앨범 데이터 받아오기
                readGallery();
                // 카메라 설정
                cameraSetting();
            } else {
                agreePermission.showPermissionPopup(mActivity, REQ_CODE_PERMISSION);
            }
        }else if(requestCode == REQUEST_CODE_RETURN){
            onResume();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a screen started with REQ_CODE_PERMISSION returning; if permissions are still
        // missing the screen closes, since the camera cannot be used.
        if (requestCode == REQ_CODE_PERMISSION) {
            PermissionManager.AgreePermission agreePermission = permissionManager.isAllAgreePermission_();
            if (agreePermission.isAllGranted) {
                // 앨범 데이터 받아오기
                readGallery();
                // 카메라 설정
                cameraSetting();
            } else {
                // 권한 확인이 안된경우 그냥 카메라를 사용하지 못한다고 판단한다.
                finish();
                return;
            }
        } else if (requestCode == REQ_PICTURE_SELECT_ID_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image arrives as a PictureDto under "finalSelectedImage"; passing it
                // non-null makes actNext take the gallery path.
                PictureDto pictureDto = (PictureDto) data.getExtras().getSerializable("finalSelectedImage");
                Log.d(TAG,"finalSelectedImage");
                actNext(pictureDto);
            }
        }
    }

    /**
     * Shared exit after a shot or a pick: it clears isTaking and the countdown, stores the source
     * in DATA_IS_GALLERY, and starts the next screen with the type.
     */
    public void actNext(PictureDto pictureDto) {
        isTaking = false;
        initTvCount();

        if(pictureDto == null){ // 직접 카메라에서 촬영을 한 경우이다.
            // Stores how much wider the preview is than the background; example: a 1404 px preview
            // over a 1248 px background saves 1.125 as IMG_RATIO_W.
            float bgWidth = iv_bg.getWidth();
            float ratio_between_BgAndCameraWidth = mCameraStartView.getWidth() / bgWidth;
            PrefUtil.setPrefData(mContext, "IMG_RATIO_W", ratio_between_BgAndCameraWidth);
            if(mCameraID == 1){ // 전면
                PrefUtil.setPrefData(mContext, AppData.DATA_IS_GALLERY, IDPhotoUtils.DATA_CAMERA_FRONT);
                Intent intent = new Intent(CameraStartActivity.this, PC0PictureSelectActivity.class);
                intent.putExtra("type", mType);
                startActivityForResult(intent, REQUEST_CODE_RETURN);
            }else if(mCameraID == 0) { // 후면
                // A back-camera press takes one shot at depth 1, so its index is PICTURE_CNT - 1 =
                // 2, matching FILENAMES[2] here; that image is copied under selectImageFileName.
                byte[] data = Commons.loadImageInternalStorage(mContext, Commons.FILENAMES[2]);
                boolean saveResult = Commons.saveImageInternalStorage(mContext, Commons.selectImageFileName, data);
                PrefUtil.setPrefData(mContext, AppData.DATA_IS_GALLERY, IDPhotoUtils.DATA_CAMERA_BACK);
                // The next screen opens only when the copy was written.
                if (saveResult) {
                    Intent intent = new Intent(CameraStartActivity.this, PC1DistortionActivity.class);
                    intent.putExtra("type", mType);
                    startActivityForResult(intent, REQUEST_CODE_RETURN);
                }
            }
        }else{ // 갤러리에서 선택한 경우
            // Gallery picks skip the copy and hand the PictureDto to the next screen in the
            // bundle.
            PrefUtil.setPrefData(mContext, AppData.DATA_IS_GALLERY, IDPhotoUtils.DATA_CAMERA_GALLERY);
            Intent intent = new Intent(CameraStartActivity.this, PC1DistortionActivity.class);
            intent.putExtra("type", mType);
            Bundle bundle = new Bundle();
            bundle.putSerializable("PICTURE_DTO_", pictureDto);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_RETURN);
        }
    }

    @Override
    public void onClick(View v) {
        // Blocks every button while a shot chain is running.
        if (isTaking) {
            return;
        }

        if (v == btn_back) {
            onBackPressed();
        } else if (v == btn_camera_rotate) {
            if (mCameraID == 1) {
                mCameraID = 0;
            } else {
                mCameraID = 1;
            }
            // The camera is swapped only after the flip animation ends, so the toggled mCameraID
            // is read at that moment.
            AnimationUtil.flipAnim(btn_camera_rotate, 200, new AnimationUtil.FlippedAnim() {
                @Override
                public void flipEnd() {
                    setCamera(mCameraID);
                }
            });

        } else if (v == btn_setting) {
            // Created in onCreate, so this only rebuilds it if it was cleared.
            if (mCameraSettingPopupDialog == null) { // 셋팅하는 곳이다.
                mCameraSettingPopupDialog = new CameraSettingPopupDialog(this);
            }
            mCameraSettingPopupDialog.setEnable();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraSettingPopupDialog.show();
                }
            });
        } else if (v == btn_shutter) {
            AnimationUtil.impactAnim_once(btn_shutter);
            // The shutter stays disabled after the shot; onResume enables it again.
            btn_shutter.setEnabled(false);
            makeTimerTaskShutterTimer();
        } else if (v == btn_gallery) {
            actSelectPicture();
        }
    }

    // 카메라 전후면 변경 로직 관련
    public void setCameraFrontBackInfo(int cameraID){
        // Front (1) shows tv_info and back (0) hides it; the choice is saved under the type-"5"
        // key or the general key, and the general key is what cameraSetting reads next time.
        if (cameraID == 0) {
            tv_info.setVisibility(View.GONE);
            if (isDogCat) {
                PrefUtil.setPrefData(mContext, AppData.DATA_CAMERA_FRONT_DOG_CAT, cameraID);
            } else {
                PrefUtil.setPrefData(mContext, AppData.DATA_CAMERA_FRONT, cameraID);
            }
        } else {
            tv_info.setVisibility(View.VISIBLE);
            if (isDogCat) {
                PrefUtil.setPrefData(mContext, AppData.DATA_CAMERA_FRONT_DOG_CAT, cameraID);
            } else {
                PrefUtil.setPrefData(mContext, AppData.DATA_CAMERA_FRONT, cameraID);
            }
        }
    }

    /**
     * Both branches do the same work: drop the old preview, open the new camera and add a fresh
     * preview using the ll_width and ll_height computed by setBg.
     */
    private void setCamera(int cameraID) {
        setCameraFrontBackInfo(cameraID);
        if (cameraID == 0) {
            if (mCameraStartView != null) {
                ll_camera_view.removeView(mCameraStartView);
            }
            getCameraInstance(cameraID);
            mCameraStartView = new CameraStartView(this);
            setPreviewUI(); //viewLayout 설정
        } else {
            if (mCameraStartView != null) {
                ll_camera_view.removeView(mCameraStartView);
            }
            getCameraInstance(cameraID);
            mCameraStartView = new CameraStartView(this);
            setPreviewUI(); //frame view 설정
        }
    }

    private void setPreviewUI() {
        // The view must be added first so getLayoutParams returns the LinearLayout params of
        // ll_camera_view that the cast expects.
        ll_camera_view.addView(mCameraStartView); // 카메라 미리보기 화면을 올린다.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCameraStartView.getLayoutParams();
        params.width = ll_width;
        params.height = ll_height;
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.gravity = Gravity.CENTER;
        // Fixes the surface buffer to the same size as the view, so the preview is not rescaled to
        // another size.
        mCameraStartView.getHolder().setFixedSize(ll_width,ll_height); //고정값
        mCameraStartView.setLayoutParams(params);

    }

    protected void actSelectPicture() {
        // Without read access the storage permission is requested and the gallery opens only on a
        // later press.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQ_CODE_PERMISSION);
        } else {
            // With no images, only an informational popup is shown and its button does nothing
            // more.
            if (pictureDtoLists == null || pictureDtoLists.size() == 0) {
                new PopupMarkDialog(this, getResources().getString(R.string.camera_start_non_picture), getResources().getString(R.string.camera_start_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {
                // When the price-map entry asks for it (popupMsgUse "1") and the type is not "5",
                // an alert with popupMsg is shown first; any dialog event then opens the gallery.
                if (popupMsgUse.equals("1") && !mType.equals("5")) {
                    PictureLoadAlertBottomDialog bottomDialog = new PictureLoadAlertBottomDialog(CameraStartActivity.this, popupMsg, new PictureLoadAlertBottomDialog.DialogEventListenerStartSelectPicture() {
                        @Override
                        public void dialogEvent(int eventCode) {
                                Intent intent = new Intent(CameraStartActivity.this, PictureGalleryOneActivity.class);
                                startActivityForResult(intent, REQ_PICTURE_SELECT_ID_PHOTO);
                        }
                    });
                } else {
                        startActivityForResult(new Intent(CameraStartActivity.this, PictureGalleryOneActivity.class), REQ_PICTURE_SELECT_ID_PHOTO);
                }
            }
        }
    }

    /**
     * Steps the shot chain: depth counts the shots still to take, and depth 0 ends the chain by
     * clearing isTaking. With timerSec 1 the shot follows a short delay; with 3, 5 or 10 it
     * follows the matching countdown sound.
     */
    private void soundCounter(final int depth) {
        // When the preview is gone the chain stops here.
        if (mCameraStartView  == null) {
            return;
        }

        if (depth == 0) {
            initTakePictureProcess();
            return;
        }
        // 아래는 셔터링이 될 경우 동작하는 부분이다.
        if (mCameraSettingPopupDialog.timerSec == 1) { //1초인 경우임을 뜻하는 것이다. 즉 후면 카메라에 해당한다.
            // Back shots wait 100 ms; front shots wait 2000 ms between each of the PICTURE_CNT
            // shots.
            long delayTime = 100;
            if (mCameraID == 1) {
                delayTime = 2000;
            }

            //기본 카메라시간 딜레이는 100ms 전면이면 2000이고
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // new Handler() posts to the looper of the calling thread; the wait yields
                    // until no save is in progress on the current preview.
                    while (mCameraStartView != null && mCameraStartView.isSaving) { // 이 안에 계속 머물러있게 된다.
                        Log.d(TAG, "\uc0ac\uc9c4\uc744 \uc800\uc7a5\uc911\uc774\uba74 \ub2e4\ub978 \uc2a4\ub808\ub4dc\uc5d0\uac8c \uc591\ubcf4\ud569\ub2c8\ub2e4.");
                        Thread.yield();
                    }
                    if (mCameraStartView == null) { // 대기 중 미리보기가 사라진 경우
                        return;
                    }else { // 이 루틴을 처리한다.
                        // Claims the preview's isSaving flag before shooting, so only one capture
                        // runs on it at a time.
                        mCameraStartView.isSaving = true;
                        takePictureProcess(depth);
                    }
                }
            }, delayTime);
        } else { // 표시 방식들
            // The previous shot's player has finished playing and is released first.
            if(mMediaPlayer!=null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // Any other timerSec leaves mMediaPlayer null, so no shot is scheduled and the chain
            // stops.
            if(mCameraSettingPopupDialog.timerSec == 3){
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.capture_sound_3);
            }else if(mCameraSettingPopupDialog.timerSec == 5){
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.capture_sound_5);
            }else if(mCameraSettingPopupDialog.timerSec == 10){
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.capture_sound_10);
            }
            if(mMediaPlayer!=null) {
                // With sound off the clip still plays at zero volume, so its completion still
                // triggers the shot.
                if(mCameraSettingPopupDialog.ib_sound.isChecked()){
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                }else{
                    mMediaPlayer.setVolume(0, 0);
                }
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //mediaPlayer 끝나자마자에 해당한다.
                    @Override
                    public void onCompletion(MediaPlayer mp){
                        // The capture and its wait run on a new thread, so the wait does not block
                        // the thread that delivers the completion callback.
                        Thread captureThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // onPause may clear mCameraStartView on the main thread at any
                                // moment, so each check reads it once into view.
                                CameraStartView view;
                                while ((view = mCameraStartView) != null && view.isSaving) { // 이 안에 계속 머물러있게 된다.
                                    Log.d(TAG, "\uc0ac\uc9c4\uc744 \uc800\uc7a5\uc911\uc774\uba74 \ub2e4\ub978 \uc2a4\ub808\ub4dc\uc5d0\uac8c \uc591\ubcf4\ud569\ub2c8\ub2e4.");
                                    Thread.yield();
                                }
                                if (view != null) {
                                    view.isSaving = true;
                                    takePictureProcess(depth);
                                }
                            }
                        });
                        captureThread.start();
                    }
                });
                mMediaPlayer.start();
                // Cancels an earlier countdown so only one timer writes to tv_count.
                if(timerText!=null) {
                    timerText.cancel();
                    timerText = null;
                }
                if(timerTextTask!=null) {
                    timerTextTask.cancel();
                    timerTextTask = null;
                }
                timerText = new Timer();
                timerTextTask = new TimerTask() {
                    // Example for 3: the ticks send 3, 2, 1 and then 0; when num reaches -1, 0 is
                    // sent again and the timer stops, and 0 hides tv_count.
                    int num = mCameraSettingPopupDialog.timerSec;
                    @Override
                    public void run() {
                        Log.d(TAG,"\uc2dc\uac04\ucd08 \ud45c\uc2dc:"+num);
                        int numTmp = num;
                        num--;
                        mCountdownHandler.sendEmptyMessage(numTmp);
                        if(num==-1){
                            mCountdownHandler.sendEmptyMessage(numTmp);
                            timerText.cancel();
                            timerTextTask.cancel();
                        }
                    }
                };
                // First tick after 100 ms, then once a second.
                timerText.schedule(timerTextTask,100, 1000);
            }
        }
    }

    /**
     * Takes one shot, waits until at least one second has passed since it started, then continues
     * the chain with depth - 1.
     */
    private void takePictureProcess(int depth) {
        CameraStartView view = mCameraStartView;
        if(view == null){
            initTakePictureProcess();
            return;
        }

        // takeEndTime is refreshed while isTaking is true, so the loop ends once a second has
        // passed or the preview is removed.
        long starttime = System.currentTimeMillis();
        Log.d(TAG, "end cameraTest \uc800\uc7a5 \uc2dc\uc791");
        // Example: depth 3 gives index 0 and depth 1 gives index 2.
        view.takePicture(PICTURE_CNT - depth);
        // 1초까지는 대기
        while (mCameraStartView != null && view.takeEndTime - starttime < 1000) {
            if (isTaking) {
                view.takeEndTime = System.currentTimeMillis();
                Thread.yield();
            }
        }
        // 다음 이미지 저장하기위해 하향한다.
        soundCounter(depth - 1);
    }

    /**
     * Plays the blink overlay on iv_blink to mark a shot.
     */
    public void endTakePicture() {
        Log.d(TAG, "end cameraTest \ubc18\uc9dd\uc784");
        mBlinkAnim.startAnim();
    }

    private void initTakePictureProcess() {
        isTaking = false;
    }

    /**
     * Back shots always use timerSec 1 and one picture, while the user's timer is kept in
     * tempTimerSec; front shots restore it and take PICTURE_CNT pictures. Example: timer 5, back
     * shot stores 5 and sets 1; a later front shot restores 5.
     */
    private void makeTimerTaskShutterTimer() {
        isTaking = true;
        tv_info.setVisibility(View.GONE);
        if (mCameraID == 0) { // 후면은 1초 타이머로 한 장만 찍는다.
            // A 1 here is the forced timer of an earlier back shot, or "off", which setBtn parked.
            if (mCameraSettingPopupDialog.timerSec != 1) {
                mCameraSettingPopupDialog.tempTimerSec = mCameraSettingPopupDialog.timerSec;
            }
            mCameraSettingPopupDialog.timerSec = 1;
            soundCounter(1);
        } else {
            mCameraSettingPopupDialog.timerSec = mCameraSettingPopupDialog.tempTimerSec;
            soundCounter(PICTURE_CNT);
        }
    }

    /**
     * Resets the capture state so the shutter works again after returning from the next screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initTvCount();
        Log.d(TAG, "lifeCycle onResume");
        btn_shutter.setEnabled(true);
        isTaking = false;
        // Rebuilds the preview that onPause removed, reusing the size computed in setBg.
        if(mCameraStartView == null && isCameraSetting){
            getCameraInstance(mCameraID);
            mCameraStartView = new CameraStartView(this);
            setPreviewUI(); //frame view 설정
        }

    }

    /**
     * Dropping the preview and setting mCameraStartView to null also makes pending shot loops stop
     * at their next null check.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "lifeCycle onPause");
        if (mCameraStartView != null && isCameraSetting) {
            ll_camera_view.removeView(mCameraStartView);
            mCameraStartView = null;
        }
        super.onPause();
    }

    /**
     * Shuts down the speech engine and frees the last countdown player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mTextToSpeech!=null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
        if(mMediaPlayer!=null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Stops any countdown sound before closing.
     */
    @Override
    public void onBackPressed() {
        if(mMediaPlayer!=null) {
            mMediaPlayer.stop();
        }
        super.finish();
    }

    /**
     * Shows the seconds sent by the countdown timer; msg.what carries the value.
     */
    class CountdownHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int seconds = msg.what;

            // 0 marks the end of the countdown and hides the number.
            if(seconds == 0){tv_count.setVisibility(View.INVISIBLE); }
            else{
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(String.valueOf(seconds));
            }
        }
    }

    private CountdownHandler mCountdownHandler;

    /**
     * Runs on the UI thread so it can be called from any thread; it restores tv_info for the
     * current camera and hides the count.
     */
    private void initTvCount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mCameraID == 0){
                    tv_info.setVisibility(View.GONE);
                }else{
                    tv_info.setVisibility(View.VISIBLE);
                }
                tv_count.setVisibility(View.INVISIBLE);
            }
        });
    }

    // 카메라 엔티티를 생성하고 파라미터를 가져온다.
    public void getCameraInstance(int cameraId){
        // On failure, mCamera and mCameraParameter are null.
        try {
             // Camera.open throws when the camera is in use or the id is not available, which
             // leads to the catch below.
             mCamera = Camera.open(cameraId);
             mCameraParameter = mCamera.getParameters();
            if (mCameraParameter == null) {
                // A null parameter set is treated as a failed open.
                throw new Exception("mCameraParameter null");
            }
        } catch (Exception e) {
            mCamera = null;
            mCameraParameter = null;
            FirebaseCrashlytics.getInstance().recordException(e);
            // A second report records the camera id and device name alongside the original
            // exception.
            FirebaseCrashlytics.getInstance().recordException(new Exception("cameraID:" + cameraId + "\t device: " +  AndroidUtils.getDeviceName()));
        } // 예외처리
    }


    /**
     * Picks the supported size closest to 4:3 whose height is nearest h, the screen width.
     * Example: for width 1080, 1920x1080 (ratio 1.78) is skipped, while 1440x1080 (difference 0)
     * beats 1280x960 (difference 120). Returns null only when sizes is null or empty.
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1; // 4:3 비율에서 용인하는 오차
        double targetRatio = 4.0 / 3.0;
        if (sizes == null) return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            Log.d(TAG,"size.width"+size.width +"size.height"+size.height+"ratio"+ratio);
            // Sizes whose width-to-height ratio is more than 0.1 away from 1.333 are skipped.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff)  { // 높이가 가장 가까운 크기를 고른다.
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) { // 4:3 크기가 없으면 비율과 상관없이 높이만 비교한다.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
}
