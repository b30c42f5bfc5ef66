/*
 * Tests how WebViewActivity handles the back key. Each test opens the order page through
 * Browser.open and drives it with app-scheme links via Browser.go and with onPageFinished calls on
 * the page's WebViewClient. It then checks whether the activity finishes and which url the view
 * loaded last.
 */
package com.fenrorex.idphoto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The back key on a web page: locked while paying or when the page says so, the page's own back on the app's domain. */
@RunWith(RobolectricTestRunner.class)
public class WebBackKeyTest {
    /**
     * Prefix of the app's command links; a mode parameter follows it.
     */
    private static final String APP = "digitalphotozzixx://app?";

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void whilePayingTheBackKeyReloadsTheLastPage() {
        WebViewActivity page = Browser.open(Browser.page("order"));
        WebView view = page.findViewById(R.id.web_view);
        // The order page's own url, which the back key must reload while paying.
        String order = shadowOf(view).getLastLoadedUrl();
        Browser.finished(view);

        // With start=1 the app is paying: a payment page finishes loading, and back reloads the
        // order page instead of closing.
        assertTrue(Browser.go(view, APP + "mode=pay&start=1"));
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://pay.example/inicis/start.php");   // the payment's own pages
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(order, shadowOf(view).getLastLoadedUrl());

        // Neither start=0 nor a pay link without its start flag leaves the page paying, so back
        // now closes it.
        assertTrue(Browser.go(view, APP + "mode=pay&start=0"));
        assertTrue(Browser.go(view, APP + "mode=pay"));                       // a pay link without its start flag
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void clearbackLocksTheBackKeyUntilShowback() {
        WebViewActivity page = Browser.open(Browser.page("order"));
        WebView view = page.findViewById(R.id.web_view);

        // clearback hides the previous button, and back then does nothing.
        assertTrue(Browser.go(view, APP + "mode=clearback"));
        assertEquals(View.INVISIBLE, page.btn_prev.getVisibility());
        page.onBackPressed();
        assertFalse(page.isFinishing());

        // showback shows the button again, and tapping it closes the page as back would.
        assertTrue(Browser.go(view, APP + "mode=showback"));
        assertEquals(View.VISIBLE, page.btn_prev.getVisibility());
        page.btn_prev.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void onTheAppsOwnDomainTheBackKeyAsksThePageFirst() {
        WebViewActivity page = Browser.open(Browser.page("order"));
        WebView view = page.findViewById(R.id.web_view);
        // A page finishing on the app's own domain makes the back key ask the page first.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://m.fenrorex.com/idphoto/view/order.php");

        page.onBackPressed();
        // Back runs the page's app_back() script instead of closing at once.
        assertEquals("javascript:app_back()", shadowOf(view).getLastLoadedUrl());
        assertFalse(page.isFinishing());
        Host.idle(400);                                             // the page did not take the app elsewhere
        // With no answer from the page, the activity finishes itself within those 400 ms.
        assertTrue(page.isFinishing());
    }
}
