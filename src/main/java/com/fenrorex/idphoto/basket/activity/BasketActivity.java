/*
 * Shows saved photo items in one of two modes, an unordered basket or an ordered keep box, and
 * sends the checked basket items to the server. onCreate reads the mode, init sets up the bars for
 * it, the DAO loads the matching rows, and a watermark task then builds the list adapter. An order
 * tap runs onClick, then startSendProcess, which checks the network and may ask about mobile data,
 * then orderProcess, which fetches upload info and starts one upload task per checked item at the
 * same time. Per-item success callbacks count up progressIndex and, once every item has succeeded,
 * hand a BundleOrderData to the web view screen. mIsSending is shared by all these steps and
 * blocks taps and repeated sends while a batch runs.
 */
package com.fenrorex.idphoto.basket.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.BundleOrderData;
import com.fenrorex.idphoto.basket.adapter.BasketAdapter;
import com.fenrorex.idphoto.basket.asynctask.GetWaterMarkBitmap;
import com.fenrorex.idphoto.basket.presenter.Parameter;
import com.fenrorex.idphoto.basket.presenter.UploadImagePresenter;
import com.fenrorex.idphoto.basket.presenter.UploadInfoPresenter;
import com.fenrorex.idphoto.basket.response.ResponseUploadImage;
import com.fenrorex.idphoto.basket.response.ResponseUploadInfo;
import com.fenrorex.idphoto.camera_preview.activity.PC5ProductSelectActivity;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.dialog.PopupProgress;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.root.ZXNetworkManagingApplication;
import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.webview.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/*
 *
 * 장바구니 인텐트를 BasketActivity.getIntent로 이용할대 basket_mode를 선택할수있음
 *
 * BASKET_MODE_KEEP 보관함 모달
 * BASKET_MODE_BASKET   장바구니 모드
 *
 * 뷰의 초기화가 init 에서 이루어지고, 주문하기는 onClick에서 orderProcess로 이어진다.
 * */
public class BasketActivity extends RootActivity implements View.OnClickListener {
    /**
     * Key under which the order Bundle is put on the web view intent once every upload has
     * succeeded.
     */
    public static final String BUNDLE_DATA = "BUNDLE_DATA";
    /**
     * Key for the serialized BundleOrderData inside that Bundle.
     */
    public static final String ORDER_WEB_VIEW_DATA = "ORDER_WEB_VIEW_DATA";
    /**
     * These are static and not final, so other code can reassign them. The values 1 and 2 are also
     * what editItem passes on to the product select screen.
     */
    public static int BASKET_MODE_KEEP = 2; // 보관함 모드
    public static int BASKET_MODE_BASKET = 1;   // 장바구니 모드


    private RootActivity mActivity;
    /**
     * Read once in onCreate from the "basket_mode" extra. A value of 0, which is the default when
     * the extra is absent, matches neither mode, so the mode branches in onCreate and init do
     * nothing and the list stays empty.
     */
    public int basket_mode;   // 장바구니 모드 및 보관함모드 (BasketActivity.BASKET_MODE_BASKET or BasketActivity.BASKET_MODE_KEEP)
    private RecyclerView mRecyclerViewBasket;
    private BasketAdapter mBasketAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private BasketDao basketDao;

    public Button btn_order;

    private TextView tv_title, tv_keep_cnt;
    private ViewGroup btn_prev, btn_home;

    public ViewGroup view_bottom_mode_keep;  // bottom 을 감싸고 있는 뷰  (이미지 이동,삭제등이 있는부분)

    /**
     * Rows loaded from the DAO for the current mode. The adapter receives this list, and
     * setTvKeepCnt counts its size.
     */
    private ArrayList<BasketDto> basketDtoLists;

    /**
     * Holds only the most recently started upload task. onNetworkChanged checks whether it is
     * cancelled.
     */
    private AsyncTask<Parameter, Void, ResponseUploadImage> uploadFileTask;
    /**
     * Collects every task of the current batch so that the cellular cancel can stop all of them.
     * orderProcess clears it before each new batch.
     */
    private final ArrayList<AsyncTask<Parameter, Void, ResponseUploadImage>> uploadFileTasks = new ArrayList<>();

