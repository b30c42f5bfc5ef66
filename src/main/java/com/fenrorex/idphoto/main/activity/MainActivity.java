/*
 * The network chain and the type list reach the activity through mActivity. The progress dialog
 * opened in actionPriceMap stays up across the price map call and PriceBgTask, and each path that
 * ends the chain dismisses it. Both the header buttons and the type rows pass the shared
 * AndroidUtils button lock before acting. The cart badge is reread from BasketDao at creation and
 * on every resume. isOnCamera, set in startPhoto and cleared in onActivityResult, keeps a second
 * camera screen from opening while one runs.
 */
package com.fenrorex.idphoto.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.ZXPreferences;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.camera_preview.activity.CameraStartActivity;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.main.presenter.PriceMapPresenter;
import com.fenrorex.idphoto.main.presenter.UpdateCheckPresenter;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.main.response.ResponseUpdateCheck;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.PopupUtil;
import com.fenrorex.idphoto.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 메인(홈) 화면
 *
 * onCreate 에서 업데이트 체크(UpdateCheckPresenter) -> 서버 설정값 저장 -> 가격표(PriceMapPresenter)
 * -> 종류별 가이드 이미지 저장 순서로 진행되고, 끝나면 증명사진 종류 버튼을 보여준다.
 * 종류를 누르면 웹뷰의 movement:?type=N 과 같이 "type" 저장 후 CameraStartActivity 로 이동한다.
 * */
public class MainActivity extends RootActivity implements View.OnClickListener {
    public static String TAG = "MainActivity";

    /**
     * This request code is matched in onActivityResult to clear isOnCamera when the camera screen
     * returns.
     */
    public static final int REQUEST_IS_CAMERA_ON = 1531;

    /**
     * It is set in onCreate, and the inner task, adapter and listeners use it to reach this
     * activity.
     */
    private MainActivity mActivity;

    public View btn_cart;               // 장바구니 버튼 (WebUtils.actWebView 에서 보이기 처리)
    private TextView tv_cart_count;
    private View btn_reorder;           // 다시 주문하기 (보관함)
    private RecyclerView rv_type;
    private TypeAdapter mTypeAdapter;

    /**
     * It is true from the moment startPhoto launches CameraStartActivity until its result comes
     * back, and blocks a second launch in between.
     */
    private boolean isOnCamera;

    /**
     * move_mode 0 은 홈 화면 (WebViewActivity 의 app 스킴 home 모드가 0 으로 부른다).
     */
    public static Intent getIntent(Context context, int move_mode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("move_mode", move_mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RootActivity 가 앞으로 가져온 경우 등에서 이미 finish 했다면 더 진행하지 않는다.
        if (isFinishing()) return;
        setContentView(R.layout.activity_main);
        mActivity = this;

        // init must run before the deep link and the update check, because setCartCount and the
        // adapter need the views it finds.
        init();

        // 딥링크로 들어온 경우 웹페이지를 띄운다.
        String deepLinkUrl = getIntent().getStringExtra("deepLinkUrl");
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            // The web page opens on top while the update check below still runs for this screen
            // underneath.
            startActivity(WebViewActivity.getIntent(this, deepLinkUrl));
        }

        // Starting the chain here leads to the update check, then the stored settings, the price
        // map, the guide images and finally the type buttons.
        actionUpdateCheck();
        sendAnalytics("메인");
    }

    private void init() {
        btn_cart = findViewById(R.id.btn_main_cart);
        tv_cart_count = findViewById(R.id.tv_main_cart_count);
        btn_reorder = findViewById(R.id.btn_main_reorder);
        rv_type = findViewById(R.id.rv_main_type);

        btn_cart.setOnClickListener(this);
        btn_reorder.setOnClickListener(this);

        mTypeAdapter = new TypeAdapter();
        rv_type.setLayoutManager(new GridLayoutManager(this, 2));
        rv_type.setAdapter(mTypeAdapter);

        // The badge starts from the stored count of basket entries in the not-ordered mode.
        setCartCount(BasketDao.getInstance(this).selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is reread on every resume, so changes made on the basket screen show up on
        // return.
        setCartCount(BasketDao.getInstance(this).selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED));
    }

