/*
 * Hosts a WebView that loads a page URL built from intent extras plus device and order query
 * parameters, and turns special links from that page into native actions. onCreate reads the
 * "url", "title", "tag", "code" and BUNDLE_DATA extras and configures the WebView. It then either
 * loads the page or shows the network error layout, depending on connectivity.
 * WWebViewClient.shouldOverrideUrlLoading dispatches on the URL's prefix: dial, mail, store,
 * intent and payment-app schemes go to other apps, and the app's own deep-link scheme is split by
 * its "mode" query parameter into dialogs, navigation changes and state flags. The page also calls
 * back through the "android" JavaScript interface to add a "next" button. Back handling reads the
 * isStart, isBlockBack and lastUrl state that those modes and onPageFinished keep up to date.
 */
package com.fenrorex.idphoto.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.BundleOrderData;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.camera_preview.activity.CameraStartActivity;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.AppDB;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.dialog.BottomDialogWebView;
import com.fenrorex.idphoto.dialog.TipPassPortDialog;
import com.fenrorex.idphoto.dialog.TipTakePicBottomDialog;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.manager.ResetBasketManager;
import com.fenrorex.idphoto.root.NaviActivity_;
import com.fenrorex.idphoto.root.ZXNetworkManagingApplication;
import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.toss.TossUtils;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.PopupUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.utils.webview.WebUtils;
import com.fenrorex.idphoto.view.LockButton;
import com.fenrorex.idphoto.view.LockRelativeLayout;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses navigation views inherited from NaviActivity_ (btn_home, btn_prev, btn_next, tv_next,
 * iv_prev, iv_home, iv_next, btn_cart) without declaring them, and routes its own prev and
 * reconnect clicks through onClick.
 */
public class WebViewActivity extends NaviActivity_ implements View.OnClickListener {
    private String TAG = "WebViewActivity";

    /**
     * Request code for the camera screen opened by a "movement:" link; onActivityResult matches it
     * to clear isOnCamera so another link can open the camera again.
     */
    public static final int REQUEST_IS_CAMERA_ON = 1531;

    /**
     * Extra key; when the launching intent carries it with any non-null value, onCreate appends
     * member and device query parameters to the URL before the common parameters are merged.
     */
    public static String START_FRIEND = "START_FRIEND";

    protected WebView mWebView;

    /**
     * Looked up and made visible only when the "code" extra is non-null; otherwise it stays null.
     */
    protected LockRelativeLayout bottomBtn;

    private WebViewActivity mActivity;
    /**
     * Guard set just before the camera activity is started, so repeated "movement:" links do not
     * stack several camera screens before the first one returns.
     */
    private boolean isOnCamera;
    private PopupMarkDialog mPopupDialog;

    /**
     * Both are created fresh on each back press on the matching host; shouldOverrideUrlLoading
     * removes the pending runnable, so a page that navigates within the delay overrides the
     * fallback goBack.
     */
    private GoBackHandler gobackHandler;
    private GoBackRunnable goBackRunnable;
    private Bundle bundle_data;
    private String start_invite_friend;

    /**
     * Final start URL after onCreate merges all parameters; showErrorNetworkView(false) loads it
     * only when it is non-empty.
     */
    private String sUrl = "";
    String sCode = "";

    private TextView tv_counter_id;

    /**
     * Sets no "tag", so setNavi takes its else branch and shows the prev and home icons.
     */
    public static Intent getIntent(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * The tag is compared in setNavi against MainActivity.TAG and BasketActivity.TAG to decide
     * which navigation icons appear.
     */
    public static Intent getIntent(Activity activity, String url, String tag) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("tag", tag);
        return intent;
    }

