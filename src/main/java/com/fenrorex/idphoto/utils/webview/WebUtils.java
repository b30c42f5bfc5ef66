/*
 * URL helpers and screen launchers for the web layer. Query strings are built or stripped, and
 * JSON is turned into plain maps and lists. Urls that carry a nested target after "url=" are
 * opened in the in-app web view or an outside app, or routed to a download manager by file type.
 * appreview asks Google Play for the in-app review flow and falls back to the store page. Every
 * method is stateless apart from the log tag, and all but fileDownload are static, so that one
 * needs an instance.
 */
package com.fenrorex.idphoto.utils.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.manager.download.DownloadManager_Q_30;
import com.fenrorex.idphoto.manager.download.DownloadManager_pdf;
import com.fenrorex.idphoto.root.NaviActivity_;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.webview.WebViewActivity;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URIBuilder;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUtils {
    private static String TAG = "WebUtils";

    public static String parseUrl(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = (uri.buildUpon());

        for (String key : params.keySet()) {
            uriBuilder.appendQueryParameter(key, params.get(key));
        }

        return uriBuilder.build().toString();
    }

    /**
     * Fires an ACTION_VIEW intent and leaves the choice of app to the system; if no app can handle
     * the url, startActivity throws ActivityNotFoundException.
     */
    public static void goToUrl(Activity activity, String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        activity.startActivity(launchBrowser);
    }

    public static String removeParam(String url, String key) {
        try {
            URIBuilder uriBuilder = new URIBuilder(url);
            java.util.List<NameValuePair> paramList = uriBuilder.getQueryParams();
            Iterator<NameValuePair> iter = paramList.iterator();
            while (iter.hasNext()) {
                NameValuePair nameValuePair = iter.next();
                if (nameValuePair.getName().equals(key)) {
                    // Removing through the iterator is what allows entries to be dropped while the
                    // list is being walked.
                    iter.remove();
                }
            }
            uriBuilder.setParameters(paramList);
            return uriBuilder.build().toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A JSONObject.NULL argument yields an empty mutable map instead of a conversion.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Converts recursively to any depth: nested objects become maps and nested arrays become
     * lists. Other values, JSONObject.NULL included, are stored exactly as get returns them, and
     * key order is not kept because the result is a HashMap.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Mirror of toMap for arrays: walks indexes 0 to length-1, so the list keeps array order, and
     * nested containers are converted the same way.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }


    /**
     * Shows the progress indicator before the load starts; nothing here hides it, so the web
     * view's page callbacks have to.
     */
    public static void loadUrl(Activity activity, WebView webView, String url) {
        AndroidUtils.showProgress(activity);
        webView.loadUrl(url);
    }

    /**
     * Expects url to contain "url="; the raw, undecoded text after the first "url=" (up to any
     * later one) becomes the page loaded in WebViewActivity. When the decoded type parameter is
     * "visa", the cart button is first made visible on whichever of the two known host activities
     * is passed in; other activities skip that step.
     */
    public static void actWebView(Activity activity, String url) {
        String type = Uri.parse(url).getQueryParameter("type");
        if(!TextUtils.isEmpty(type) && type.equals("visa")){
            if (activity instanceof NaviActivity_) {
                NaviActivity_ naviActivity_ = (NaviActivity_) activity;
                if ( naviActivity_.btn_cart != null) {
                    naviActivity_.btn_cart.setVisibility(View.VISIBLE);
                }
            } else if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                if ( mainActivity.btn_cart != null) {
                    mainActivity.btn_cart.setVisibility(View.VISIBLE);
                }
            }
        }
        // isShowBasket is set on every launch, not only for the visa type.
        Intent intent = WebViewActivity.getIntent(activity, url.split("url=")[1]);
        intent.putExtra("isShowBasket", true);
        activity.startActivity(intent);
    }

    /**
     * Opens the raw text after the first "url=" with an outside app via ACTION_VIEW; an empty
     * target means nothing is started.
     */
    public static void actWeb(RootActivity activity, String url) {
        String targetUrl = url.split("url=")[1];
        if(!TextUtils.isEmpty(targetUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));
            activity.startActivity(intent);
        }
    }

    //구글 앱 리뷰 바로가기
    public static void appreview(RootActivity mActivity) {
        // Order is: request review info, launch the flow with it, then react to the flow's
        // outcome; the store url is this package's Play listing.
        ReviewManager manager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                flow.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "failure:");
                    }
                });
                flow.addOnCompleteListener(v -> {
                    Log.d(TAG, "complete:");
                });
                flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.d(TAG, "success:");
                        // If the activity's window still has focus once the flow succeeds, nothing
                        // took it over, so the store listing is opened as a fallback.
                        if (hasWindowFocus(mActivity)) {
                            String url = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        Log.d(TAG, "complete:");
                    }
                });
            } else {
                // There was some problem: log it and open the store page instead.
                Exception e = task.getException();
                if(e != null){
                    Log.d(TAG, "e:" + e);
                }
                String url = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        // Runs for a failed request as well as the else branch above, and each of them opens the
        // store url.
        request.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG,"");
                String url = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    /**
     * Returns false when there is no window or decor view yet, so a missing window counts as
     * unfocused.
     */
    public static boolean hasWindowFocus(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                return decorView.hasWindowFocus();
            }
        }

        return false;
    }

    /**
     * Completion callback passed on only to the PDF download path.
     */
    public interface FileDownload {
        void fileDownloadEnd();
    }
    /**
     * Reads the decoded nested "url" parameter, takes the file name after its last slash and the
     * extension after its last dot; with no dot, the whole name is the extension. Example:
     * ".../docs/photo.PDF" gives name "photo.PDF" and extension "PDF", which matches
     * case-insensitively and goes to the PDF manager; anything else goes to the image manager.
     * Both branches receive the outer uri, not the nested one.
     */
    public void fileDownload(RootActivity activity, String url, FileDownload fileDownload){
        Uri uri = Uri.parse(url);
        String realUrl = uri.getQueryParameter("url");
        String fileName = realUrl.substring(realUrl.lastIndexOf('/')+1);
        String ext = fileName.substring(fileName.lastIndexOf('.')+1, fileName.length());
        if(ext.equalsIgnoreCase("PDF")) {
            DownloadManager_pdf.saveImageToStorage_(activity, uri, "", "", fileDownload);
        }else{
            DownloadManager_Q_30 downloadManager_q_30 = new DownloadManager_Q_30();
            downloadManager_q_30.saveWebImageToStorage(activity, uri);
        }
    }


}
