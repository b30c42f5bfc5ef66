/*
 * Tests which links the WebViewClient of WebViewActivity takes over and where it sends them: phone
 * apps for tel, mailto, market and payment schemes, a new page for webview links, the camera for
 * movement links, dialogs and actions for the app's own commands, and the view itself for the
 * app's pages. Browser.go hands a url to shouldOverrideUrlLoading and returns whether it was taken
 * over. The next started activity, or the shadow's last loaded url, shows where it went. install()
 * adds apps to Robolectric's package manager, and popup() opens the bottom web popup so its own
 * client can be checked the same way.
 */
package com.fenrorex.idphoto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.dialog.TipPassPortDialog;
import com.fenrorex.idphoto.dialog.TipTakePicBottomDialog;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Host;

/** The rules of shouldOverrideUrlLoading: which link goes where. */
@RunWith(RobolectricTestRunner.class)
public class WebRoutingTest {
    /**
     * Prefix of the app's command links; a mode parameter follows it.
     */
    private static final String APP = "digitalphotozzixx://app?";

    /**
     * Set by open() or by the test itself; JUnit builds a new instance for each test, so none of
     * this is shared between tests.
     */
    private WebViewActivity page;
    private WebView view;

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    /**
     * Opens the app's main page, where most tests start.
     */
    private void open() {
        page = Browser.open(Browser.page("main"));
        view = page.findViewById(R.id.web_view);
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call sees a newer one; it
     * returns null when none is left.
     */
    private Intent started() {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void schemesOpenThePhonesAppsOrANewPage() {
        open();
        assertTrue(Browser.go(view, "movement://camera?type=5"));   // the camera opens once, until it returns
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        // A second camera link while the camera is still open starts nothing.
        assertTrue(Browser.go(view, "movement://camera?type=1"));
        assertEquals(null, shadowOf(page).getNextStartedActivityForResult());
        // After a cancelled result the same link starts the same camera activity again.
        shadowOf(page).receiveResult(camera, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(Browser.go(view, "movement://camera?type=1"));
        assertEquals(camera.getComponent(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent());

        // tel links open the dialer with the number rather than placing a call.
        assertTrue(Browser.go(view, "tel:1500-0000"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1500-0000", dial.getDataString());

        // mailto is split into a send intent with the recipient and subject as extras.
        assertTrue(Browser.go(view, "mailto:help@example.com?subject=Order"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Order", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // market links are handed on unchanged.
        assertTrue(Browser.go(view, "market://details?id=com.example.app"));
        assertEquals("market://details?id=com.example.app", started().getDataString());

        // web links open their decoded url parameter outside the app.
        assertTrue(Browser.go(view, "web://open?url=" + Uri.encode(Browser.page("faq"))));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Browser.page("faq"), browser.getDataString());

        // With no app of that package installed, the app link falls back to that package's store
        // page.
        assertTrue(Browser.go(view, "app://open?skim=com.example.missing"));
        assertEquals("market://details?id=com.example.missing", started().getDataString());

        // webview links open a new page with the given title, its bottom button shown, and the url
        // with the app's query added.
        assertTrue(Browser.go(view, "webview://open?title=FAQ&code=1&url=" + Uri.encode(Browser.page("faq"))));
        WebViewActivity faq = (WebViewActivity) Host.follow(page);
        assertEquals("FAQ", faq.tv_title.getText().toString());
        assertEquals(View.VISIBLE, faq.findViewById(R.id.btn_bottom).getVisibility());
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.web_view)).getLastLoadedUrl().startsWith(Browser.page("faq") + "?"));

        // go returns false for the app's own pages, so the view loads them itself with no query
        // added.
        assertFalse(Browser.go(view, Browser.page("faq")));            // the app's own pages load in place
        assertTrue(shadowOf(view).getLastLoadedUrl().equals(Browser.page("faq")));
    }

    @Test
    public void paymentAppsOpenWhenInstalledElseTheirStorePage() {
        open();
        // An intent: url naming a scheme and a package; the package is not installed yet, so its
        // store page opens.
        String toss = "intent://pay?id=1#Intent;scheme=supertoss;package=viva.republica.toss;end";
        assertTrue(Browser.go(view, toss));
        assertEquals("market://details?id=viva.republica.toss", started().getDataString());

        // Once the package is installed, the intent is rebuilt as a browsable link of its own
        // scheme.
        install("viva.republica.toss", Intent.ACTION_MAIN, null);
        assertTrue(Browser.go(view, toss));
        Intent pay = started();
        assertEquals("supertoss://pay?id=1", pay.getDataString());
        assertTrue(pay.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A package that is still not installed goes to its store page.
        assertTrue(Browser.go(view, "intent://card#Intent;scheme=cardpay;package=com.example.card;end"));
        assertEquals("market://details?id=com.example.card", started().getDataString());

        install("com.android.vending", Intent.ACTION_VIEW, "market");            // the phone has the Play Store, no bank app
        // checkActivities(true) makes startActivity fail when no activity takes the intent, so the
        // bank scheme falls back to the bank app's store page.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(Browser.go(view, "kftc-bankpay://eftpay?callbackparam=1"));
        assertEquals("market://details?id=com.kftc.bankpay.android", started().getDataString());
        assertTrue(Browser.go(view, "ispmobile://TID=1"));                       // no ISP app: its install page
        // The install page loads in the view itself rather than in another activity.
        assertEquals("https://mobile.vpay.co.kr/jsp/MISP/andown.jsp", shadowOf(view).getLastLoadedUrl());
    }

    /** The popup's page (a WebViewLayout) opens payment apps too, and takes commands that lack a parameter. */
    @Test
    public void popupPageOpensPaymentAppsAndTakesCommandsWithoutTheirParameters() {
        open();
        WebView popup = popup();
        install("viva.republica.toss", Intent.ACTION_VIEW, "supertoss");
        install("com.android.vending", Intent.ACTION_VIEW, "market");
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(Browser.go(popup, "intent://pay?id=1#Intent;scheme=supertoss;package=viva.republica.toss;end"));
        assertEquals("supertoss://pay?id=1", started().getDataString());
        assertTrue(Browser.go(popup, "intent://card#Intent;scheme=cardpay;package=com.example.card;end"));
        assertEquals("market://details?id=com.example.card", started().getDataString());

        // These commands lack their usual parameters; the popup still takes them over and the page
        // stays open.
        assertTrue(Browser.go(popup, "movement://camera?type=3"));
        assertTrue(Browser.go(popup, APP + "mode=pay"));
        assertTrue(Browser.go(popup, APP + "mode=home"));
        assertFalse(page.isFinishing());
    }

    /** A page whose certificate fails is stopped, in the page and in its popup; https pages load no http parts. */
    @Test
    public void certificateErrorsStopThePageAndItsPopup() {
        open();
        // The same checks run on the page's view and on its popup's view.
        for (WebView web : new WebView[] {view, popup()}) {
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
            List<String> answers = new ArrayList<>();
            // The handler records each answer the client gives.
            SslErrorHandler handler = new SslErrorHandler() {
                @Override public void proceed() { answers.add("proceed"); }
                @Override public void cancel() { answers.add("cancel"); }
            };
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                    new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://pay.example/"));
            // Confirming the alert must cancel the load; proceed is never recorded.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle(100);
            assertEquals(List.of("cancel"), answers);
        }
    }

    /** The page opens its bottom web popup; returns the popup's web view. */
    private WebView popup() {
        // mode=WViewPopup with a url opens the bottom web dialog on that page.
        assertTrue(Browser.go(view, APP + "mode=WViewPopup&url=" + Browser.page("sizeinfo")));
        return ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
    }

    /** An app on the phone, with one activity taking {@code action} (and links of {@code scheme}). */
    private static void install(String packageName, String action, String scheme) {
        // With no scheme the filter is a launcher entry (the action plus CATEGORY_LAUNCHER); with
        // one it takes browsable links of that scheme, e.g. install(pkg, ACTION_VIEW, "market")
        // answers market: links.
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(action);
        launcher.addCategory(scheme == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            launcher.addCategory(Intent.CATEGORY_BROWSABLE);
            launcher.addDataScheme(scheme);
        }
        // Any exception from the package manager is rethrown unchecked, so the test fails at once.
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void appCommandsOnThePage() {
        open();
        // copy puts msg on the clipboard and shows a toast, which is read after 100 ms idle.
        assertTrue(Browser.go(view, APP + "mode=copy&msg=" + Uri.encode("110-123-456789")));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("110-123-456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Host.idle(100);
        assertEquals(page.getString(R.string.bank_id_text_copy_complete), Browser.toast());

        // delivery shares msg as plain text through a chooser.
        assertTrue(Browser.go(view, APP + "mode=delivery&msg=" + Uri.encode("Order 1001")));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Order 1001", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Type 3 shows the passport tip dialog and type 1 the photo tip bottom dialog; the first
        // is dismissed so the latest dialog is the new one.
        assertTrue(Browser.go(view, APP + "mode=passport_rule&type=3"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipPassPortDialog);
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(Browser.go(view, APP + "mode=passport_rule&type=1"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipTakePicBottomDialog);

        assertTrue(Browser.go(view, APP + "mode=appreview"));     // no Play Store review service here: its store page
        // The review request answers later, so the test waits up to 10 seconds for the store page
        // to start.
        assertTrue(Host.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null, 10_000));
        assertEquals("https://play.google.com/store/apps/details?id=" + page.getPackageName(), started().getDataString());

        // home starts MainActivity with a cleared task and closes this page.
        assertTrue(Browser.go(view, APP + "mode=home&noshow=1"));
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void basketCommandAsksBeforeLeaving() {
        open();
        // The basket command asks first; only OK closes the page.
        assertTrue(Browser.go(view, APP + "mode=basket"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(page.isFinishing());
        ask.findViewById(R.id.btn_ok).performClick();
        assertTrue(page.isFinishing());
    }

    /** "download" asks for storage, shows its note, and queues the picture for the phone's download manager. */
    @Test
    public void downloadCommandQueuesThePictureAfterStorageIsAllowed() {
        page = Browser.open(Browser.page("invite"));
        view = page.findViewById(R.id.web_view);
        // The Save picture link's url parameter names the picture that must be queued.
        String picture = Uri.parse(Browser.link(view, "Save picture")).getQueryParameter("url");
        assertTrue(Browser.tap(view, "Save picture"));
        // Storage is allowed, then the note's OK is tapped before anything is queued.
        Host.allowPermissions(page);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        android.app.DownloadManager downloads = (android.app.DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download is queued after the tap returns, so the test waits for exactly one request.
        assertTrue(Host.waitFor(() -> shadowOf(downloads).getRequestCount() == 1, 10_000));
        android.database.Cursor queued = downloads.query(new android.app.DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The request must fetch the picture's url and save it in the incoming folder under a
        // fixed file name.
        assertEquals(picture, queued.getString(queued.getColumnIndex(android.app.DownloadManager.COLUMN_URI)));
        assertEquals(new java.io.File(com.fenrorex.idphoto.data.AppData.getIncomingDir(), "\uce5c\uad6c\ucd08\ub300\ub9ac\uc2a4\ud2b8.png").getPath(),
                Uri.parse(queued.getString(queued.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI))).getPath());
    }
}
