/*
 * Hands hand-built FCM messages straight to FingerPushIntentService, then checks the notification
 * it posts and the screen that a tap on it opens. deliver() clears every notification, calls
 * onMessageReceived directly and requires exactly one notification afterwards. tap() starts the
 * intent saved in the content PendingIntent as a closed app would. tapOverTheApp() starts it as a
 * non-root ActDeepLink, as happens when the app is already open. The tests cover web links, the
 * basket link, messages with no link, FCM notification blocks, an icon that fails to load, and a
 * new token flowing into the next start and the device registration.
 */
package com.fenrorex.idphoto.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.fenrorex.idphoto.ActDeepLink;
import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.fingerpush.FingerPushIntentService;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.webview.WebViewActivity;
import com.fingerpush.android.FingerPushManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.List;

import host.Host;

/** Push messages as FCM hands them to FingerPushIntentService, shown and then tapped. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** One application per test: the app's singletons must not outlive the last one's files. */
    @Before
    public void freshSingletons() {
        Host.newProcess();
    }

    /** FCM hands the message to the messaging service, as it does on the phone. */
    private static Notification deliver(RemoteMessage message) {
        Application app = Host.device();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clearing first keeps the count below to this message alone; one test delivers three
        // times, and without this the second delivery would find two notifications.
        manager.cancelAll();
        // create() only runs onCreate; the message is passed in by a direct call, and nothing here
        // waits, so the notification must already be posted when onMessageReceived returns.
        FingerPushIntentService service = Robolectric.buildService(FingerPushIntentService.class).create().get();
        service.onMessageReceived(message);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /**
     * Arguments are read in key-value pairs, e.g. ("title", "t", "message", "m") adds two entries;
     * an odd count throws ArrayIndexOutOfBoundsException on the last key. The sender string is
     * only the message's address.
     */
    private static RemoteMessage data(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("idphoto@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        return builder.build();
    }

    /** The user taps the notification: its content intent starts what it names. */
    private static Activity tap(Notification notification) {
        // getSavedIntent returns the intent that the PendingIntent wraps without sending it;
        // Host.start then opens it as a fresh launch.
        return Host.start(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** The same tap while the app's task is open: the opened screen is not the task's root. */
    private static Activity tapOverTheApp(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<ActDeepLink> controller = Robolectric.buildActivity(ActDeepLink.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup().get();
    }

    private static String encoded(String text) throws Exception {
        // Form encoding turns '=' into %3D, '&' into %26 and spaces into '+', so
        // "isLogin=Y&mode=app" travels as one data value rather than as separate keys.
        return URLEncoder.encode(text, "UTF-8");
    }

    private static String loadedUrl(Activity webViewActivity) {
        WebView web = webViewActivity.findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void webLinkMessageShownAndTappedOpensThePage() throws Exception {
        String page = Host.SERVER.baseUrl() + "event/notice.php?no=7";
        // The page arrives encoded under "weblink"; "title" and "message" carry the text, and only
        // the title is checked here.
        Notification n = deliver(data("title", "새 소식", "message", "이벤트 안내", "weblink", encoded(page)));
        assertEquals("새 소식", n.extras.getString(Notification.EXTRA_TITLE));

        Activity deepLink = tap(n);
        assertTrue(deepLink instanceof ActDeepLink);
        assertTrue(deepLink.isFinishing());
        Activity web = Host.follow(deepLink);
        assertTrue(web instanceof WebViewActivity);
        assertTrue(loadedUrl(web), loadedUrl(web).startsWith(page));
    }

    @Test
    public void basketDeepLinkMessageTappedOpensTheBasket() throws Exception {
        // Reaching home first stores the price map that is read next; the basket row needs one of
        // its certificate types.
        Activity main = Host.home();
        // A photo put in the basket earlier, as the product screen puts it there.
        ResponsePriceMap.IdPhoto certificate = PrefUtil.getPriceMap(main).data.idphoto[0];
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // One white 300 x 400 bitmap fills every image argument; only a non-empty basket matters
        // to this test.
        BasketDto row = new BasketDto(main, certificate, photo, photo, null, photo, photo, "0", "1", "1",
                BasketDto.IDPHOTO_ORDER_PICTURE);
        // A negative return from the insert counts as a failed write.
        assertTrue(BasketDao.getInstance(main).insertBasketDto(row) >= 0);

        Notification n = deliver(data("title", "장바구니", "digitalphotozzixx",
                encoded("isLogin=Y&mode=app&func=pushBasketController")));
        // The app is treated as open, so the basket must open straight from the deep-link screen.
        Activity deepLink = tapOverTheApp(n);
        assertTrue(deepLink.isFinishing());
        Activity basket = Host.follow(deepLink);
        assertTrue(basket instanceof BasketActivity);
        assertEquals(BasketActivity.BASKET_MODE_BASKET, ((BasketActivity) basket).basket_mode);
        // The basket screen stays open, which shows that it found the row inserted above.
        assertFalse(basket.isFinishing());
    }

    @Test
    public void deepLinkMessagesOpenTheHomeScreenOnlyWhenTheAppIsClosed() throws Exception {
        String page = Host.SERVER.baseUrl() + "event/list.php";
        // mode=web takes the page address in func, and the whole query is encoded once more as the
        // single "digitalphotozzixx" value.
        RemoteMessage webMessage = data("digitalphotozzixx", encoded("isLogin=N&mode=web&func=" + page));
        Activity deepLink = tap(deliver(webMessage));
        assertTrue(deepLink.isFinishing());
        // Started last, so handed back first: the page over the home screen.
        Intent web = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        // The screen that was started first comes back second: a closed app gets its home screen
        // under the page.
        Intent main = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The same message is delivered again; deliver() clears the first notification before this
        // one is counted.
        deepLink = tapOverTheApp(deliver(webMessage));
        assertEquals(WebViewActivity.class.getName(), shadowOf(deepLink).getNextStartedActivity().getComponent().getClassName());
        assertNull("no home screen under the page", shadowOf(deepLink).getNextStartedActivity());

        // The basket opens only when it holds something: an empty one leaves the open screen as it is.
        deepLink = tapOverTheApp(deliver(data("digitalphotozzixx", encoded("isLogin=Y&mode=app&func=pushBasketController"))));
        assertTrue(deepLink.isFinishing());
        assertNull(shadowOf(deepLink).getNextStartedActivity());
    }

    @Test
    public void messagesWithoutALinkOpenTheHomeScreen() {
        Notification n = deliver(data("title", "안내", "message", "사진을 찍어 보세요"));
        Activity opened = tap(n);
        assertTrue(opened instanceof MainActivity);

        // A message with a notification block is shown by the app itself, on its own channel.
        Bundle fcm = new Bundle();
        // The gcm.n. keys are where RemoteMessage reads a notification block's fields from; with
        // them set, the service must still post exactly one notification.
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "증명사진");
        fcm.putString("gcm.n.body", "주문이 접수되었습니다");
        n = deliver(new RemoteMessage(fcm));
        assertEquals("firemessage", n.getChannelId());
        assertEquals("증명사진", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("주문이 접수되었습니다", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // Tapping leads to the home screen with the service's CLOSE action rather than to
        // ActDeepLink.
        assertEquals(FingerPushIntentService.CLOSE, tapped.getAction());
    }

    /** A message whose icon can't be loaded is shown all the same, with the launcher icon. */
    @Test
    public void aMessageWhoseIconFailsToLoadIsStillShown() {
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "증명사진");
        // The stub server has no file at this address, so fetching the icon fails.
        fcm.putString("gcm.n.icon", Host.SERVER.baseUrl() + "idphoto/img/no-such-icon.png");
        NotificationManager manager = Host.device().getSystemService(NotificationManager.class);
        // deliver() is not used here, because the notification comes only after the icon fetch
        // ends and its immediate count of one would fail; the test waits up to 20 s instead.
        Robolectric.buildService(FingerPushIntentService.class).create().get().onMessageReceived(new RemoteMessage(fcm));
        assertTrue(Host.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1, 20_000));
        assertEquals("증명사진", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aNewTokenFromFcmIsTheOneTheNextStartUsesAndTheStartRegistersTheDevice() throws Exception {
        Application app = Host.device();
        // The token is stored before the first launch, so the intro has it ready and does not ask
        // FCM.
        Robolectric.buildService(FingerPushIntentService.class).create().get().onNewToken("fcm-token-2");

        RootActivity intro = (RootActivity) Host.launch();
        // Granting the permission lets the intro carry on; StartTest shows that a denial keeps it
        // on screen.
        Host.allowPermissions(intro);
        Host.idle(200);
        // The intro asks FCM only when no token was stored; FCM would hand it another one.
        assertEquals("fcm-token-2", PrefUtil.getPrefData(app, "DEVICE_TOKEN", ""));

        // FingerPushManager.PREFS is the push library's own preferences file; a true "device"
        // flag, an identity equal to the intro's getDeviceId_2 and a comma-joined tag string are
        // taken as proof that registration ran.
        SharedPreferences fingerPush = app.getSharedPreferences(FingerPushManager.PREFS, Context.MODE_PRIVATE);
        assertTrue(fingerPush.getBoolean("device", false));
        assertEquals(intro.getDeviceId_2(), fingerPush.getString("identity", null));
        assertEquals("v1.4.11," + AndroidUtils.getDeviceName(), fingerPush.getString("tags", null));
    }
}