    private void setCartCount(int cnt) {
        // tv_cart_count is null when onCreate returned before init because the activity was
        // finishing; the badge update is skipped then.
        if (tv_cart_count != null) {
            tv_cart_count.setText(String.valueOf(cnt));
            // A count of zero dims the cart button to 0.4 alpha and hides the badge. Any other
            // count, for example 3, shows "3" at full opacity.
            if (cnt == 0) {
                btn_cart.setAlpha(0.4f);
                tv_cart_count.setVisibility(View.GONE);
            } else {
                btn_cart.setAlpha(1.0f);
                tv_cart_count.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The lock is shared app-wide, so a click during the lock period is ignored here and on
        // every other screen that checks it.
        if (AndroidUtils.isBtnBlocked) return;
        AndroidUtils.processBtnLock();

        if (v == btn_cart) {            // 장바구니
            actionCartItem(BasketActivity.BASKET_MODE_BASKET);
        } else if (v == btn_reorder) {  // 다시 주문하기 (보관함)
            actionCartItem(BasketActivity.BASKET_MODE_KEEP);
        }
    }

    /**
     * 웹뷰의 movement:?type=N 과 같은 방법으로 촬영을 시작한다.
     */
    private void startPhoto(String type) {
        // The type is stored before the guard, so a second tap while the camera is still opening
        // overwrites the stored type even though no new screen starts.
        PrefUtil.setPrefData(mActivity, "type", type);
        if (!isOnCamera) {
            isOnCamera = true;
            Intent intent = new Intent(mActivity, CameraStartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_IS_CAMERA_ON);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isOnCamera is cleared whatever the result code, including a cancel, so the next tap can
        // open the camera again.
        if (requestCode == REQUEST_IS_CAMERA_ON) {
            isOnCamera = false;
        }
    }

    //============================================================================================//
    // 업데이트 체크

    private void actionUpdateCheck() {
        JSONObject params = new JSONObject();
        try {
            params.put("appkind", AppData.APP_KIND);
            params.put("device_keychain", getDeviceId_2());
            params.put("member_id", PrefUtil.getPrefData(this, AppData.DATA_CHECK_MEMBER_ID, ""));
            params.put("appversion", getVersionCode(this) + "");
            params.put("device", AndroidUtils.getDeviceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UpdateCheckPresenter.getUpdateCheck(params, new UpdateCheckPresenter.GetUpdateCheckListener() {
            @Override
            public void onSuccess(ResponseUpdateCheck response) {
                // A response that arrives after the screen started finishing is dropped, and
                // nothing is saved or requested.
                if (isFinishing()) return;
                saveUpdateCheckData(response);
                // Settings are saved before the price request starts, so the later steps and other
                // screens read the new values.
                actionPriceMap(response.price_map);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG, "update check onFailure " + code);
                // On failure the chain stops here: no price map is loaded and the type list stays
                // empty, with only the popup shown.
                showFailPopup(msg);
            }
        });
    }

    /**
     * 다른 화면에서 읽는 서버 설정값 저장
     */
    private void saveUpdateCheckData(ResponseUpdateCheck response) {
        // 웹뷰 주소 데이터
        PrefUtil.setPrefData(this, AppData.data_main_url, response.main_url);
        PrefUtil.setPrefData(this, AppData.data_picture_url, response.picture_url);
        PrefUtil.setPrefData(this, AppData.data_guide_url, response.guide_url);
        PrefUtil.setPrefData(this, AppData.data_guide_imgurl, response.guide_imgurl);
        PrefUtil.setPrefData(this, AppData.data_customer_url, response.customer_url);
        PrefUtil.setPrefData(this, AppData.data_privacy_url, response.privacy_url);
        PrefUtil.setPrefData(this, AppData.data_company_url, response.company_url);
        PrefUtil.setPrefData(this, AppData.data_privacy_fenrorex_url, response.privacy_fenrorex_url);
        PrefUtil.setPrefData(this, AppData.data_sizeinfo_url, response.sizeinfo_url);
        PrefUtil.setPrefData(this, AppData.data_privacy_imgurl, response.privacy_imgurl);
        PrefUtil.setPrefData(this, AppData.data_order_url, response.order_url);
        PrefUtil.setPrefData(this, AppData.data_mypage_url, response.mypage_url);
        PrefUtil.setPrefData(this, AppData.data_setpass_find_url, response.setpass_find_url);
        PrefUtil.setPrefData(this, AppData.data_point_url, response.point_url);
        PrefUtil.setPrefData(this, AppData.data_coupon_url, response.coupon_url);
        PrefUtil.setPrefData(this, AppData.data_review_url, response.review_url);
        PrefUtil.setPrefData(this, AppData.data_faq_url, response.faq_url);

        // 주문 / 업로드
        PrefUtil.setPrefData(this, AppData.DATA_TEMPLATE_URL, response.template_url);
        PrefUtil.setPrefData(this, AppData.DATA_SUCCESS_URL, response.success_url);
        PrefUtil.setPrefData(this, AppData.DATA_UPLOAD_INFO_URL, response.uploadinfo_url);
        PrefUtil.setPrefData(this, AppData.data_img_upload_first_url, response.img_upload_first_url);

        // 배경 제거
        PrefUtil.setPrefData(this, AppData.data_remove_api, response.remove_api);
        PrefUtil.setPrefData(this, AppData.data_remove_api_key, response.remove_api_key);
        // Only these object values are guarded, so a response without them keeps the previously
        // stored objects. The string fields above are written with whatever the response holds.
        if (response.remove_type_v1 != null) {
            PrefUtil.setPrefDataObjectToJson(this, AppData.data_remove_type_v1, response.remove_type_v1);
        }
        PrefUtil.setPrefData(this, AppData.data_errorreport_url, response.errorreport_url);
        PrefUtil.setPrefData(this, AppData.data_watermark_imgurl, response.watermark_imgurl);
        PrefUtil.setPrefData(this, AppData.data_onepixel_type, response.onepixel_type);

        // 홈으로 이동시 메시지
        PrefUtil.setPrefData(this, AppData.data_delivery_back_msg, response.delivery_back_msg);

        // 갤러리 이미지 최소 크기
        if (response.gallery_image != null) {
            PrefUtil.setPrefDataObjectToJson(this, AppData.data_gallery_image, response.gallery_image);
        }

        // 여권 / 비자 유의사항 주소
        if (response.passpointUrlObj != null) {
            // These addresses go through ZXPreferences rather than PrefUtil, so readers must look
            // them up there.
            ZXPreferences.getInstance().setPassPointUrlObj(this, response.passpointUrlObj);
        }
    }

    //============================================================================================//
    // 가격표

    private void actionPriceMap(String url) {
        // With no price map URL the chain ends silently: no progress is shown and no type buttons
        // appear.
        if (TextUtils.isEmpty(url)) return;
        // From here the progress stays open until onFailure, the early return below, or
        // PriceBgTask.onPostExecute closes it.
        AndroidUtils.showProgress(mActivity);
        PriceMapPresenter.getPriceMap(mActivity, url, getVersionCode(this) + "", AppData.APP_KIND, new PriceMapPresenter.GetPriceMapListener() {
            @Override
            public void onSuccess(ResponsePriceMap mResponsePriceMap) {
                // Missing data ends the chain the same way as a closing screen: the progress is
                // dismissed and the list stays empty.
                if (isFinishing() || mResponsePriceMap.data == null) {
                    AndroidUtils.dismissProgress();
                    return;
                }
                PrefUtil.setPriceMap(mActivity, mResponsePriceMap);

                // 배경 제거 후 적용할 배경 이미지 주소
                if (mResponsePriceMap.data.bg != null && mResponsePriceMap.data.bg.image != null) {
                    // One background URL is stored for each key of the response's image map.
                    for (Map.Entry<String, String> entry : mResponsePriceMap.getImageMap().entrySet()) {
                        PrefUtil.setRemoveBgUrl(mActivity, entry.getKey(), entry.getValue());
                    }
                }

                if (mResponsePriceMap.data.idphoto != null) {
                    // The idphoto entries become the task's varargs. The progress stays open until
                    // the task finishes.
                    new PriceBgTask().execute(mResponsePriceMap.data.idphoto);
                } else {
                    AndroidUtils.dismissProgress();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d(TAG, "price map onFailure " + code);
                AndroidUtils.dismissProgress();
                showFailPopup(msg);
            }
        });
    }

    private void showFailPopup(String msg) {
        // No popup is shown for a screen that is already closing.
        if (isFinishing()) return;
        // A null or empty message falls back to the generic network error text; PriceBgTask relies
        // on this by passing null.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.text_network_error);
        }
        PopupUtil.showBasicPopup(mActivity, msg);
    }

    /**
     * 종류별 가이드(촬영 배경) 이미지를 받아 PrefUtil.savePriceBg 로 저장한다.
     * 이미지를 받은 종류만 버튼으로 보여준다.
     */
    private class PriceBgTask extends AsyncTask<ResponsePriceMap.IdPhoto, Void, ArrayList<ResponsePriceMap.IdPhoto>> {
        /**
         * It is written in doInBackground and read in onPostExecute, which AsyncTask runs on the
         * UI thread after the background work has finished.
         */
        private boolean isFail = false;

        @Override
        protected ArrayList<ResponsePriceMap.IdPhoto> doInBackground(ResponsePriceMap.IdPhoto... idPhotos) {
            ArrayList<ResponsePriceMap.IdPhoto> lists = new ArrayList<>();
            for (ResponsePriceMap.IdPhoto idPhoto : idPhotos) {
                // The loop stops mid-list when the screen closes, and the types finished so far
                // are still returned.
                if (mActivity.isFinishing()) break;
                try {
                    // submit().get() blocks this background thread until the image has been
                    // downloaded and decoded, which is why this runs in an AsyncTask.
                    Bitmap bitmap = Glide.with(mActivity).asBitmap().load(idPhoto.bg_image).submit().get();
                    // A non-numeric type throws here, is caught below, counts as a failure and
                    // leaves that type out of the list.
                    PrefUtil.savePriceBg(mActivity, Integer.parseInt(idPhoto.type), bitmap);
                    // A type is added only after both the download and the save succeed. For
                    // example, with three types where the second image fails, the list holds the
                    // first and third, and isFail triggers the popup.
                    lists.add(idPhoto);
                } catch (Exception e) {
                    e.printStackTrace();
                    isFail = true;
                }
            }
            return lists;
        }

        @Override
        protected void onPostExecute(ArrayList<ResponsePriceMap.IdPhoto> lists) {
            super.onPostExecute(lists);
            // The dismiss comes before the finishing check, so the progress closes even when the
            // screen is leaving.
            AndroidUtils.dismissProgress();
            if (mActivity.isFinishing()) return;
            // Only the types whose guide image was saved get a button.
            mTypeAdapter.setItems(lists);
            if (isFail) {
                showFailPopup(null);
            }
        }
    }

    //============================================================================================//
    // 증명사진 종류 목록

    private class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> {
        /**
         * The adapter keeps its own copy of the list, which is replaced only through setItems.
         */
        private final ArrayList<ResponsePriceMap.IdPhoto> items = new ArrayList<>();

        void setItems(ArrayList<ResponsePriceMap.IdPhoto> lists) {
            // Clearing first makes a repeated load replace the rows instead of appending
            // duplicates.
            items.clear();
            items.addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_type, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ResponsePriceMap.IdPhoto idPhoto = items.get(position);
            holder.tv_type_title.setText(idPhoto.title);
            // The listener is set on every bind, so a recycled row always starts the type it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AndroidUtils.isBtnBlocked) return;
                    AndroidUtils.processBtnLock();
                    startPhoto(idPhoto.type);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_type_title;

            ViewHolder(View itemView) {
                super(itemView);
                tv_type_title = itemView.findViewById(R.id.tv_main_type_title);
            }
        }
    }
}
