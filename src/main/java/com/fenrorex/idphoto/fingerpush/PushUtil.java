/*
 * Acts on the isLogin, mode and func extras that notifyFingerPush stores when it builds a deep
 * link.
 */
package com.fenrorex.idphoto.fingerpush;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.webview.WebViewActivity;

public class PushUtil {
    public static void actFuncLogin(RootActivity activity, Bundle bundle){
        String isLogin       = bundle.getString("isLogin", "");
        // Both branches run actFunc and then finish the activity, so the isLogin value does not
        // change what happens.
        if(!TextUtils.isEmpty(isLogin) && isLogin.equals("Y")){

            actFunc(activity, bundle);
            activity.finish();

        } else {
            actFunc(activity, bundle);
            activity.finish();
        }
    }

    public static void actFunc(RootActivity activity, Bundle bundle){
        // The "" defaults also cover keys stored with a null value; mode "web" starts
        // WebViewActivity built from func, mode "app" acts only on func pushBasketController, and
        // any other mode does nothing.
        String mode          = bundle.getString("mode",     "");
        String func          = bundle.getString("func",      "");
        if (mode.equals("web")) {
            activity.startActivity(WebViewActivity.getIntent(activity, func));

        } else if(mode.equals("app")){
            if(!TextUtils.isEmpty(func) && func.equals("pushBasketController")) {
                activity.actionCartItem(BasketActivity.BASKET_MODE_BASKET);
            }

        }
    }
}
