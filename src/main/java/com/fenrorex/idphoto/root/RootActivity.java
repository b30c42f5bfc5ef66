/*
 * Common base activity for the app's screens. onCreate first sorts out how the screen was
 * launched. A push deep link passes straight through, and intents whose data contains "applink" or
 * "deeplink" are routed to MainActivity or WebViewActivity. An intent that merely brought an
 * existing task to the front finishes at once. Every screen that does not finish registers a
 * receiver for the app's network broadcasts and forwards them to overridable hooks. onDestroy
 * unregisters each receiver added through registerBroadcastReceiver. The remaining methods are
 * helpers for analytics, a device identifier, version info, bar heights, a background check and
 * opening the basket.
 */
package com.fenrorex.idphoto.root;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.fingerpush.FingerPushIntentService;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.utils.popup.BasicProgress;
import com.fenrorex.idphoto.utils.popup.PopupUtil;
import com.fenrorex.idphoto.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RootActivity extends AppCompatActivity {
    private String TAG = "RootActivity";
    private final static int REQUEST_CODE_PERMISSION = 1;
    /**
     * Holds the receivers registered through registerBroadcastReceiver. onDestroy unregisters
     * exactly these, so a receiver passed straight to registerReceiver is not tracked here.
     */
    protected List<BroadcastReceiver> mBroadcastReceivers = new ArrayList<>();
    protected BasicProgress basicProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String mode = "";
        if (intent != null) {
            mode = intent.getStringExtra(FingerPushIntentService.MODE);
        }
        // isEmpty guards mode, because getStringExtra returns null when the extra is absent.
        if (!TextUtils.isEmpty(mode) && mode.equals(FingerPushIntentService.MODE_FINGER_PUSH_DEEP_LINK)) {
            // 검사 로직 없이 바로 진행
        } else {
            Uri deepLinkUri = getIntent().getData();
            // The data must be a hierarchical URI. Missing or opaque data falls to the last
            // branch, which only checks whether the task was brought to the front.
            if (deepLinkUri != null && deepLinkUri.isHierarchical()) {
                String uri = getIntent().getDataString();
                Log.i(TAG, "Deep link clicked " + uri);
                // Both checks are substring matches on the whole URI string, so "applink" is
                // tested first and wins when both words appear.
                if (!TextUtils.isEmpty(uri) && uri.contains("applink")) {
                    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                        // Activity was brought to front and not created,
                        // Thus finishing this will get us to the last viewed activity
                        finish();
                        return;
                    }
                } else if (!TextUtils.isEmpty(uri) && uri.contains("deeplink")) {
                    String url = getIntent().getData().toString();
                    // The web URL is the text between the first "url=" and any later one. Data
                    // ending in "?url=page" gives "page", and without "url=" the URL stays empty.
                    String[] tempArr = url.split("url=");
                    String webUrl = "";
                    if (tempArr.length > 1) {
                        webUrl = tempArr[1];
                    }
                    // When this is the task's only activity, the URL goes to MainActivity as the
                    // "deepLinkUrl" extra. Otherwise the page opens directly, or, with no URL, the
                    // activity finishes if it was only brought to the front.
                    if (isTaskRoot()) {
                        Intent mIntent = new Intent(this, MainActivity.class);
                        mIntent.putExtra("deepLinkUrl", webUrl);
                        startActivity(mIntent);
                    } else {
                        if (!TextUtils.isEmpty(webUrl)) {
                            startActivity(WebViewActivity.getIntent(this, webUrl));
                        } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                            finish();
                            return;
                        }
                    }
                }
            } else {
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    // Activity was brought to front and not created,
                    // Thus finishing this will get us to the last viewed activity
                    finish();
                    return;
                }
            }
        }
        // Reached on every path that did not finish, including the deep-link routes that started
        // another activity.
        addSetupNetworkData();
    }

    protected void addSetupNetworkData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppData.ACTION_NETWORK_CONNECTED);
        intentFilter.addAction(AppData.ACTION_NETWORK_DISCONNECTED);
        intentFilter.addAction(AppData.ACTION_NETWORK_CHANGE);
        registerBroadcastReceiver(intentFilter, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(AppData.ACTION_NETWORK_CONNECTED)) {
                    // ZXNetworkManagingApplication.isWifi() is read when the broadcast arrives and
                    // passed to the hook. Subclasses override the three hooks below to react.
                    onNetworkConnected(ZXNetworkManagingApplication.isWifi());
                } else if (action.equals(AppData.ACTION_NETWORK_DISCONNECTED)) {
                    onNetworkDisconnected();
                } else if (action.equals(AppData.ACTION_NETWORK_CHANGE)) {
                    onNetworkChanged(ZXNetworkManagingApplication.isWifi());
                }
            }
        });
    }

    protected void onNetworkConnected(boolean isWifi) {
        Log.d("test", "connected");
    };
    protected void onNetworkDisconnected() {
        Log.d("test", "disconnected");
    };
    protected void onNetworkChanged(boolean isWifi) {};


    protected void registerBroadcastReceiver(IntentFilter intentFilter, BroadcastReceiver receiver) {
        // The receiver is added to the list before registering, so onDestroy can find and
        // unregister it.
        mBroadcastReceivers.add(receiver);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        for (BroadcastReceiver receiver : mBroadcastReceivers) {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    protected void sendAnalytics(String screenName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        // The screen name serves both as the event name and as the SCREEN_NAME parameter.
        mFirebaseAnalytics.logEvent(screenName, bundle);
    }

    public String getDeviceId_2() {
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice, androidId, serialNum;
        UUID deviceUuid;

        try {
            // Without READ_PHONE_STATE, the method returns an empty string instead of an ID.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // String concatenation turns a null result into the text "null", and a throwing
                // getter yields the same text through the catch.
                tmDevice = "" + tm.getDeviceId();
            } catch (Exception e) {
                tmDevice = "" + null;
            }

            try {
                serialNum = "" + tm.getSimSerialNumber();
            } catch (Exception e) {
                serialNum = "" + null;
            }

            // The high 64 bits are the Android ID hash. The low 64 bits are the device ID hash
            // shifted up 32 bits, ORed with the SIM serial hash. Each int hash is sign-extended to
            // long first.
            deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | serialNum.hashCode());
        } catch (Exception e) {
            // Any exception outside the two inner catches lands here, and its stack trace is
            // printed.
            deviceUuid = new UUID(0, 0);
            e.printStackTrace();
        }

        return deviceUuid.toString();
    }
    /***
     * 어플리케이션 버전 체크를 함수
     * ****/
    public int getVersionCode(Context pContext){
        try{
            // Returns the package's versionCode, or -1 when the lookup throws
            // NameNotFoundException.
            return pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionCode;
        }catch(PackageManager.NameNotFoundException e){
            Log.d("error log", "Could not get package name: "+e);
        }
        return -1;
    }

    /***
     * 어플리케이션 버전 네임을 Return
     * ****/
    public String getVersionName() {
        // Stays null when the lookup fails, so callers get null instead of a version string.
        String version = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 네비게이션 버튼 높이(아래)
     */
    protected int getSoftButtonsBarHeight() {
        int realHeight = 0;
        // Below API 17, getRealMetrics is unavailable and the method returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight2 = metrics.heightPixels;
            // The bar height is the real height minus the usable height, so 2040 real and 1920
            // usable pixels give 120. A real height no greater than the usable one gives 0.
            if (realHeight2 > usableHeight) {
                realHeight = realHeight2 - usableHeight;
            } else {
                realHeight = 0;
            }
        }
        return realHeight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_CODE_PERMISSION leads to the device ID call; other results
        // are left to the superclass.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (resultCode == RESULT_OK) {
                getDeviceId_2();
            }
        }
    }

    protected boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks only the most recent task. It returns true when that task's top activity belongs
        // to another package, and false for an empty list or a top activity from this app.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(this.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    protected int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
        // found, and the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void actionCartItem(int mode) {
        // BASKET mode returns quietly when there are no unordered items. KEEP mode shows an
        // OK-only popup on the UI thread and returns when there are no ordered items. Any other
        // mode, or a non-empty selection, opens BasketActivity.
        if (mode == BasketActivity.BASKET_MODE_BASKET) {
            if (BasketDao.getInstance(this).selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED) <= 0) return;
        } else if (mode == BasketActivity.BASKET_MODE_KEEP) {
            if (BasketDao.getInstance(this).selectBasketDtoCnt(BasketDao.SELECT_MODE_ORDERED) <= 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PopupUtil.showBasicPopup(RootActivity.this, getResources().getString(R.string.main_basket_no_item_reorder), getResources().getString(R.string.zx_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                });
                return;
            }
        }
        startActivity(BasketActivity.getIntent(this, mode));
    }
}
