package com.fenrorex.idphoto.webview;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.dialog.BottomDialogWebView;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.root.ZXNetworkManagingApplication;
import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.toss.TossUtils;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.PopupUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.utils.webview.WebUtils;

import java.net.URISyntaxException;
import java.util.HashMap;

public class WebViewLayout extends RelativeLayout {

    private final String        TAG = WebViewLayout.class.getSimpleName();
    private     Application     mApplication;
    private     WebView         mWebView;
    private     String          mInitialUrl;
    private     boolean         mFixUrl;
    class AndroidJavaScriptInterface {
        private String	TAG	= AndroidJavaScriptInterface.class.getSimpleName();
    }
    public    boolean isOnCamera;

    private CallbackOk callbackOk;
    private CallbackDismiss callbackDismiss;

    public interface CallbackOk{
        void ok_dialog();
    }

    public interface CallbackDismiss {
        void dismiss_dialog();
    }

    private BottomDialogWebView  bottomDialogWebView;
    public void setBottomDialog(BottomDialogWebView dialog) {
        this.bottomDialogWebView = dialog;
    }


    public void setCallbackOk(CallbackOk callbackOk){
        this.callbackOk = callbackOk;
    }

    public void setCallbackDismiss(CallbackDismiss callbackDismiss){
        this.callbackDismiss = callbackDismiss;
    }


    private RootActivity mActivity;
    public WebViewLayout(RootActivity activity,String path) {
        super(activity);

        mActivity = activity;
        mInitialUrl =path;
        init();
    }

    public WebViewLayout(RootActivity activity, String path, boolean fixurl){
        super(activity);

        mActivity = activity;
        mInitialUrl =path;
        mFixUrl = fixurl;
        init();
    }


