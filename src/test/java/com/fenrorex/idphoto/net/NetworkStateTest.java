/*
 * Simulates the phone's connectivity changes and checks how the app reacts to them. The network
 * helper sets Robolectric's active network, sends the system connectivity broadcast and drains the
 * main looper, so receivers have run by the time it returns. One test checks that the web view
 * screen swaps to its error view when the connection drops and reloads its page when it returns.
 * The other checks that the application's static connection state follows each change and that it
 * re-announces only real changes, each as its own action.
 */
package com.fenrorex.idphoto.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.root.ZXNetworkManagingApplication;
import com.fenrorex.idphoto.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.stream.Collectors;

import host.Host;

/** Connectivity changes as the phone announces them, and what the app's screens make of them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    /** The phone's connection becomes the given one, connected or not, and the phone announces it. */
    private static void network(Application app, int type, boolean connected) {
        // Detailed state and state are set together, connected or disconnected, so checks of
        // either one agree.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so idling it here makes receivers run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void turningTheNetworkOffAndOnShowsAndHidesTheErrorView() {
        Application app = Host.device();
        String page = Host.SERVER.baseUrl() + "event/notice.php";
        Activity activity = Host.start(new Intent(app, WebViewActivity.class).putExtra("url", page));
        View error = activity.findViewById(R.id.layout_error_network);
        WebView web = activity.findViewById(R.id.web_view);
        // The error view starts hidden while the network is in its default state.
        assertEquals(View.GONE, error.getVisibility());

        network(app, ConnectivityManager.TYPE_WIFI, false);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // The blank load overwrites the last loaded URL, so the check after reconnecting can only
        // pass if the page was loaded again.
        web.loadUrl("about:blank"); // marks the last load before the network comes back
        network(app, ConnectivityManager.TYPE_WIFI, true);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue("the page is loaded again", shadowOf(web).getLastLoadedUrl().startsWith(page));
    }

    @Test
    public void theApplicationAnnouncesEachKindOfChangeOnce() {
        Application app = Host.device();
        network(app, ConnectivityManager.TYPE_MOBILE, true);
        // Mobile is connected first and its announcements cleared, so only the changes below are
        // counted.
        shadowOf(app).clearBroadcastIntents();

        network(app, ConnectivityManager.TYPE_WIFI, true);
        assertTrue(ZXNetworkManagingApplication.isWifi());
        // Repeating the same Wifi connection must announce nothing, which is why only three
        // actions are expected below.
        network(app, ConnectivityManager.TYPE_WIFI, true);
        network(app, ConnectivityManager.TYPE_WIFI, false);
        assertFalse(ZXNetworkManagingApplication.isConnected());
        assertFalse(ZXNetworkManagingApplication.isWifi());
        network(app, ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(ZXNetworkManagingApplication.isConnected());
        assertFalse(ZXNetworkManagingApplication.isWifi());

        // Wifi after mobile is a change, losing Wifi is a disconnect, and mobile coming back is a
        // connect, in that order.
        assertEquals(List.of("com.fenrorex.idphoto.action.network.change",
                        "com.fenrorex.idphoto.action.network.disconnected",
                        "com.fenrorex.idphoto.action.network.connected"), announced(app));
    }

    private static List<String> announced(Application app) {
        // Keeps only the app's own network actions, dropping the system connectivity broadcasts
        // that network() sends.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(a -> a.startsWith("com.fenrorex.idphoto.action.network")).collect(Collectors.toList());
    }
}
