/*
 * Routes a launch from a push notification by its "mode" extra: the deep-link mode hands the
 * intent extras to PushUtil, the web-link mode opens a URL in WebViewActivity, and any other or
 * missing mode finishes at once. The deep-link extras are kept in a field so onActivityResult can
 * run the push action again when request REQ_FUNC comes back with RESULT_OK.
 */
package com.fenrorex.idphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenrorex.idphoto.fingerpush.FingerPushIntentService;
import com.fenrorex.idphoto.fingerpush.PushUtil;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.webview.WebViewActivity;

public class ActDeepLink extends RootActivity{
    public static int REQ_FUNC = 8517;

    private Bundle fingerPushDeepLinkBundle;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for REQ_FUNC finishes this activity, whether or not the action ran; other
        // request codes go only to the superclass.
        if(requestCode == REQ_FUNC) {
            if(resultCode == Activity.RESULT_OK) {
                if(fingerPushDeepLinkBundle != null){
                    PushUtil.actFunc(this, fingerPushDeepLinkBundle);
                }
            }

            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String mode = intent.getStringExtra(FingerPushIntentService.MODE);

        if(!TextUtils.isEmpty(mode) && mode.equals(FingerPushIntentService.MODE_FINGER_PUSH_DEEP_LINK)) {
            fingerPushDeepLinkBundle = getIntent().getExtras();
            if(fingerPushDeepLinkBundle != null) {
                // When this is the only activity in its task, MainActivity is started before the
                // push action; otherwise only the action runs.
                if(isTaskRoot()){
                    startActivity(new Intent(this, MainActivity.class));
                    PushUtil.actFuncLogin(this, fingerPushDeepLinkBundle);
                } else {
                    PushUtil.actFuncLogin(this, fingerPushDeepLinkBundle);
                }
            }
        } else if(!TextUtils.isEmpty(mode) && mode.equals(FingerPushIntentService.MODE_FINGER_PUSH_WEB_LINK)) {
            actWebLink(intent);
        } else {
            finish();
        }
    }

    private void actWebLink(Intent _intent) {
        Bundle bundle = _intent.getExtras();
        // The target address comes from the "url" extra, and this activity finishes straight after
        // starting the web view.
        String url = bundle.getString("url");
        startActivity(WebViewActivity.getIntent(this, url));
        finish();
    }
}