    /**
     * Number of items in the current batch that have uploaded successfully. It is compared to the
     * checked list size to detect when the batch is done.
     */
    private int progressIndex = 0;
    private PopupProgress mPopupProgress;
    public static String TAG = "BasketActivity";
    /**
     * Static flag set to true while the cellular permission prompt in onNetworkChanged is open,
     * and set back to false on either answer.
     */
    public static boolean isPause = false;
    /**
     * True from the order tap that asks for the upload info until the batch finishes, first fails
     * or is cancelled.
     */
    private boolean mIsSending = false;
    /**
     * When true, a switch to mobile data during a send shows a toast instead of the permission
     * prompt. orderProcess sets it from its argument, and the prompt's OK button sets it to true.
     */
    private boolean notPopupAskCellularAllow = false;

    /**
     * Builds the intent that starts this screen. basket_mode should be BASKET_MODE_BASKET or
     * BASKET_MODE_KEEP, because any other value leaves the screen without a mode.
     */
    public static Intent getIntent(Activity act, int basket_mode) {
        Intent intent = new Intent(act, BasketActivity.class);
        intent.putExtra("basket_mode", basket_mode);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        mActivity = this;


        // 초기화 및 디비에서 데이터 가져오기

        basket_mode = getIntent().getIntExtra("basket_mode", 0);   // 장바구니 모드
        // Must run after basket_mode is read, because init picks which buttons and title to show
        // from it.
        init();
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        basketDao = new BasketDao(mActivity);
        basketDtoLists = new ArrayList<>();
        // Basket mode loads items that are not yet ordered and hides the count label. Keep mode
        // loads ordered items and fills in the count.
        if (basket_mode == BASKET_MODE_BASKET) {
            basketDtoLists = basketDao.selectBasketDto(BasketDao.SELECT_MODE_NOT_ORDERED);
            tv_keep_cnt.setVisibility(View.GONE);
        } else if (basket_mode == BASKET_MODE_KEEP) {
            basketDtoLists = basketDao.selectBasketDto(BasketDao.SELECT_MODE_ORDERED);
            setTvKeepCnt();
        }

        //워터마크 적용
        new GetWaterMarkBitmap(BasketActivity.this, new GetWaterMarkBitmap.Callback() {
            @Override
            public void waterMark(Bitmap mWaterMark) {
                mBasketAdapter = new BasketAdapter(BasketActivity.this, mWaterMark, basketDtoLists, basketDao);
                mRecyclerViewBasket = (RecyclerView) findViewById(R.id.recycler_view_basket);
                mRecyclerViewBasket.setLayoutManager(mLinearLayoutManager);
                mRecyclerViewBasket.setAdapter(mBasketAdapter);
                // Refreshes the order button background once the adapter exists, so the first
                // state matches the checked items.
                setBtnOrderEnable();
            }
        }).execute();

    }

    /**
     * Writes the keep-mode count text and colors the count digits red. It has no effect in basket
     * mode.
     */
    public void setTvKeepCnt() {
        if (basket_mode == BASKET_MODE_KEEP) {
            String keep_cnt = basketDtoLists.size() + "";    //리스트 전체 갯수들 반환
            String result = getResources().getString(R.string.keep_cnt, keep_cnt);

            // spannable text
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(result);
            // The red span starts at character 5 of the formatted string and covers as many
            // characters as the count has digits. For example, a count of 12 has two digits, so
            // characters 5 and 6 turn red. This works only if the string resource places the count
            // at that offset.
            int start = 5;
            int len = keep_cnt.length();
            int color = getResources().getColor(R.color.text_color_red);
            sb.setSpan(new ForegroundColorSpan(color), start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_keep_cnt.setText(sb);
        }
    }


    /**
     * Looks up the header and bottom views and sets their visibility for the current mode. The
     * outbox, previous-text and next buttons are hidden in both modes.
     */
    private void init() {
        tv_keep_cnt = (TextView) findViewById(R.id.tv_keep_cnt);

        View btnOutbox = findViewById(R.id.btn_outbox);
        btnOutbox.setVisibility(View.GONE);

        View tvPrev = findViewById(R.id.tv_prev);
        View btnNext = findViewById(R.id.btn_next);
        tvPrev.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);

        tv_title = (TextView) findViewById(R.id.tv_title);


        btn_prev = findViewById(R.id.btn_prev);
        btn_home = findViewById(R.id.btn_home);
        btn_order = findViewById(R.id.btn_order);
        view_bottom_mode_keep = findViewById(R.id.view_bottom_mode_keep);

        // Keep mode shows the back button and the bottom bar for moving or deleting images, and
        // hides the home and order buttons. Basket mode does the opposite.
        if (basket_mode == BASKET_MODE_KEEP) { //보관함 모드
            btn_order.setVisibility(View.GONE);
            btn_home.setVisibility(View.GONE);

            btn_prev.setVisibility(View.VISIBLE);
            view_bottom_mode_keep.setVisibility(View.VISIBLE);
            tv_title.setText(R.string.basket_title_keep);
        } else if (basket_mode == BASKET_MODE_BASKET) { // 장바구니 모드
            btn_home.setVisibility(View.VISIBLE);

            btn_prev.setVisibility(View.GONE);
            view_bottom_mode_keep.setVisibility(View.GONE);

            btn_order.setVisibility(View.VISIBLE);
            tv_title.setText(R.string.basket_title_basket);
        }

        // All three buttons go to onClick, even the ones hidden in the current mode.
        btn_prev.setOnClickListener(this);
        btn_home.setOnClickListener(this);
        btn_order.setOnClickListener(this);

    }