    private void init() {
        mApplication = mActivity.getApplication();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.web_view, null, false);
        mWebView = view.findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WWebViewClient());
        mWebView.setWebChromeClient(new WWebViewChromeClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebView,true);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        mWebView.addJavascriptInterface(new AndroidJavaScriptInterface(), "android");

        //로딩할 url 변경 appkind 추가
        if (!mFixUrl) {
            final HashMap<String, String> mParamsMap = new HashMap<>();
            mParamsMap.put("appkind", AppData.APP_KIND);
            mParamsMap.put("device_keychain", mActivity.getDeviceId_2());
            mParamsMap.put("appversion", "" + mActivity.getVersionCode(mActivity));
            mParamsMap.put("device", AndroidUtils.getDeviceName());
            mParamsMap.put("device_version", "" + Build.VERSION.SDK_INT);
            mInitialUrl = WebUtils.parseUrl(mInitialUrl, mParamsMap);
        }
        WebUtils.loadUrl(mActivity, mWebView, mInitialUrl);

        addView(view);
    }


    class WWebViewChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(mActivity);
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(mActivity).setMessage(message).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(mActivity).setMessage(message).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AndroidUtils.showProgress(mActivity);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AndroidUtils.dismissProgress();
            super.onPageFinished(view, url);
        }

        private void javascriptAppCall(){
            if(ZXNetworkManagingApplication.isConnected() && mWebView != null) {
                mWebView.loadUrl("javascript:android.appCall(app_call())");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("test","webview url : "+url);

            if(url.contains("supertoss") && !TossUtils.isTossInstalled(mActivity)){
                TossUtils.goToPlayStore(mActivity);
                return true;

            }else if(url.startsWith("intent://")){
                // intent:// 는 해당 앱을 실행하고, 앱이 없으면 마켓의 앱 페이지를 연다
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if(url.startsWith("ispmobile://")){
                // ISP 앱 실행, 실패하면 ISP 설치 페이지를 연다
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    WebUtils.loadUrl(mActivity, mWebView, "https://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                }
                return true;

            }else if(url.startsWith("tel:")){
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                mActivity.startActivity(intent);
                return true;

            }else if(url.startsWith("mailto:")){
                MailTo mailTo = MailTo.parse(url);
                Intent i = WebViewActivity.newEmailIntent(mActivity, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                mActivity.startActivity(i);
                return true;

            }else if(url.startsWith("market://")){
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    mActivity.startActivity(intent);
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else if(url != null && url.startsWith("zzixxphoto")){

                Uri target = Uri.parse(url);

                String deepLinkUrl = target.getQueryParameter("url");
                if (!TextUtils.isEmpty(deepLinkUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(deepLinkUrl));
                    view.getContext().startActivity(intent);
                }
                return true;
            } else if(url.startsWith("fenrorex")){
                return true;
            }

            else if(url.startsWith("movement:"))
            {
                Uri uri = Uri.parse(url);
                String mode = uri.getQueryParameter("code");

                if ( "cloud".equalsIgnoreCase(mode) )
                {

                }
                else if( "basket".equalsIgnoreCase(mode) )
                {
                    String message = PrefUtil.getPrefData(mActivity, AppData.data_delivery_back_msg, "");

                    PopupUtil.showBasicPopup(mActivity,
                            message,
                            getResources().getString(R.string.zx_yes),
                            getResources().getString(R.string.zx_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mActivity.finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                }
                return true;
            } else if(url.startsWith("digitalphotozzixx")) {

                Uri uri = Uri.parse(url);
                String mode = uri.getQueryParameter("mode");

                if (!TextUtils.isEmpty(mode)) {
                    if ( mode.equalsIgnoreCase("ShowTossMsg") )
                    {
                        String msg = uri.getQueryParameter("msg");

                        ToastUtils.showToastCenter( mActivity, msg );
                    }
                    else
                    if ( mode.equalsIgnoreCase("filedownload") )
                    {
                        new WebUtils().fileDownload(mActivity, url, new WebUtils.FileDownload() {
                            @Override
                            public void fileDownloadEnd() {
                                AndroidUtils.dismissProgress();
                            }
                        });
                    }
                    else if( mode.equalsIgnoreCase( "copy" ) )
                    {
                        String msg = uri.getQueryParameter("msg");

                        /*발급계좌번호 복사*/
                        ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(mActivity.getString(R.string.bank_id), msg);
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showToastCenter(mActivity, R.string.bank_id_text_copy_complete);

                    }
                    else if(mode.equalsIgnoreCase("delivery"))
                    {
                        String msg = uri.getQueryParameter("msg");

                        deliveryMsg(msg);
                    }
                    else if(mode.equalsIgnoreCase("WViewPopup")){

                        String[] urls = url.split("url=");

                        new BottomDialogWebView(mActivity, mode, urls[1])
                                .setCallbackJS(new BottomDialogWebView.CallbackJS() {

                                    @Override
                                    public void callbackJS(String js) {

                                    }
                                });


                    } else if(mode.equals("WViewPopupColse")){
                        callbackDismiss.dismiss_dialog();

                    }
                    else if(mode.equals("WVPColseJS")){
                        String js = uri.getQueryParameter("func");
                        bottomDialogWebView.callbackJs(js);
                        bottomDialogWebView.dismiss();

                    }
                    else if( mode.equalsIgnoreCase("clearhome") || mode.equalsIgnoreCase("showhome") )
                    {

                    }
                    else if( mode.equalsIgnoreCase("showback") )
                    {

                    }

                    else if( mode.equalsIgnoreCase("invite") )
                    {

                    }
                    else if ( mode.equalsIgnoreCase("download") )
                    {
                        String dlurl = uri.getQueryParameter("url");
                    }

                    else if( mode.equalsIgnoreCase("clearback") )
                    {

                    }

                    else if ( mode.equalsIgnoreCase("pay") )
                    {
                        String s = uri.getQueryParameter("start");

                        if ( "1".equalsIgnoreCase(s) )
                        {

                        }
                        else
                        {

                        }

                    }
                    else if( mode.equalsIgnoreCase("resetbasket") )
                    {

                    }

                    else if( mode.equalsIgnoreCase("home") )
                    {
                        String msg = uri.getQueryParameter("noshow");

                        if ( "1".equalsIgnoreCase(msg) )
                        {
                            Log.d(TAG,	 "보여줄게 없다");
                        }
                    }
                    else if( mode.equalsIgnoreCase("basket") )
                    {
                        new PopupMarkDialog(mActivity,
                                PrefUtil.getPrefData(mActivity, AppData.data_delivery_back_msg, ""),
                                getResources().getString( R.string.zx_yes ),
                                getResources().getString( R.string.zx_no ),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.finish();
                                    }
                                }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });

                    }

                    else if ( mode.equalsIgnoreCase("appreview") )
                    {
                        WebUtils.appreview(mActivity);
                    }

                    else if ( mode.equalsIgnoreCase("webview") )
                    {
                        WebUtils.actWebView(mActivity, url);
                    }

                    else if ( mode.equalsIgnoreCase("web") )
                    {
                        WebUtils.actWeb(mActivity, url);
                    }

                    else if ( mode.equalsIgnoreCase("app") )
                    {
                        String loc = uri.getQueryParameter("url");
                        String skim = uri.getQueryParameter("skim");
                    }

                    else if ( mode.equalsIgnoreCase("repeatorder") )
                    {
                        String strUri = uri.getQueryParameter("url");
                        String memberId= uri.getQueryParameter("member_id");
                        String appkind = uri.getQueryParameter("appkind");
                        String deviceKeychain = uri.getQueryParameter("device_keychain");
                        String appversion = uri.getQueryParameter("appversion");
                        mWebView.loadUrl(strUri+"&member_id="+memberId+"&appkind="+appkind+"&device_keychain="+deviceKeychain+"&appversion="+appversion);
                    }
                    else if ( mode.equalsIgnoreCase("back") ||
                            mode.equalsIgnoreCase("login") ||
                            mode.equalsIgnoreCase("join") ||
                            mode.equalsIgnoreCase("settle") ||
                            mode.equalsIgnoreCase("cloud") ||
                            mode.equalsIgnoreCase("clearhome") ||
                            mode.equalsIgnoreCase("showhome") ||
                            mode.equalsIgnoreCase("invite")
                    )
                    {
                        //적용안함
                    }
                }
                return true;
            } else if ( !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:") )
            {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    Uri uri = Uri.parse(intent.getDataString());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                } catch (URISyntaxException e) {
                    return false;
                }
            }
            else
            {
                if ( url.matches( ".*inicis.*") )
                {

                    view.clearHistory();
                }
                try {
                    view.loadUrl( url );
                } catch (Exception e) {
                }
            }

            return false;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
            AndroidUtils.dismissProgress();
            super.onReceivedError(view, request, e);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            StringBuilder errorMessage = new StringBuilder();
            if (error != null) {
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:     // 아직 유효하지 않은 인증서
                        errorMessage.append("이 사이트의 보안 인증서가 아직 유효하지 않습니다.\n");
                        break;
                    case SslError.SSL_EXPIRED:         // 만료된 인증서
                        errorMessage.append("이 사이트의 보안 인증서가 만료되었습니다.\n");
                        break;
                    case SslError.SSL_IDMISMATCH:      // Host명이 일치하지 않는 인증서
                        errorMessage.append("이 사이트의 보안 인증서 ID가 일치하지 않습니다.\n");
                        break;
                    case SslError.SSL_UNTRUSTED:       // 신뢰할 수 없는 인증서
                        errorMessage.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
                        break;
                    default:
                        errorMessage.append("보안 인증서에 오류가 있습니다.\n");
                        break;
                }
            }
            errorMessage.append("연결을 중단합니다.");

            // SSL Certificate Error 가 있는 페이지는 열지 않고 사용자에게 알린다
            AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
            builder.setMessage( errorMessage.toString() );
            builder.setPositiveButton( "확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton( "쥐소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
    }

    private void deliveryMsg( String msg )
    {
        Intent sendIntent = new Intent();
        String msgShare = getResources().getString(R.string.pay_info_share);

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra( Intent.EXTRA_TEXT, msg );
        Intent shareIntent = Intent.createChooser(sendIntent, msgShare);
        try
        {
            mActivity.startActivity(shareIntent);
        }
        catch( ActivityNotFoundException e)
        {

        }
    }

}