    private BasketDao basketDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before every findViewById below, or the lookups return null.
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_webview);

        tv_counter_id = findViewById(R.id.tv_counter_id);
        tv_counter_id.setVisibility(View.GONE);

        appDB = AppDB.getInstance(this);
        basketDao = new BasketDao(getApplicationContext());
        mProgressDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        // init must come before setNavi, because setNavi changes the visibility of btn_home and
        // btn_prev, which init assigns.
        naviInit();
        init();
        setNavi(intent);

        // The launching intent must carry extras, since getExtras() is dereferenced directly; this
        // value can still be replaced by the order data's success_url.
        sUrl = intent.getExtras().getString("url");

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WWebViewClient());
        mWebView.setWebChromeClient(new WWebViewChromeClient());
        // Exposes AndroidJavaScriptInterface to page script under the name "android";
        // onPageFinished relies on this to call android.appCall.
        mWebView.addJavascriptInterface(new AndroidJavaScriptInterface(), "android");
        WebSettings ws = mWebView.getSettings();
        ws.setTextZoom(100);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Overridden at the KitKat check below, so no-cache mode stays in effect only on versions
        // older than KitKat.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page is not allowed to load http subresources.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookies are enabled per WebView on Lollipop and later; older versions
            // only have the global accept flag set in the else branch.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ws.setSafeBrowsingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Replaces the LOAD_NO_CACHE set above, so on KitKat and newer the normal HTTP cache
            // rules apply.
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        start_invite_friend = intent.getExtras().getString(START_FRIEND);
        // These parameters are merged into sUrl by WebUtils.parseUrl; order data can add
        // counter_id and unique_id to them first.
        HashMap<String, String> params = new HashMap<>();

        params.put("appkind", AppData.APP_KIND);
        params.put("device_keychain", getDeviceId_2());
        params.put("appversion", getVersionCode(this) + "");
        params.put("device", AndroidUtils.getDeviceName());
        params.put("device_version", Build.VERSION.SDK_INT + "");

        bundle_data = getIntent().getBundleExtra("BUNDLE_DATA");

        // With order data present, a non-empty success_url replaces the "url" extra as the page to
        // load, and orderLists is kept for the "resetbasket" mode.
        if(bundle_data != null && bundle_data.containsKey("ORDER_WEB_VIEW_DATA")){
            bundleOrderData = (BundleOrderData) bundle_data.getSerializable("ORDER_WEB_VIEW_DATA");

            if(bundleOrderData != null){
                if(!TextUtils.isEmpty(bundleOrderData.success_url)){
                    sUrl = bundleOrderData.success_url;
                }

                if(!TextUtils.isEmpty(bundleOrderData.counter_id)){
                    params.put("counter_id", bundleOrderData.counter_id);
                }

                if(!TextUtils.isEmpty(bundleOrderData.unique_id)){
                    params.put("unique_id", bundleOrderData.unique_id);
                }

                // May be null when the order data has no list; ResetBasketManager receives it as
                // is.
                orderLists = bundleOrderData.orderLists;
            }
        }

        // The cart button is shown only when the "isShowBasket" extra is true; otherwise it keeps
        // its layout visibility.
        boolean isShowBasket = getIntent().getBooleanExtra("isShowBasket", false);
        if(isShowBasket){
            btn_cart.setVisibility(View.VISIBLE);
        }

        if(start_invite_friend != null) {
            sUrl += "?member_id=memid&device_keychain=" + getDeviceId_2() + "&appkind=2";
        }

        // Runs after every URL change above, so the common parameters and the order parameters end
        // up on whichever base URL was chosen.
        sUrl = WebUtils.parseUrl(sUrl, params);

        // Any non-null code, even an empty string, shows the bottom button.
        sCode = intent.getExtras().getString("code");
        if(sCode != null) {
            bottomBtn = (LockRelativeLayout) findViewById(R.id.btn_bottom);
            bottomBtn.setVisibility(View.VISIBLE);
        }

        sendAnalytics("웹뷰_공통");

        // showErrorNetworkView(false) is what actually loads sUrl, so the first page load happens
        // here only when the app reports a connection; otherwise it waits for a reconnect.
        if(!ZXNetworkManagingApplication.isConnected()){
            showErrorNetworkView(true);
        }else{
            showErrorNetworkView(false);
        }
    }

    /**
     * Stays null unless BUNDLE_DATA holds ORDER_WEB_VIEW_DATA.
     */
    private BundleOrderData bundleOrderData = null;

    /**
     * The title starts as the string resource, is replaced by a non-empty "title" extra, and is
     * later overwritten again by onPageFinished from the page's own title.
     */
    private void setNavi(Intent intent) {
        setNaviTitle(getString(R.string.webview_title_idphoto));

        Bundle bundle = intent.getExtras();
        if(bundle != null){
            String title = bundle.getString( "title" );
            if (!TextUtils.isEmpty(title)) {
                setNaviTitle(title);
            }
        }

        // Home starts hidden; the deep-link modes "showhome" and "clearhome" change it later.
        btn_home.setVisibility(View.GONE);
        tag = intent.getStringExtra("tag");
        // The prev and home icons are shown for the main and basket tags and when no tag is given;
        // any other tag leaves them at their layout defaults.
        if(!TextUtils.isEmpty(tag)){
            if(tag.equals(MainActivity.TAG)){
                btn_prev.setVisibility(View.VISIBLE);
                iv_prev.setVisibility(View.VISIBLE);
                iv_home.setVisibility(View.VISIBLE);
            }
            if(tag.equals(BasketActivity.TAG)){
                btn_prev.setVisibility(View.VISIBLE);
                iv_prev.setVisibility(View.VISIBLE);
                iv_home.setVisibility(View.VISIBLE);
            }
        }else{
            btn_prev.setVisibility(View.VISIBLE);
            iv_prev.setVisibility(View.VISIBLE);
            iv_home.setVisibility(View.VISIBLE);
        }
    }

    private String tag;

    private RelativeLayout layout_error_network;
    private LockButton btn_reconnect;

    /**
     * Must run after setContentView; it assigns the error layout, reconnect button, btn_home and
     * btn_prev, and registers this activity as the click listener for prev and reconnect only.
     */
    private void init(){
        layout_error_network = (RelativeLayout) findViewById(R.id.layout_error_network);
        btn_reconnect = (LockButton)findViewById(R.id.btn_reconnect);
        btn_home = (ViewGroup) findViewById(R.id.btn_home);
        btn_prev = (ViewGroup)findViewById(R.id.btn_prev);

        btn_prev.setOnClickListener(this);
        btn_reconnect.setOnClickListener(this);
    }

    /**
     * Reconnect checks connectivity again instead of assuming it, so a tap while still offline
     * keeps the error layout up.
     */
    @Override
    public void onClick(View view){
        if(view == btn_home){

        }else if(view == btn_prev){
            onBackPressed();
        }else if(view == btn_reconnect){
            if(!ZXNetworkManagingApplication.isConnected()){
                showErrorNetworkView(true);
            }else{
                showErrorNetworkView(false);
            }
        }
    }

    /**
     * Switches between the error layout and the WebView; the show-WebView path reloads the start
     * URL sUrl each time, not the last visited page.
     */
    private void showErrorNetworkView(boolean isShow){
        if(isShow){
            layout_error_network.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }else{
            layout_error_network.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(sUrl)){
                WebUtils.loadUrl(this, mWebView, sUrl);
            }
        }
    }

    @Override
    protected void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        // Skipped while either view is still unassigned, since showErrorNetworkView dereferences
        // both.
        if(layout_error_network != null && mWebView != null){
            showErrorNetworkView(true);
        }
    }

    @Override
    protected void onNetworkConnected(boolean isWiFi) {
        super.onNetworkConnected(isWiFi);
        if(layout_error_network != null && mWebView != null){
            showErrorNetworkView(false);
        }
    }

    /**
     * Order items passed from the order data; handed to ResetBasketManager when the page sends the
     * "resetbasket" mode.
     */
    private ArrayList<BasketDto> orderLists;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult");
        if (requestCode == REQUEST_IS_CAMERA_ON) {
            isOnCamera = false;
        }
    }

    /**
     * Used as the callback for BottomDialogWebView; the script runs in this page only when
     * connected and the WebView exists, otherwise it is dropped silently.
     */
    private void javascriptPopupJsCall(final String script) {
        if (ZXNetworkManagingApplication.isConnected()) {
            if (mWebView != null) {
                mWebView.loadUrl("javascript:" + script);
            }
        }
    }

    /**
     * Handles "intent:" style URLs by launching the target package's app if it has a launcher
     * entry, else its store page; it returns true in every path, including on exceptions, so the
     * WebView never tries to load the URL itself.
     */
    private boolean actLoadWebInApp(String url) {
        try {
            Intent intent = Intent.parseUri(url , Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            // Clearing the component and selector leaves resolution to the BROWSABLE category and
            // the URI data instead of an explicit class named in the URL.
            intent.setComponent(null);
            intent.setSelector(null);

            // Get the intent if the application exists
            Intent existIntent = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
            // Presence of a launch intent for the package is used as the test for whether the app
            // is installed.
            if (existIntent != null) {
                //  If an application exists for the package, move to the application(해당 intent를 처리할 수 있는 앱이 있으면 해당 앱으로 이동한다.)
                startActivity(intent);
            }else{
                // 해당 Intent를 처리할 수 있는 package가 없으면 packege 이름을 이용하여 market으로 이동
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW);
                gotoMarket.setData(Uri.parse("market://details?id="+intent.getPackage()));
                startActivity(gotoMarket);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Shares the given text through the system chooser, titled with the pay_info_share string.
     */
    private void deliveryMsg(String sMsg) {
        Intent msg = new Intent();
        String sTitle = getResources().getString(R.string.pay_info_share);

        msg.setAction(Intent.ACTION_SEND);

        msg.setType("text/plain");

        msg.putExtra(Intent.EXTRA_TEXT, sMsg);

        Intent chooser = Intent.createChooser(msg, sTitle);

        // With no app to handle the share, the exception is swallowed and nothing is shown.
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Request code for the storage permission asked before saving the invite image.
     */
    private final int REQUEST_CODE_PERMISSION_FRIEND_LIST = 634;
    /**
     * Holds the image URL across the permission request, because onRequestPermissionsResult
     * receives only the code and the grants.
     */
    private String downloadImageUrl = "";
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_FRIEND_LIST:
                // Example: grants [GRANTED] start the download, while [DENIED] leaves
                // allPermissionsGranted false and nothing happens.
                if (grantResults.length > 0) {
                    boolean allPermissionsGranted = true;

                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false;
                            break;
                        }
                    }

                    if (allPermissionsGranted) {
                        downloadImageFromUrl(downloadImageUrl);
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }

    /**
     * With the write permission already held, the download starts at once; otherwise it waits for
     * the user's answer in onRequestPermissionsResult.
     */
    private void actDownloadImageFromUrl(){
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION_FRIEND_LIST);
        } else {
            downloadImageFromUrl(downloadImageUrl);
        }
    }

    /**
     * Shows a confirmation popup first; the background download starts only when its OK button is
     * tapped, and then the popup is dismissed.
     */
    private void downloadImageFromUrl(String imageUrl){
        mPopupDialog = new PopupMarkDialog(this,
                "인스타그램 공유용 이미지가\n폰갤러리에 저장되었습니다.\n초대 성공 확률 UP UP UP!\n#셀프증명 #셀프여권 #여권사진 #증명사진",
                getResources().getString(R.string.zx_ok),
                view -> {
                    // Saves into the app's incoming directory under a fixed file name, so each new
                    // download reuses the same name.
                    new AndroidUtils.BackGroundImageDownloadTask(this,
                            AppData.getIncomingDir() + File.separator,
                            "친구초대리스트.png",
                            imageUrl,
                            "인스타그램 공유용 이미지가\n폰갤러리에 저장되었습니다.\n초대 성공 확률 UP UP UP!\n#셀프증명 #셀프여권 #여권사진 #증명사진"
                    ).execute();

                    mPopupDialog.dismiss();
                });

        mPopupDialog.show();
    }

    /**
     * Passes on the text after the first "invite&url=" marker, so the target keeps its own query
     * string; the URI must contain that marker, or index 1 does not exist and the call throws.
     */
    private void actInvite(Uri uri){
        String urlJSCall = uri.toString().split("invite&url=")[1];
        WebUtils.goToUrl(this, urlJSCall);
    }

    /**
     * Builds an alert whose install button loads the installer page in the WebView and whose
     * cancel button shows a cancellation toast; both buttons finish the activity.
     */
    private void showDialog(final WebView webView){
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("getResources().getString(R.string.base_popup_alert)")
                .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행해주세요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton("설치",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                webView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                                WebViewActivity.this.finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.zx_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getApplicationContext(), "(-1)결제가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                                WebViewActivity.this.finish();
                            }
                        }).create();
    }

    /**
     * Methods called from page script run on a WebView background thread, not the main thread,
     * which is why appCall moves its view changes onto runOnUiThread.
     */
    class AndroidJavaScriptInterface {
        private String TAG = AndroidJavaScriptInterface.class.getSimpleName();
        @android.webkit.JavascriptInterface
        public void app_back(String params) {
            Log.d(TAG, "Asdf");
        }

        @android.webkit.JavascriptInterface
        public void appCall(String data) {
            Log.e(TAG, "@JavascriptInterface::app_call()");

            try {
                JSONObject jsonObject = new JSONObject(data);
                String title = jsonObject.optString("title");
                // Declared final so the click listener below can capture it.
                final String func = jsonObject.optString("func");

                WebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks that the navigation bar was customised, so the next onPageStarted
                        // hides the button and labels again before the new page can configure
                        // them.
                        isAppCalled = true;

                        if(!TextUtils.isEmpty(title)){
                            tv_next.setText(title);
                            tv_next.setVisibility(View.VISIBLE);
                        }else{
                            tv_next.setVisibility(View.GONE);
                        }

                        btn_home.setVisibility(View.GONE);
                        iv_home.setVisibility(View.GONE);
                        iv_next.setVisibility(View.GONE);
                        btn_next.setVisibility(View.VISIBLE);
                        // A new listener replaces the previous one on each call, so only the
                        // latest page function is run on tap.
                        btn_next.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WebViewActivity.this.mWebView.loadUrl("javascript:" + func);
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void goPaySelect() {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        if(isStart){
            // Because onPageFinished stops updating lastUrl while isStart is true, this returns to
            // the page that was open when the payment flow started.
            WebUtils.loadUrl(this, mWebView, lastUrl);
            return;
        }

        // Set by the "clearback" mode and cleared by "showback"; while set, back is ignored
        // completely.
        if(isBlockBack){

        }else{
            try {
                // lastUrl starts as "", which throws MalformedURLException and falls through to
                // the history check below.
                URL url = new URL(lastUrl);

                // A substring test, so any host containing that text matches, not only the exact
                // domain.
                if(url.getHost().contains("fenrorex.com")){
                    if(mWebView != null) {
                        mWebView.loadUrl("javascript:app_back()");

                        gobackHandler = new GoBackHandler();
                        goBackRunnable = new GoBackRunnable();
                        // Gives the page's app_back() 300 ms to navigate by itself; if it does,
                        // shouldOverrideUrlLoading removes this runnable, otherwise the fallback
                        // goes back or finishes.
                        gobackHandler.postDelayed(goBackRunnable, 300);
                    }
                    return;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Reached when back is not blocked and the host does not match or lastUrl is not a
            // valid URL.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The no-argument constructor binds to the calling thread's Looper; onBackPressed runs on the
     * main thread, so the delayed runnable runs there too.
     */
    private class GoBackHandler extends Handler {
        public GoBackHandler() {
        }
    }

    /**
     * Fallback for a page that did not navigate after app_back(); it finishes the activity
     * directly rather than calling the superclass back handling.
     */
    private class GoBackRunnable implements Runnable {
        @Override
        public void run() {
            // mWebView is checked in onBackPressed before this runnable is posted.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    private boolean isAppCalled;
    /**
     * Replaces WebView's default script dialogs with AlertDialogs and gives pages a target for
     * window.open, which the settings allow without a user gesture.
     */
    class WWebViewChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // Supplies a fresh WebView through the transport and sends the message back, which
            // completes the window-creation request; returning true tells WebView a window was
            // provided.
            WebView newWebView = new WebView(WebViewActivity.this);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // The dialog cannot be cancelled, so the page's blocked alert resumes only through the
            // OK button's result.confirm().
            new AlertDialog.Builder(WebViewActivity.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // OK and cancel map to result.confirm() and result.cancel(), which return true and
            // false to the page's confirm() call.
            new AlertDialog.Builder(WebViewActivity.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.cancel();
                                }
                            }).create().show();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    class WWebViewClient extends WebViewClient {

        /**
         * The progress shown here is dismissed in onPageFinished or onReceivedError.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AndroidUtils.showProgress(WebViewActivity.this);

            // Removes the navigation changes a previous page made through appCall, so they do not
            // carry over to the new page.
            if (isAppCalled) {
                isAppCalled = false;

                tv_prev.setVisibility(View.GONE);
                tv_next.setVisibility(View.GONE);
                btn_next.setVisibility(View.GONE);
            }
        }

        /**
         * Runs after every completed load, including in-page script loads, and re-requests the
         * page's navigation setup each time.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            AndroidUtils.dismissProgress();

            // While a payment flow is in progress, lastUrl keeps the page from before it started,
            // for onBackPressed.
            if(!isStart){
                lastUrl = url;
            }
            // Hidden before asking the page, so a page without app_call() ends up with no next
            // button, and a page that has one re-shows it through appCall.
            btn_next.setVisibility(View.GONE);
            javascriptAppCall();

            if (view.getTitle() == null) {
                setNaviTitle(" ");
            } else if (!view.getTitle().contains("http")) {
                setNaviTitle( view.getTitle());
            }
        }

        /**
         * Does nothing while offline or before the WebView is assigned.
         */
        private void javascriptAppCall() {
            if(ZXNetworkManagingApplication.isConnected()) {
                if (mWebView != null) {
                    // The page's app_call() is evaluated first and its return value is passed as
                    // the string argument to the Java appCall method.
                    mWebView.loadUrl("javascript:android.appCall(app_call())");
                }
            }
        }

        /**
         * Returning true means the app consumed the URL; returning false lets the WebView carry on
         * with the navigation. The branches are checked top to bottom and the first match wins.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("test","webview url : "+url);

            // Any navigation cancels a pending back fallback, so a page that reacted to app_back()
            // is not also stepped back by the timer.
            if(gobackHandler != null && goBackRunnable != null){
                gobackHandler.removeCallbacks(goBackRunnable);
            }

            // A substring check placed before all prefix checks, so even an http URL containing
            // this keyword is taken from the WebView and sent to the payment app or to the store
            // when it is not installed.
            if(url.contains("supertoss")){
                if(TossUtils.isTossInstalled(WebViewActivity.this)){
                    return actLoadWebInApp(url);
                }else{
                    TossUtils.goToPlayStore(WebViewActivity.this);
                    return true;
                }
            }else if (url.startsWith("intent://")) {
                return actLoadWebInApp(url);
            }else if(url.startsWith("ispmobile://")) {
                // If starting the external app throws, the installer page is loaded in the WebView
                // instead; the URL is consumed either way.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    showDialog(view);
                } catch (Exception exception) {
                    WebUtils.loadUrl(WebViewActivity.this, view, "https://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                }
                return true;
            }else if (url.startsWith("tel:")) { //전화
                // ACTION_DIAL does not require a phone-call permission.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }else if (url.startsWith("mailto:")) { //메일
                // Splits the mailto URL into recipient, subject, body and cc for newEmailIntent.
                MailTo mt = MailTo.parse(url);
                Intent i = newEmailIntent(WebViewActivity.this, mt.getTo(), mt.getSubject(),mt.getBody(), mt.getCc());
                startActivity(i);
                return true;
            }else if (url.startsWith("market://")) { // 스토어
                try {
                    // Parsed as an intent URI so store links are resolved the same way as intent
                    // links.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    // A malformed store URL is handed back to the WebView by returning false.
                    return false;
                }
                return true;
            }else if((url != null) && url.startsWith("zzixxphoto")) {
                Uri uri = Uri.parse(url);
                String deepLinkUrl = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(deepLinkUrl)) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl)));
                }
                return true;
            }else if (url.startsWith("fenrorex")) {
                // Substring test on the whole URL, not only on its path or query.
                if(url.contains("finish")){
                    finish();
                }else if(url.contains("success")) {
                    btn_home.performClick();
                }
                return true;
            }else if (url.startsWith("web:")) {
                Uri uri = Uri.parse(url);
                // url 파라미터 받아오기
                String startUrl = uri.getQueryParameter("url");

                if (!TextUtils.isEmpty(startUrl)) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(startUrl)));
                }
                return true;
            }else if (url.startsWith("webview:")) {
                Uri uri = Uri.parse(url); // 내부인터넷
                String startUrl = uri.getQueryParameter("url");
                String title = uri.getQueryParameter("title");
                String code = uri.getQueryParameter("code");

                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", startUrl);
                intent.putExtra("code", code);
                // Adds NEW_TASK to the intent started through this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                return true;
            }else if (url.startsWith("movement:")) {
                Uri uri = Uri.parse(url);
                String type = uri.getQueryParameter("type");

                PrefUtil.setPrefData(mActivity, "type", type);
                // Blocks a second camera launch until onActivityResult clears the flag.
                if (!isOnCamera) {
                    isOnCamera = true;
                    Intent intent = new Intent(mActivity, CameraStartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    WebViewActivity.this.mActivity.startActivityForResult(intent, REQUEST_IS_CAMERA_ON);
                }
                return true;
            }else if (url.startsWith("digitalphotozzixx")) {
                Uri uri = Uri.parse(url);

                String mode = uri.getQueryParameter("mode");
                String type = uri.getQueryParameter("type");
                // Only "passport_rule" and "WViewPopup" are matched case-sensitively; the other
                // modes use equalsIgnoreCase.
                if(!TextUtils.isEmpty(mode)) {
                    //여권 유의사항
                    if (mode.equals("passport_rule")) {
                        // Visa types and type "3" get the passport tip dialog, shown only when its
                        // doShow flag allows; every other type gets the take-picture bottom
                        // dialog.
                        if (IDPhotoUtils.isVISA(type) || type.equals("3")) {
                            TipPassPortDialog dialog = new TipPassPortDialog(WebViewActivity.this.mActivity, false, type);
                            if (dialog.doShow) {
                                dialog.show();
                            }
                        } else {
                            new TipTakePicBottomDialog(WebViewActivity.this.mActivity, type);
                        }
                        //토스msg
                    }else if(mode.equalsIgnoreCase("ShowTossMsg")){
                        String msg = uri.getQueryParameter("msg");
                        ToastUtils.showToastCenter(WebViewActivity.this, msg);
                    }else if(mode.equalsIgnoreCase("filedownload")){
                        // The whole deep-link URL is handed to WebUtils, and the completion
                        // callback dismisses the shared progress indicator.
                        new WebUtils().fileDownload(WebViewActivity.this, url, new WebUtils.FileDownload() {
                            @Override
                            public void fileDownloadEnd() {
                                AndroidUtils.dismissProgress();
                            }
                        });
                    }else if (mode.equalsIgnoreCase("copy")) {
                        // Copies the "msg" parameter to the clipboard under the bank_id label,
                        // then confirms with a centred toast.
                        String result = uri.getQueryParameter("msg");
                        //변수에 저장된 클래스를 이용하여 텍스트를 복사한다.
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(getString(R.string.bank_id), result);
                        clipboardManager.setPrimaryClip(clipData);
                        // 복사 되었다고 토스트 날려주고
                        ToastUtils.showToastCenter(WebViewActivity.this, R.string.bank_id_text_copy_complete);
                    }else if (mode.equals("WViewPopup")) {
                        String[] item = url.split("url=");
                        new BottomDialogWebView(WebViewActivity.this, mode, item[1])
                                .setCallbackJS(new BottomDialogWebView.CallbackJS() {
                                           @Override
                                           public void callbackJS(String script) {
                                                javascriptPopupJsCall(script);
                                           }
                                });
                    }else if (mode.equalsIgnoreCase("delivery")) {
                        String msg = uri.getQueryParameter("msg"); // 공유하기할 메시지 파라미터 받아오기
                        deliveryMsg(msg);

                    }else if(mode.equalsIgnoreCase("WViewPopup")){
                        String[] item = url.split("url=");
                        BottomDialogWebView dialog = new BottomDialogWebView(WebViewActivity.this, mode, item[1]);
                        dialog.setCallbackJS(new BottomDialogWebView.CallbackJS() {
                            @Override
                            public void callbackJS(String script) {
                                javascriptPopupJsCall(script);
                            }
                        });
                    }else if(mode.equalsIgnoreCase("clearhome")){
                        btn_home.setVisibility(View.GONE);
                    }else if(mode.equalsIgnoreCase("showhome")){
                        btn_home.setVisibility(View.VISIBLE);
                    }else if(mode.equalsIgnoreCase("showback")){
                        // Shows the prev button and re-enables onBackPressed.
                        btn_prev.setVisibility(View.VISIBLE);
                        isBlockBack = false;
                    }else if(mode.equalsIgnoreCase("invite")) {
                        actInvite(uri);
                    }else if(mode.equalsIgnoreCase("download")){
                        downloadImageUrl = uri.getQueryParameter("url");
                        actDownloadImageFromUrl();
                    }else if(mode.equalsIgnoreCase("clearback")){
                        // INVISIBLE hides the prev button but keeps its layout space; isBlockBack
                        // makes onBackPressed ignore the back key.
                        btn_prev.setVisibility(View.INVISIBLE);
                        isBlockBack = true;
                    }else if(mode.equalsIgnoreCase("pay")){
                        // Only start "1" (any case) begins the payment flow; any other value,
                        // including a missing parameter, ends it, and lastUrl updates again.
                        String start = uri.getQueryParameter("start");
                        if("1".equalsIgnoreCase(start)){
                            isStart = true;
                        }else{
                            isStart = false;
                        }
                    }else if(mode.equalsIgnoreCase("resetbasket")){
                        // Resets the basket for the stored order list; when the manager calls
                        // back, the page's download_complete() function is run.
                        ResetBasketManager resetBasketManager = new ResetBasketManager(mActivity, orderLists, new ResetBasketManager.CallbackResetBasket() {
                            @Override
                            public void callback() {
                                WebViewActivity.this.mWebView.loadUrl("javascript:download_complete()");
                            }
                        });
                        isOrderFinish = true;
                    }else if (mode.equalsIgnoreCase("home")) {
                        // noshow "1" (any case) goes to the main screen at once; anything else
                        // asks first with a popup whose message is empty.
                        String noShow = uri.getQueryParameter("noshow");

                        boolean isNoShow = false;
                        // Example: "noshow=1" skips the popup, while "noshow=0" or no parameter
                        // shows it.
                        if(!TextUtils.isEmpty(noShow) && noShow.equalsIgnoreCase("1")){
                            isNoShow = true;
                        }

                        if(!isNoShow){
                            PopupUtil.showBasicPopup(WebViewActivity.this,
                                    "",
                                    getResources().getString(R.string.zx_ok),
                                    getResources().getString(R.string.zx_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = MainActivity.getIntent(WebViewActivity.this, 0);
                                            startActivity(intent);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }else{
                            Intent intent = MainActivity.getIntent(WebViewActivity.this, 0);
                            // CLEAR_TASK together with NEW_TASK leaves the main screen as the only
                            // activity in the task, after which this one finishes.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }else if(mode.equalsIgnoreCase("basket")){
                        // Uses the back message stored in preferences, "" if none; yes finishes
                        // this screen, and cancelling does nothing.
                        new PopupMarkDialog(mActivity,
                                PrefUtil.getPrefData(mActivity, AppData.data_delivery_back_msg, ""),
                                getResources().getString(R.string.zx_yes),
                                getResources().getString(R.string.zx_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                },
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                    }else if(mode.equalsIgnoreCase("appreview")){
                        WebUtils.appreview(mActivity);
                    }else if(mode.equalsIgnoreCase("webview")){
                        WebUtils.actWebView(mActivity, url);
                    }else if(mode.equalsIgnoreCase("web")){
                        WebUtils.actWeb(mActivity, url);
                    }else if(mode.equalsIgnoreCase("app")){
                        // Opens the package named by "skim" if it has a launcher entry, otherwise
                        // its store page; failures are only logged.
                        String linkUrl = uri.getQueryParameter("url");
                        String skim = uri.getQueryParameter("skim");

                        try {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(skim);
                            if (intent != null) {
                                startActivity(intent);
                            } else {

                                Intent goMarket = new Intent(Intent.ACTION_VIEW);
                                goMarket.setData(Uri.parse("market://details?id=" + skim));
                                startActivity(goMarket);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(mode.equalsIgnoreCase("repeatorder")){
                        // Loads the text after the first "url=" in this same WebView instead of
                        // opening a new screen.
                        String[] item = url.split("url=");
                        String loadUrl = item[1];
                        WebUtils.loadUrl(WebViewActivity.this, view, loadUrl);
                    }else if(mode.equalsIgnoreCase("back")){
                        // 뒤로가기
                        finish();
                    }else if(mode.equalsIgnoreCase("login")){
                    }else if(mode.equalsIgnoreCase("join")){
                    }else if(mode.equalsIgnoreCase("settle")){
                        actionSetting();
                    }else if(mode.equalsIgnoreCase("cloud")){
                    }else if(mode.equalsIgnoreCase("clearhome")){
                        btn_home.setVisibility(View.GONE);
                    }else if(mode.equalsIgnoreCase("showhome")){
                        btn_home.setVisibility(View.VISIBLE);
                    }else if(mode.equalsIgnoreCase("invite")) {
                        actInvite(uri);
                    }
                }
                // Consumes every URL of this scheme, whatever the mode.
                return  true;
            }else if (url != null && url.startsWith("app:")){
                Uri uri = Uri.parse(url);
                String sQueryParameter = uri.getQueryParameter("url");
                String sSkim = uri.getQueryParameter("skim");
                try {
                    Intent launchIntent = WebViewActivity.this.getPackageManager().getLaunchIntentForPackage(sSkim);
                    if (launchIntent != null) {
                        mActivity.startActivity(launchIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + sSkim));
                        mActivity.startActivity(intent);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }else if ( !(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) ) {
                try {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } catch (URISyntaxException ex) {
                        return false;
                    }
                    // Rebuilding the intent from only its data keeps the URI but drops the
                    // category and the package set just above.
                    Uri uri = Uri.parse(intent.getDataString());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // Example: an unhandled "kftc-bankpay" scheme opens that app's store page
                        // and the URL is consumed.
                        if (handleNotFoundPaymentScheme(intent.getScheme())) {
                            return true;
                        }
                    }

                    if (url.startsWith("ispmobile://")) {
                        view.loadData("<html><body></body></html>", "text/html", "euc-kr");
                        showDialog(view);
                        return false;
                    }else{
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);

                        // Used only when the VIEW attempt found no app and the scheme is not one
                        // of the known payment schemes.
                        String packageName = intent.getPackage();
                        if (!TextUtils.isEmpty(packageName)) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            return true;
                        }else{
                            return false;
                        }
                    }
                } catch (URISyntaxException e) {
                    return false;
                }
            } else if (url.matches(".*inicis.*")) {
                view.clearHistory();
            }

            // Web URLs are loaded through WebUtils; any exception is ignored, and returning false
            // still lets the WebView continue the original navigation.
            try {
                WebUtils.loadUrl(WebViewActivity.this, view, url);
            }catch (Exception e){

            }
            return false;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Dismisses the progress from onPageStarted so a failed load does not leave it on screen.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            AndroidUtils.dismissProgress();

            super.onReceivedError(view, request, error);
        }

        /**
         * Builds a message from the primary certificate error and offers two buttons that both
         * call handler.cancel(), so a load with a certificate error never proceeds.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            String message = "";
            if (error != null) {
                // Only the primary error chooses the message; a null error gets only the closing
                // sentence.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        // 보안 인증서가 아직 유효하지 않습니다.
                        message += "이 사이트의 보안 인증서가 아직 유효하지 않습니다.\n";
                        break;
                    case SslError.SSL_EXPIRED:
                        // 보안 인증서가 만료되었습니다.
                        message += "이 사이트의 보안 인증서가 만료되었습니다.\n";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        // 보안 인증서 ID가 일치하지 않습니다.
                        message += "이 사이트의 보안 인증서 ID가 일치하지 않습니다.\n";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        // 보안 인증서를 신뢰할 수 없습니다.
                        message += "이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n";
                        break;
                    default:
                        message += "보안 인증서에 오류가 있습니다.\n";
                        break;
                }
            }
            // Appended in every case, after the error-specific line.
            message += "연결을 중단합니다.";
            AlertDialog.Builder alert = new AlertDialog.Builder(WebViewActivity.this);
            alert.setMessage(message);
            // The dialog is cancellable, so dismissing it without a button calls neither cancel
            // nor proceed on the handler.
            alert.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });

            alert.setNegativeButton("쥐소",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });

            alert.create().show();
        }
    }

    /**
     * True between a "pay" link with start "1" and one with any other start value; it freezes
     * lastUrl and turns back into a reload of that URL.
     */
    private boolean isStart = false;
    /**
     * Toggled by the "clearback" and "showback" modes; while true, back presses are ignored.
     */
    private boolean isBlockBack = false;
    private boolean isOrderFinish = false;
    /**
     * The URL of the last finished page outside a payment flow; onBackPressed uses it for the host
     * check and for the payment-flow reload.
     */
    private String lastUrl = "";

    /**
     * The rfc822 MIME type limits the share targets to apps that handle mail; cc is passed as a
     * single string, not an array like the recipient.
     */
    public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Compares case-insensitively; returns true only after opening the store page for one of the
     * two payment schemes listed, and false for any other scheme, including null, so the caller
     * falls back to the package in the URI.
     */
    protected boolean handleNotFoundPaymentScheme(String scheme) {
        //PG 회사에서 스마트폰 결제를 위해 사용하는 URL Scheme 별로 분기처리가 필요하다.
        if ("ispmobile".equalsIgnoreCase(scheme)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")));
            return true;
        } else if ("kftc-bankpay".equalsIgnoreCase(scheme)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kftc.bankpay.android")));
            return true;
        }
        return false;
    }

    private void actionSetting() {
    }

    private AppDB appDB;
    private ProgressDialog mProgressDialog;
}