    @Override
    protected void onNetworkChanged(boolean isWifi) {
        if (mIsSending) {
            if (PrefUtil.getPrefData(this, "DATA_CHECK_LTE_DATA", false)) {
                if (isWifi) {
                    ToastUtils.showToastCenter(this, R.string.zx_send_wifi);
                } else {
                    ToastUtils.showToastCenter(this, R.string.zx_send_wifi_to_cel);
                }
            } else {
                if (!notPopupAskCellularAllow) {
                    // The prompt's OK button lets the send continue and stops further prompts. Its
                    // cancel listener stops the whole batch.
                    isPause = true;
                    new PopupMarkDialog(this, getString(R.string.zx_send_wifi_to_cel_disallow), getString(R.string.zx_ok), getString(R.string.zx_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isPause = false;
                            notPopupAskCellularAllow = true;
                            ToastUtils.showToastCenter(BasketActivity.this, R.string.zx_start_resend);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancels every task of the batch and ends the send, so the buttons
                            // work again.
                            for (AsyncTask<Parameter, Void, ResponseUploadImage> task : uploadFileTasks) {
                                task.cancel(true);
                            }
                            mIsSending = false;
                            if (mPopupProgress != null && mPopupProgress.isShowing()) {
                                mPopupProgress.dismiss();
                            }
                            isPause = false;
                            ToastUtils.showToastCenter(BasketActivity.this, R.string.zx_send_cancel_upload);
                        }
                    });
                } else {
                    // When the user has already allowed mobile data, a toast is shown unless the
                    // most recent task has been cancelled.
                    if (uploadFileTask == null || !uploadFileTask.isCancelled()) {
                        ToastUtils.showToastCenter(this, R.string.zx_send_wifi_to_cel);
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        if (basket_mode == BASKET_MODE_KEEP) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored while a batch is sending, including back and home.
        if (mIsSending) {
            return;
        }

        if (v == btn_prev) {
            onBackPressed();
        } else if (v == btn_home) {
            // Shared debounce: a home tap is dropped if the button lock is active, and otherwise
            // the lock is set before navigating.
            if (AndroidUtils.isBtnBlocked) {
                return;
            } else {
                AndroidUtils.processBtnLock();
            }

            Intent mainIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity in the back stack and closes the
            // screens above it.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        } else if (v == btn_order) {  // 주문하기
            // Needs at least one checked item. Otherwise a short 1500 ms popup is shown and
            // nothing is sent.
            // Until the watermark task has built the adapter nothing can be checked.
            if (mBasketAdapter == null || mBasketAdapter.getCheckedLists().size() == 0) {
                PopupMarkDialog popupMarkDialog = new PopupMarkDialog(BasketActivity.this, mActivity.getResources().getString(R.string.basket_select_item), 1500L);
                popupMarkDialog.show();
            } else {
                startSendProcess();
            }
        }
    }

    /**
     * Chooses how to start the order based on the network. On Wi-Fi it sends right away. With no
     * connection it only shows a notice. On mobile data it always asks for confirmation first,
     * showing one of two warning messages depending on the mobile-data preference, which defaults
     * to on here. Cancelling either prompt does nothing.
     */
    private void startSendProcess() {
        if (ZXNetworkManagingApplication.isWifi()) {
            orderProcess(false);        // 주문
        } else if (!ZXNetworkManagingApplication.isConnected()) {
            new PopupMarkDialog(
                    BasketActivity.this,
                    getString(R.string.popup_title_base),
                    getString(R.string.zx_send_network_disconnect),
                    getString(R.string.zx_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            PrefUtil prefUtil = new PrefUtil(BasketActivity.this);
            if (!prefUtil.getPrefData("DATA_CHECK_LTE_DATA", true)) {
                new PopupMarkDialog(
                        BasketActivity.this,
                        getString(R.string.popup_title_base),
                        getString(R.string.zx_send_mobile_data),
                        getString(R.string.zx_ok), getString(R.string.zx_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passing true marks mobile data as already allowed, so a later
                                // network change during this send will not ask again.
                                orderProcess(true);     // 주문
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
            } else {
                String message = getString(R.string.zx_alert_data_transfer_warning);
                String title = getString(R.string.popup_title_base);

                // Closes any progress popup that is still showing before the warning appears.
                if (mPopupProgress != null && mPopupProgress.isShowing()) {
                    mPopupProgress.dismiss();
                }

                new PopupMarkDialog(
                        BasketActivity.this,
                        title,
                        message,
                        getString(R.string.zx_ok), getString(R.string.zx_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                orderProcess(true);     // 주문
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
            }
        }
    }

    @Override
    protected void onNetworkConnected(boolean isWifi) {
        super.onNetworkConnected(isWifi);
    }

    @Override
    protected void onNetworkDisconnected() {
        super.onNetworkDisconnected();
    }

    private void orderProcess(final boolean allowCellular) {
        // Wi-Fi sends pass false, so a later switch to mobile data brings up the prompt in
        // onNetworkChanged.
        notPopupAskCellularAllow = allowCellular;
        // Set before the info request, so a second tap can't start a second batch meanwhile.
        mIsSending = true;
        uploadFileTasks.clear();
        // Both URLs come from preferences and default to null when they have not been stored.
        final String URL = PrefUtil.getPrefData(mActivity, "upload_info_url", null);
        final String URL_SUCCESS = PrefUtil.getPrefData(mActivity, "success_url", null);
        //여기서는 단순 업로드 정보만 읽어옴
        UploadInfoPresenter.getUploadInfo(URL, getDeviceId_2(), new UploadInfoPresenter.GetUploadInfoListener() {
            //업로드정보를 성공적으로 읽어왔을경우
            @Override
            public void onSuccess(final ResponseUploadInfo mResponseUploadInfo) {
                // The info response can arrive after the screen is closing or after the user
                // cancelled the send, so nothing is shown then.
                if (isFinishing() || !mIsSending) {
                    return; // 예외처리
                }

                Log.d(TAG, "onSuccess");
                //전송할 경로 확정됨
                String strFirstUrl = PrefUtil.getPrefData(BasketActivity.this, AppData.data_img_upload_first_url, "");
                if (!TextUtils.isEmpty(strFirstUrl)) {
                    // Each "%@" in the stored first upload URL is replaced by the host from the
                    // upload info. An empty stored URL is passed on unchanged.
                    strFirstUrl = strFirstUrl.replace("%@", mResponseUploadInfo.result.host);
                }
                final String firstUrl = strFirstUrl;
                // Resets the success counter before the batch, so a previous order's count does
                // not carry over.
                progressIndex = 0;
                //업로드 프로그레스바 표시
                mPopupProgress = new PopupProgress(BasketActivity.this, mBasketAdapter.getCheckedLists());
                mPopupProgress.show();
                //실제 업로드 과정
                final HashMap<String, String> uniqueIdFileNameMap = new HashMap<>();
                // All checked items start uploading at once rather than one after another.
                // Completion is counted in the per-item callbacks.
                for (BasketDto mBasketDto : mBasketAdapter.getCheckedLists()) {
                    mIsSending = true;
                    uploadImage(mBasketDto, uniqueIdFileNameMap, firstUrl, mResponseUploadInfo, mBasketAdapter.getCheckedLists());
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                mIsSending = false;
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.text_network_error);
                }
                new PopupMarkDialog(BasketActivity.this, message, getResources().getString(R.string.zx_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mainIntent = new Intent(BasketActivity.this, MainActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                    }
                });
                Log.d(TAG, "onFailure2 ");
            }

            // Loads the item's stored images, works out its size and card label, builds the upload
            // Parameter, starts the task, and records that task in uploadFileTasks.
            private void uploadImage(final BasketDto mBasketDto, final HashMap<String, String> uniqueIdFileNameMap, String strFirstUrl, ResponseUploadInfo mResponseUploadInfo, final ArrayList<BasketDto> orderLists) {
                //업로드를 성공하면 저장이미지와 맵정보를 넘겨주어야 모바일 웹뷰가 작동함
                byte[] previewImage = Commons.loadImageInternalStorage(mActivity, mBasketDto.specification_file_path_preview);
                byte[] trimmedImage = Commons.loadImageInternalStorage(mActivity, mBasketDto.specification_file_path);
                //장바구니 화면 전송은 여기에 구간에 작성되었다.
                byte[] orderImage = mBasketDto.getOrderBytes(mActivity);
                byte[] slideOriginImage = Commons.loadImageInternalStorage(mActivity, mBasketDto.slide_origin_path);
                byte[] smallTrimmedImage = null;
                // The small trimmed image is loaded only when image_origin_path is set, and
                // otherwise stays null.
                if (!TextUtils.isEmpty(mBasketDto.image_origin_path)) {
                    smallTrimmedImage = Commons.loadImageInternalStorage(mActivity, mBasketDto.image_origin_path);
                }
                long is_imgsize_KB = 0;
                String niceCard_type = "";
                // Only order types "1" and "2" get a card label and a size. Other types send an
                // empty label and a size of 0.
                if (mBasketDto.idphoto_order_type.equals("1") || mBasketDto.idphoto_order_type.equals("2")) {
                    // For type "3", the passport size code picks the label: codes 1 to 3 map to
                    // fixed strings, and code 4 builds a width-by-height string from the resized
                    // image. If that size can't be read, the label stays empty.
                    if (mBasketDto.type.equals("3")) {
                        if (!TextUtils.isEmpty(mBasketDto.type_pass_port_size)) {
                            if ("1".equals(mBasketDto.type_pass_port_size)) {
                                niceCard_type = getResources().getString(R.string.drive_license);
                            } else if ("2".equals(mBasketDto.type_pass_port_size)) {
                                niceCard_type = getResources().getString(R.string.passport);
                            } else if ("3".equals(mBasketDto.type_pass_port_size)) {
                                niceCard_type = getResources().getString(R.string.registration);
                            } else if ("4".equals(mBasketDto.type_pass_port_size)) {
                                int[] size = Commons.loadImageSizeInternalStorage(mActivity, mBasketDto.image_resize_path);
                                if (size != null) {
                                    niceCard_type = mActivity.getResources()
                                            .getString(R.string.size_change_user_width_height, "" + size[0], "" + size[1]);
                                }
                            }
                        }
                    }

                    if (orderImage != null) {
                        Commons.byteArrayToBitmap(orderImage);
                        File fImg = new File(mBasketDto.getInternalOrderPath(mActivity));
                        long lImg = fImg.length();
                        // The size is the order file's length in bytes divided by 1024 and
                        // truncated. For example, 2,560 bytes gives 2.5, which is stored as 2.
                        is_imgsize_KB = (long) (lImg / 1024f);
                        Log.d(AndroidUtils.TAG, "!@# 장바구니 화면 전송: file.length(): " + lImg + "\tis_imgsize_KB: " + is_imgsize_KB);
                        Log.d(AndroidUtils.TAG, "!@# 장바구니 화면 전송: is_background: " + mBasketDto.is_background);
                        Log.d(AndroidUtils.TAG, "!@# 장바구니 화면 전송: orderFileSize: " + lImg);
                    }
                }

                //mResponseUploadInfo는 getUploadInfo()에서 받아온 호스트, 카운터 아이디, uniqid 정보를 담고있다.
                final Parameter params =
                        new Parameter(
                                strFirstUrl, mResponseUploadInfo.result.host, "2",
                                mResponseUploadInfo.result.counter_id, "jpg", is_imgsize_KB, mBasketDto, mBasketDto.filename, mBasketDto.file_size, "0", "1536",
                                "", "p", mBasketDto.quantity, "0", "0", mBasketDto.type,
                                mResponseUploadInfo.result.uniqid, "2138",
                                trimmedImage, previewImage, orderImage, slideOriginImage, smallTrimmedImage,
                                mBasketDto.is_gallery,
                                mBasketDto.idphoto_order_type, niceCard_type
                        );

                // Reassigned for each checked item, so after the loop this field holds only the
                // last task started. uploadFileTasks keeps every task for the cellular cancel in
                // onNetworkChanged.
                uploadFileTask = UploadImagePresenter.actUploadImage(params, new UploadImagePresenter.GetUploadImageListener() {
                    @Override
                    public void onSuccess(final ResponseUploadImage baseResponse) {
                        Log.d(TAG, "onSuccess");
                        // Only successes increase the count. With 3 checked items, the first two
                        // successes set the progress to 1 and 2, and the third reaches 3 and
                        // finishes the batch.
                        progressIndex++;

                        String localFileName = baseResponse.filename;
                        // Stores the server's file name under the item's uniqueId so that the web
                        // view order data can match uploads to items.
                        uniqueIdFileNameMap.put(mBasketDto.uniqueId, localFileName);
                        if (progressIndex == orderLists.size()) {
                            // Clearing the flag before leaving lets the buttons work again when
                            // the user comes back to this screen.
                            mIsSending = false;

                            if (mPopupProgress != null && mPopupProgress.isShowing()) {
                                mPopupProgress.dismiss();
                            }

                            String device_id = getDeviceId_2();
                            String os_version = getVersionCode(mActivity) + "";
                            String model = AndroidUtils.getDeviceName();
                            String sdk_int = Build.VERSION.SDK_INT + "";
                            String uniqid = mResponseUploadInfo.result.uniqid;
                            String counter_id = mResponseUploadInfo.result.counter_id;

                            //데이터 묶음 전송과정
                            BundleOrderData orderData = new BundleOrderData(URL_SUCCESS, orderLists, "2", device_id, os_version, model, uniqid, counter_id, sdk_int, params.uploadHost, uniqueIdFileNameMap);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(ORDER_WEB_VIEW_DATA, orderData);

                            Intent intent = WebViewActivity.getIntent(BasketActivity.this, URL_SUCCESS, TAG);
                            intent.putExtra(BUNDLE_DATA, bundle);
                            startActivity(intent);
                        } else {
                            // Progress moves forward only for successes that are not the last one.
                            mPopupProgress.setProgress(progressIndex);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        Log.d(TAG, "onFailure");
                        if (mPopupProgress != null && mPopupProgress.isShowing()) {
                            mPopupProgress.dismiss();
                        }

                        if (mIsSending) {
                            mIsSending = false;
                            if (TextUtils.isEmpty(message)) {
                                message = getResources().getString(R.string.zx_send_network_disconnect);
                            }
                            // The OK button only closes the popup and does not start any retry.
                            new PopupMarkDialog(BasketActivity.this, message, getResources().getString(R.string.zx_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }
                    }
                });
                // Added after the task has started, so the cancel loop can reach it.
                uploadFileTasks.add(uploadFileTask);
            }
        });

        Log.d(TAG, "test");
    }

    /**
     * Opens the product select screen to edit one item, passing its uniqueId along with 2 for keep
     * mode or 1 for basket mode.
     */
    public void editItem(BasketDto basketDto) {
        // 편집하기
        if (basket_mode == BASKET_MODE_KEEP) {
            Intent intent = PC5ProductSelectActivity.getIntent(this, basketDto.type, 2);
            intent.putExtra("uniqueId", basketDto.uniqueId);
            startActivity(intent);
        } else if (basket_mode == BASKET_MODE_BASKET) {
            Intent intent = PC5ProductSelectActivity.getIntent(this, basketDto.type, 1);
            intent.putExtra("uniqueId", basketDto.uniqueId);
            startActivity(intent);
        }
    }

    /**
     * Shows the order button as enabled when any item is checked and as disabled when none is.
     * Only the background changes, and onClick checks the checked items again on its own. It
     * returns early outside basket mode or before the adapter exists.
     */
    public void setBtnOrderEnable() {
        if (basket_mode != BASKET_MODE_BASKET) {
            return;
        }
        if (mBasketAdapter == null || mBasketAdapter.mCheckedLists == null) {
            return;
        }

        boolean isAnyChecked = false;
        for (int i = 0; i < mBasketAdapter.mCheckedLists.size(); i++) {
            if (mBasketAdapter.mCheckedLists.get(i).booleanValue()) {
                isAnyChecked = true;
                break;
            }
        }

        if (isAnyChecked) {
            btn_order.setBackgroundResource(R.drawable.btn_ok_bg_enable);
        } else {
            btn_order.setBackgroundResource(R.drawable.btn_ok_bg_disable);
        }
    }
}
