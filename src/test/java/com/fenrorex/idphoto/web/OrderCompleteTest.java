/*
 * Tests what the order-complete page does on its "resetbasket" command. The first test goes
 * through Orders.place(), which stores two rows and orders them from the basket, then taps the
 * page's "Empty basket" link. It checks that both rows move from the basket to the keep, that
 * their images reach the public Downloads folder byte for byte, that the page is told
 * download_complete(), and that the latest update check, with part 13, leads to the saved invite
 * url. The other two build the page's bundle by hand and make the server answer the local push
 * with an error message. They then check the popup, that the page closes, and that no update check
 * follows.
 */
package com.fenrorex.idphoto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;
import android.webkit.WebView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.BundleOrderData;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.PopupBase;
import com.fenrorex.idphoto.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import host.Host;
import stubserver.StubServer;

/** The order-complete page's "resetbasket" command. */
@RunWith(RobolectricTestRunner.class)
public class OrderCompleteTest {
    /**
     * Runs before each test, so each one starts from what Host.newProcess() sets up.
     */
    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void resetBasketKeepsTheOrderedRowsAndSavesTheirImagesToDownloads() throws Exception {
        WebViewActivity page = Orders.place();
        WebView view = page.findViewById(R.id.web_view);
        // The image bytes are read now, while both rows are still in the basket; after the reset
        // Orders.basket() returns none of them, and the bytes are needed to compare with the
        // Downloads copies.
        List<byte[]> ordered = new ArrayList<>();
        for (BasketDto row : Orders.basket(page)) ordered.add(Files.readAllBytes(new File(row.getInternalOrderPath(page)).toPath()));

        // Requests logged before the tap are skipped later, so the localpush check sees only what
        // the reset sent. For example, with 7 requests logged now, the sublist from index 7 holds
        // just the new ones.
        int requests = Host.SERVER.requestLog().size();
        assertTrue(Browser.tap(view, "Empty basket"));
        // Polls for up to 30 seconds until both ordered rows are kept; only then is the basket
        // checked to be empty.
        assertTrue(Host.waitFor(() -> Orders.keep(page).size() == 2, 30_000));
        assertEquals(0, Orders.basket(page).size());
        // The page learns the copy is done through its download_complete() script, loaded as a
        // javascript: url.
        assertEquals("javascript:download_complete()", shadowOf(view).getLastLoadedUrl());

        // Exactly the two ordered images are expected in the public Downloads folder.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(2, saved.length);
        List<byte[]> copies = new ArrayList<>();
        for (File file : saved) copies.add(Files.readAllBytes(file.toPath()));
        // listFiles() gives no fixed order, so each ordered image is matched by content against
        // any copy, not by position.
        for (byte[] image : ordered) assertTrue(copies.stream().anyMatch(copy -> Arrays.equals(copy, image)));

        // The invite url is saved only after the update check answers, so the test waits on the
        // preference rather than on the request log.
        assertTrue(Host.waitFor(() -> !PrefUtil.getPrefData(page, AppData.data_invite_url, "").isEmpty(), 20_000));
        // Only the latest update check counts; its basket field must be the one the saved invite
        // url was built from, e.g. basket=abc gives the invite page plus "?basket=abc".
        StubServer.Received check = Host.SERVER.updateChecks().get(Host.SERVER.updateChecks().size() - 1);
        assertEquals("13", check.field("part"));
        assertEquals(Browser.page("invite") + "?basket=" + check.field("basket"), PrefUtil.getPrefData(page, AppData.data_invite_url, ""));
        // The localpush GET must be among the requests sent since the tap.
        assertTrue(Host.SERVER.requestLog().subList(requests, Host.SERVER.requestLog().size()).contains("GET /idphoto/localpush.php"));
    }

    /** A local push answer with a message shows it; its button closes the page, and no update check is sent. */
    @Test
    public void localPushErrorShowsItsMessageAndClosesThePage() throws Exception {
        localPushErrorShowsItsMessageAndClosesThePage("500");
    }

    /** The same when the answer carries no return code. */
    @Test
    public void localPushErrorWithoutACodeShowsItsMessageToo() throws Exception {
        localPushErrorShowsItsMessageAndClosesThePage(null);
    }

    /**
     * Shared by both error tests; code is the return code the server sends with its message, or
     * null to send none.
     */
    private void localPushErrorShowsItsMessageAndClosesThePage(String code) throws Exception {
        // The rows are stored directly, without the basket screen, and copied into an ArrayList
        // for BundleOrderData.
        Activity home = Host.home();
        Orders.store(home);
        ArrayList<BasketDto> rows = new ArrayList<>(Orders.basket(home));
        String success = PrefUtil.getPrefData(home, AppData.DATA_SUCCESS_URL, "");
        Bundle bundle = new Bundle();                               // what the basket hands the order-complete page
        bundle.putSerializable(BasketActivity.ORDER_WEB_VIEW_DATA, new BundleOrderData(success, rows, "2", "", "49", "Robolectric",
                "00000000000001", "1", "35", Host.SERVER.host(), new HashMap<String, String>()));
        // Opens the order-complete page directly with BasketActivity.TAG, as if the basket had
        // started it with the bundle.
        WebViewActivity page = (WebViewActivity) Host.start(WebViewActivity.getIntent(home, success, BasketActivity.TAG)
                .putExtra(BasketActivity.BUNDLE_DATA, bundle));
        // Update checks counted now; the error path must add none.
        int checks = Host.SERVER.updateChecks().size();

        // The error answer is set only around the command and cleared in finally, so a failed
        // assertion does not leave it in place for later requests.
        Host.SERVER.setLocalPushError(code, "\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.");   // "try again later"
        try {
            assertTrue(Browser.go(page.findViewById(R.id.web_view), "digitalphotozzixx://app?mode=resetbasket"));
            // Waits for both the message popup and the two kept rows: the rows move to the keep
            // even when the local push fails.
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupBase && Orders.keep(page).size() == 2, 30_000));
        } finally {
            Host.SERVER.setLocalPushError(null);
        }
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.", ((TextView) popup.findViewById(R.id.tv_body)).getText().toString());
        // Tapping OK must finish the page, and the count of update checks must be unchanged.
        popup.findViewById(R.id.btn_ok).performClick();
        assertTrue(page.isFinishing());
        assertEquals(checks, Host.SERVER.updateChecks().size());
    }
}
