/*
 * Shows the filtered photo from the previous step and lets the user pick a replacement background
 * from a horizontal list before going on to product selection. onCreate takes the bitmap that
 * PC3FilterActivity left in a static field and fetches a watermark bitmap in the background. When
 * the watermark arrives, the callback builds the adapter, fits the preview to its container and
 * preselects a default background chosen by the photo type. The next button then checks the
 * network and the selection, asks for confirmation where needed, records the chosen index in
 * static state and opens PC5ProductSelectActivity for a result.
 */
package com.fenrorex.idphoto.camera_preview.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.asynctask.GetWaterMarkBitmap;
import com.fenrorex.idphoto.camera_preview.adapter.CenterLayoutManager;
import com.fenrorex.idphoto.camera_preview.adapter.PC4Adapter;
import com.fenrorex.idphoto.camera_preview.anim.TitleAnimation;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.network.NetworkManager;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.view.LockButton;

/**
 * Screen for the background step. Static fields hand the photo and the chosen background to other
 * screens, and btn_next stays disabled while a dialog or the next screen is pending.
 */
public class PC4RemoveBgActivity extends RootActivity implements View.OnClickListener {
    private PC4RemoveBgActivity mActivity;
    private Context mContext;
    public static final String TAG = "PC4RemoveBgActivity";
    /**
     * Request code for the product selection screen; onActivityResult matches only this code
     * before re-enabling the next button.
     */
    private final int REQUEST_RESULT_4 = 6426;

    private ViewGroup btn_home;
    private LockButton btn_next, btn_prev;

    public ViewGroup view_img_parent;
    public ImageView iv_img;
    public ImageView iv_shadow;
    public RecyclerView recycler_view_background;

    public Bitmap waterMarkScaleBitmap;

    public ResponsePriceMap mResponsePriceMap;
    public PC4Adapter mPC4Adapter;
    public Bitmap mWaterMarkBitmap;
    public String mType;

    /**
     * Adapter positions of the preset backgrounds. onCreate shifts them down by one for VISA
     * types, because the "origin" entry is added only for other types.
     */
    public int DEFAULT_INDEX_ORIGIN = 0;
    public int DEFAULT_INDEX_PASSPORT = 1;
    public int DEFAULT_INDEX_EMPLOYEE = 2;
    public int DEFAULT_INDEX_CAT = 3;

    /**
     * Width over height of the source photo, e.g. 600x800 gives 0.75.
     */
    public float oriRatio;
    public CenterLayoutManager mCenterLayoutManager;
    /**
     * Static so other screens can read these values. onCreate clears them on each creation so no
     * earlier flow's values remain.
     */
    public static Bitmap resultBitmap;
    public static Bitmap resultWaterMarkedBitmap;
    public static String idPhoto_flow_idx = "";
    public static String isBackgroundIndex = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Reset before init(), which reloads resultBitmap from the filter step.
        resultBitmap = null;
        resultWaterMarkedBitmap = null;
        idPhoto_flow_idx = "";
        isBackgroundIndex = "0";

        setContentView(R.layout.activity_picture_correct4_remove_background);
        mContext = this.getApplicationContext();
        mResponsePriceMap = PrefUtil.getPriceMap(mContext);

        init();

        // Non-VISA lists begin with an "origin" entry under key "0", so preset backgrounds start
        // at 1. VISA lists have no origin entry, so origin becomes -1 and presets start at 0.
        if (!IDPhotoUtils.isVISA(mType)) {
            mResponsePriceMap.getImageMap().put("0", "origin");
            mResponsePriceMap.getTitleMap().put("0", getResources().getString(R.string.origin));

            DEFAULT_INDEX_ORIGIN = 0;
            DEFAULT_INDEX_PASSPORT = 1;
            DEFAULT_INDEX_EMPLOYEE = 2;
            DEFAULT_INDEX_CAT = 3;
        } else {
            DEFAULT_INDEX_ORIGIN = -1;
            DEFAULT_INDEX_PASSPORT = 0;
            DEFAULT_INDEX_EMPLOYEE = 1;
            DEFAULT_INDEX_CAT = 2;
        }

        // Nothing to edit if the filter step left no bitmap. The price map keys were already added
        // above, but no views are set up.
        if (resultBitmap == null) {
            finish();
            return;
        }

        oriRatio = (float) resultBitmap.getWidth() / resultBitmap.getHeight();

        iv_shadow.setVisibility(View.INVISIBLE);

        // The progress dialog stays up until the watermark callback either fails or picks its
        // default path.
        AndroidUtils.showProgress(mActivity);

