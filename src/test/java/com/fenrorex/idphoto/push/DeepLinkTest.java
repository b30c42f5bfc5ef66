/*
 * Checks where links in the app's own scheme lead when a browser or message opens them. link()
 * builds a browsable VIEW intent, asserts that the manifest resolves it to ActDeepLink, and then
 * names that component explicitly. When the app is closed, the deep-link screen finishes and the
 * home screen follows, which then opens the page. openOverTheApp() runs the same screen as a
 * non-root activity of an open task. In that case the page opens with no home screen under it, and
 * links that only bring the app to the front start nothing.
 */
package com.fenrorex.idphoto.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.fenrorex.idphoto.ActDeepLink;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Host;

/** Links from outside the app (a browser, a message) in the app's scheme. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** A VIEW intent as a browser sends it; the phone picks the activity from the manifest. */
    private static Intent link(Application app, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Flags 0 means the package manager goes by the manifest's intent filters alone; the check
        // below fails the test if another activity takes the link.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ActDeepLink.class.getName(), target.activityInfo.name);
        return intent.setComponent(new ComponentName(app, target.activityInfo.name));
    }

    /** The link opened while the app's task is open: the opened screen is not the task's root. */
    private static Activity openOverTheApp(Intent intent) {
        ActivityController<ActDeepLink> controller = Robolectric.buildActivity(ActDeepLink.class, intent);
        // The flag is set before setup(), so every lifecycle callback that setup() runs already
        // sees a task whose root is another screen.
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup().get();
    }

    @Test
    public void deeplinkWithUrlOpensThePage() {
        Application app = Host.device();
        String page = Host.SERVER.baseUrl() + "event/notice.php?no=3&from=sms";
        // The page goes in unencoded, so its "&from=sms" sits at the link's own query level; the
        // check at the end still expects the loaded address to begin with the whole page.
        Activity deepLink = Host.start(link(app, "digitalphotozzixx://deeplink?url=" + page));
        assertTrue(deepLink.isFinishing());

        // The screens come in the order they were opened: home first, then the page opened from
        // it.
        Activity main = Host.follow(deepLink);
        assertTrue(main instanceof MainActivity);
        Activity web = Host.follow(main);
        assertTrue(web instanceof WebViewActivity);
        String loaded = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // startsWith leaves room for anything the app appends to the address; the loaded address
        // doubles as the failure message.
        assertTrue(loaded, loaded.startsWith(page));
    }

    @Test
    public void overTheOpenAppLinksOpenThePageOrBringTheAppBack() {
        Application app = Host.device();
        String page = Host.SERVER.baseUrl() + "event/list.php";
        Activity deepLink = openOverTheApp(link(app, "digitalphotozzixx://deeplink?url=" + page));
        // A second call returning null proves that only this one screen was started.
        Intent web = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        assertNull("no home screen under the page", shadowOf(deepLink).getNextStartedActivity());

        // Links that only bring the app to the front show the screen that was open.
        for (String uri : new String[]{"digitalphotozzixx://applink", "digitalphotozzixx://deeplink"}) {
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a launch that revives the task already running;
            // neither the applink nor a deeplink without a url may start anything then.
            deepLink = openOverTheApp(link(app, uri).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
            assertTrue(uri, deepLink.isFinishing());
            assertNull(uri, shadowOf(deepLink).getNextStartedActivity());
        }
    }
}
