/*
 * Tests WebViewActivity pages as the app opens them: the main page from a deep link, the guide's
 * bottom web dialog, the "android" script interface that sets the bar's next button, the network
 * error view with its reconnect button, and WebUtils.parseUrl. Pages come from Browser.page(name)
 * and are driven through Browser.tap and the view's shadow, which records the last url loaded.
 */
package com.fenrorex.idphoto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.CameraStartActivity;
import com.fenrorex.idphoto.dialog.BottomDialogWebView;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.webview.WebUtils;
import com.fenrorex.idphoto.webview.WebViewActivity;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** The app's web pages, opened from the app, and the links on them. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * Runs before each test, so each one starts from what Host.newProcess() sets up.
     */
    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    /** From the home screen, a deep link opens the main page; its passport link opens the camera. */
    @Test
    public void mainPageOpenedByDeepLinkStartsTheCameraForPassports() {
        Activity home = Host.home();
        // The main url saved in preferences serves as the deep link, so the page must load it with
        // only a query added.
        String mainUrl = PrefUtil.getPrefData(home, "main_url", "");
        Activity main = Host.start(new Intent(home, MainActivity.class).putExtra("deepLinkUrl", mainUrl));
        WebViewActivity page = (WebViewActivity) Host.follow(main);
        WebView view = page.findViewById(R.id.web_view);

        Uri loaded = Uri.parse(shadowOf(view).getLastLoadedUrl());
        // clearQuery() drops the app's parameters so the base url can be compared with the deep
        // link on its own.
        assertEquals(mainUrl, loaded.buildUpon().clearQuery().build().toString());
        assertEquals("2", loaded.getQueryParameter("appkind"));
        assertEquals("49", loaded.getQueryParameter("appversion"));
        assertEquals("35", loaded.getQueryParameter("device_version"));
        assertEquals(page.getDeviceId_2(), loaded.getQueryParameter("device_keychain"));
        // The main page shows the idphoto title and the previous button, but no cart button.
        assertEquals(page.getString(R.string.webview_title_idphoto), page.tv_title.getText().toString());
        assertEquals(View.VISIBLE, page.btn_prev.getVisibility());
        assertEquals(View.GONE, page.btn_cart.getVisibility());

        assertTrue(Browser.tap(view, "\uc5ec\uad8c 3.5 x 4.5 cm"));   // "passport 3.5 x 4.5 cm"
        // The camera is started for a result, with WebViewActivity.REQUEST_IS_CAMERA_ON as its
        // code; the passport link also stores type 3 in preferences.
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CameraStartActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(WebViewActivity.REQUEST_IS_CAMERA_ON, camera.requestCode);
        assertEquals("3", PrefUtil.getPrefData(page, "type", ""));
    }

    /** The guide's size table opens in the bottom web dialog; its close link runs the guide's callback. */
    @Test
    public void guidePopupClosesAndRunsThePageCallback() {
        Activity main = Browser.open(Browser.page("main"));
        // The Guide link opens a new WebViewActivity which, unlike the main page, shows the cart
        // button.
        assertTrue(Browser.tap(main.findViewById(R.id.web_view), "Guide"));
        WebViewActivity guide = (WebViewActivity) Host.follow(main);
        assertEquals(View.VISIBLE, guide.btn_cart.getVisibility());
        WebView guideView = guide.findViewById(R.id.web_view);

        // The size table opens in BottomDialogWebView with the sizeinfo url loaded exactly as
        // given, with no app parameters added.
        assertTrue(Browser.tap(guideView, "Size table"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof BottomDialogWebView && popup.isShowing());
        WebView popupView = popup.findViewById(R.id.web_view);
        assertEquals(Browser.page("sizeinfo"), shadowOf(popupView).getLastLoadedUrl());

        // Close dismisses the dialog and calls size_closed() on the guide page behind it.
        assertTrue(Browser.tap(popupView, "Close"));
        assertFalse(popup.isShowing());
        assertEquals("javascript:size_closed()", shadowOf(guideView).getLastLoadedUrl());
    }

    /** The page's script hands the bar's next button its title and action through the "android" interface. */
    @Test
    public void scriptInterfaceGivesTheBarItsNextButton() throws Exception {
        WebViewActivity page = Browser.open(Browser.page("order"));
        WebView view = page.findViewById(R.id.web_view);
        // Once loading ends, the activity asks the page's app_call() result through the android
        // interface; the next button stays hidden until the script answers.
        Browser.finished(view);
        assertEquals("javascript:android.appCall(app_call())", shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, page.btn_next.getVisibility());

        // The interface object is reached by reflection, since its class is not known to the test;
        // setAccessible lets the call through even if the method is not public.
        Object android = shadowOf(view).getJavascriptInterface("android");
        Method appCall = android.getClass().getMethod("appCall", String.class);
        appCall.setAccessible(true);
        Thread bridge = new Thread(() -> {                          // scripts call in on the browser's own thread
            try {
                // title becomes the next button's text, and func is the script run when it is
                // tapped.
                appCall.invoke(android, "{\"title\":\"OK\",\"func\":\"location.href='digitalphotozzixx://app?mode=home&noshow=1'\"}");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // join() makes sure appCall has returned; Host.idle(100) then lets the main thread apply
        // the change to the bar.
        bridge.start();
        bridge.join();
        Host.idle(100);
        assertEquals(View.VISIBLE, page.btn_next.getVisibility());
        assertEquals("OK", page.tv_next.getText().toString());

        // Tapping next runs func as a javascript: url in the same view.
        page.btn_next.performClick();
        assertEquals("javascript:location.href='digitalphotozzixx://app?mode=home&noshow=1'", shadowOf(view).getLastLoadedUrl());
    }

    /** Without a network the page shows the error view; "reconnect" loads the page once the network is back. */
    @Test
    public void withoutNetworkTheErrorViewWaitsForReconnect() {
        // The active network is saved and then removed so the page opens offline; it is put back
        // further down.
        ConnectivityManager network = (ConnectivityManager) Host.device().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        WebViewActivity page = Browser.open(Browser.page("order"));
        WebView view = page.findViewById(R.id.web_view);
        // Offline, the error view shows, the web view is hidden and nothing is loaded at all.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_error_network).getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(null, shadowOf(view).getLastLoadedUrl());

        // A tap while still offline keeps the error view.
        page.findViewById(R.id.btn_reconnect).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_error_network).getVisibility());
        shadowOf(network).setActiveNetworkInfo(mobile);
        Host.idle(600);                                             // the button takes one tap per half second
        // With the network back, this second tap hides the error view and loads the order page
        // with the app's query added.
        page.findViewById(R.id.btn_reconnect).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.layout_error_network).getVisibility());
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(Browser.page("order") + "?"));
    }

    /** The app's parameters are added to the page's own query, encoded, and the server reads both. */
    @Test
    public void parseUrlAddsTheAppsParametersToThePagesQuery() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appkind", "2");
        // The value holds spaces and an ampersand; unless encoded, the ampersand would split it
        // into two parameters.
        params.put("device", "SM-G973N Galaxy S10 & co");
        Uri url = Uri.parse(WebUtils.parseUrl(Browser.page("passport_rule") + "?type=3", params));
        // The page's own type=3 survives next to the added parameters.
        assertEquals("3", url.getQueryParameter("type"));
        assertEquals("2", url.getQueryParameter("appkind"));
        assertEquals("SM-G973N Galaxy S10 & co", url.getQueryParameter("device"));
        assertTrue(Browser.html(url.toString()).contains("\uc5ec\uad8c 3.5 x 4.5 cm"));   // the passport rules page
    }
}