        new GetWaterMarkBitmap(mActivity, new GetWaterMarkBitmap.Callback() {
            @Override
            public void waterMark(Bitmap bitmap) {
                // Runs once the background task delivers the watermark. A null bitmap is treated
                // as a network failure, and the screen closes.
                mWaterMarkBitmap = bitmap;
                mPC4Adapter = new PC4Adapter(mActivity);

                if (bitmap == null) {
                    ToastUtils.showToastCenter(mActivity, R.string.zx_weak_network);
                    AndroidUtils.dismissProgress();
                    finish();
                    return;
                }

                mCenterLayoutManager = new CenterLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false);

                recycler_view_background.setAdapter(mPC4Adapter);
                recycler_view_background.setLayoutManager(mCenterLayoutManager);

                // Default selection by type: VISA and types "1" to "3" use the passport
                // background, "4" uses employee and "5" uses cat. Any other type gets no
                // preselection (-1).
                int targetPos = -1;
                if (IDPhotoUtils.isVISA(mType) || mType.equals("3") || mType.equals("2") || mType.equals("1")) {
                    targetPos = DEFAULT_INDEX_PASSPORT;
                } else if (mType.equals("4")) {
                    targetPos = DEFAULT_INDEX_EMPLOYEE;
                } else if (mType.equals("5")) {
                    targetPos = DEFAULT_INDEX_CAT;
                }

                // Posted so it runs after layout, when view_img_parent has real width and height.
                view_img_parent.post(new Runnable() {
                    @Override
                    public void run() {
                        int oriWidth = resultBitmap.getWidth();
                        int oriHeight = resultBitmap.getHeight();
                        int ratioWidth = view_img_parent.getWidth();
                        int ratioHeight = view_img_parent.getHeight();

                        Glide.with(mActivity)
                                .load(resultBitmap)
                                .override(ratioWidth, ratioHeight)
                                .into(iv_img);

                        // Fits the photo inside the container while keeping its aspect ratio, e.g.
                        // 600x800 in 1000x1000: ratio = min(1.667, 1.25) = 1.25, giving 750x1000.
                        float ratio = Math.min((float) ratioWidth / oriWidth, (float) ratioHeight / oriHeight);
                        int width = (int) (oriWidth * ratio);
                        int height = (int) (oriHeight * ratio);

                        ViewGroup.LayoutParams params = iv_img.getLayoutParams();
                        params.width = width;
                        params.height = height;

                        iv_img.setLayoutParams(params);

                        ViewGroup.LayoutParams paramsTouch = view_img_parent.getLayoutParams();
                        paramsTouch.width = width;
                        paramsTouch.height = height;

                        // The shadow takes only the fitted width. Its height stays as laid out.
                        ViewGroup.LayoutParams paramsShadow = iv_shadow.getLayoutParams();
                        paramsShadow.width = width;
                        iv_shadow.setLayoutParams(paramsShadow);

                        iv_shadow.setVisibility(View.VISIBLE);
                    }
                });

                // With a default position, the adapter is marked and an init-mode click is
                // simulated, so the progress dialog is not dismissed here. Without one, it is
                // dismissed directly.
                if (targetPos != -1) {
                    mPC4Adapter.setCheckPos(targetPos);
                    mPC4Adapter.notifyItemChanged(targetPos, "PAYLOAD_CHECK");
                    mPC4Adapter.onItemClick(targetPos, PC4Adapter.MODE_CLICK_INIT);
                } else {
                    AndroidUtils.dismissProgress();
                }
            }
        }).execute();
    }

    private void init() {
        iv_img = findViewById(R.id.iv_img);
        view_img_parent = findViewById(R.id.view_img_parent);

        recycler_view_background = findViewById(R.id.recycler_view_background);

        btn_next = findViewById(R.id.btn_next);
        btn_prev = findViewById(R.id.btn_prev);

        TextView tv_remove = findViewById(R.id.tv_remove);
        btn_home = findViewById(R.id.btn_home);
        iv_shadow = findViewById(R.id.iv_shadow);

        ImageView iv_remove_arrow = findViewById(R.id.iv_remove_arrow);
        tv_remove.setTextColor(getResources().getColor(R.color.picture_correct_title_on));
        iv_remove_arrow.setImageResource(R.drawable.arrow_on);

        TitleAnimation titleAnimation = new TitleAnimation(this, tv_remove);

        btn_next.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_home.setOnClickListener(this);

        // The photo type is stored in preferences, and null means none was saved. Later equals
        // calls on mType assume it is set.
        mType = PrefUtil.getPrefData(mContext, "type", null);

        // Copies the filter step's static output; onCreate finishes the screen if it is null.
        resultBitmap = PC3FilterActivity.filteredBitmap;
    }

    @Override
    public void onClick(View v) {
        if(v == btn_next){
            // A shared lock against rapid repeated taps, applied before any other check.
            if (AndroidUtils.isBtnBlocked) return;
            AndroidUtils.processBtnLock();

            NetworkManager networkManager = new NetworkManager();
            // When offline, the method returns before disabling the button, so the user can simply
            // tap again.
            if (!networkManager.getNetworkStatus(mActivity).isConnect) {
                ToastUtils.showToastCenter(mActivity, getResources().getString(R.string.zx_weak_network_re));

                return;
            } else {
                btn_next.setEnabled(false);
            }

            // The adapter exists only after the watermark callback, so taps before that just
            // re-enable the button.
            if (mPC4Adapter == null) {
                btn_next.setEnabled(true);

                return;
            }

            if (IDPhotoUtils.isVISA(mType)) {/* VISA */
                // For VISA, position 0 is already a real background, so only a negative position
                // means nothing was chosen. The dialog's OK handler re-enables the button.
                if (mPC4Adapter.getCheckPos() < 0) {
                    mPC4Adapter.setCheckPos(-1);
                    // 원본 외에 무조건 1개 고르기!
                    PopupMarkDialog passportDialog
                            = new PopupMarkDialog(this, getResources().getString(R.string.picture_remove_cannot_find_person),
                            getResources().getString(R.string.zx_ok), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            btn_next.setEnabled(true);
                        }
                    });
                } else {
                    startPictureLastConfirmActivity();
                }
            } else {
                // For other types, position 0 is "origin", so 0 or less means the background is
                // unchanged. The user must confirm going on without a change.
                if (mPC4Adapter.getCheckPos() <= 0) {
                    // Type "3" adds a second line to the same confirmation text.
                    if (mType.equals("3")) {//여권 -> 추가문구 띄어주기
                        PopupMarkDialog notChangeDialog = new PopupMarkDialog(this,
                                getResources().getString(R.string.picture_remove_bg_direct_order) + "\n"
                                        + getResources().getString(R.string.picture_remove_passport_is_white_bg_pass_port),
                                getResources().getString(R.string.zx_yes),
                                getResources().getString(R.string.zx_no),
                                new DialogInterface.OnClickListener() {
                                    // "Yes" opens the next screen and re-enables the button at
                                    // once, in addition to the re-enable in onActivityResult.
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        startPictureLastConfirmActivity();
                                        btn_next.setEnabled(true);
                                    }
                                },
                                new DialogInterface.OnCancelListener() {
                                    // Cancelling only re-enables the button, leaving the selection
                                    // as it was.
                                    @Override public void onCancel(DialogInterface dialog) {
                                        btn_next.setEnabled(true);
                                    }
                                });
                    } else {
                        PopupMarkDialog notChangeDialog = new PopupMarkDialog(this,
                                getResources().getString(R.string.picture_remove_bg_direct_order),
                                getResources().getString(R.string.zx_yes),
                                getResources().getString(R.string.zx_no),
                                new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        startPictureLastConfirmActivity();
                                        btn_next.setEnabled(true);
                                    }
                                },
                                new DialogInterface.OnCancelListener() {
                                    @Override public void onCancel(DialogInterface dialog) {
                                        btn_next.setEnabled(true);
                                    }
                                });
                    }
                } else {
                    startPictureLastConfirmActivity();
                }
            }
        } else if(v == btn_prev) {
            finish();
        } else if(v == btn_home) {
            // The confirmation text comes from preferences and is empty if none was saved.
            String back_msg = PrefUtil.getPrefData(this, AppData.data_delivery_back_msg, "");
            PopupMarkDialog goHomeDlg = new PopupMarkDialog(this, back_msg,
                    getResources().getString(R.string.zx_yes),
                    getResources().getString(R.string.zx_no),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // CLEAR_TOP returns to an existing MainActivity and removes the
                            // screens above it.
                            startActivity(new Intent(PC4RemoveBgActivity.this, MainActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog) {
                        }
                    });
        }
    }

    /**
     * Saves the selected background and opens product selection in remove-background mode.
     */
    public void startPictureLastConfirmActivity() {
        Intent intent = PC5ProductSelectActivity.getIntent(this, mType, PC5ProductSelectActivity.MODE_REMOVE_BG);

        // Stores the first checked index as a string, e.g. a check at index 2 gives "2". If
        // nothing is checked, the value stays at whatever was set before, "0" after onCreate.
        for (int idx = 0; idx < mPC4Adapter.isIvCheckArr.length; idx++) {
            if (mPC4Adapter.isIvCheckArr[idx]) {
                isBackgroundIndex = idx + "";
                break;
            }
        }

        startActivityForResult(intent, REQUEST_RESULT_4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from product selection, including cancel, re-enables the next button.
        if (requestCode == REQUEST_RESULT_4) {
            btn_next.setEnabled(true);
        }
    }
}
