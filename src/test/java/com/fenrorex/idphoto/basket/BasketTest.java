/*
 * Drives the basket screen, the keep (reorder) screen and the order upload end to end under
 * Robolectric. Each test fills the basket through BasketDto and BasketDao and opens screens by
 * tapping buttons on the home screen. It then reads the rows, the dialogs and the requests logged
 * by Host.SERVER. Host helpers start the activities the app asks for, let queued work run and poll
 * conditions up to a real-time limit. The tests rely on that order: rows are read only after the
 * list is built, and dialogs only after the click's work has run.
 */
package com.fenrorex.idphoto.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC5ProductSelectActivity;
import com.fenrorex.idphoto.db.AppDB;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.dialog.BasketPreViewDialog;
import com.fenrorex.idphoto.dialog.PopupProgress;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;
import com.fenrorex.idphoto.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import host.Host;
import stubserver.StubServer;

/** The basket and keep screens and the order upload, from the app's start, on a 411 dp wide phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class BasketTest {
    /**
     * Each test is a new process: the app's singletons and static flags start empty, as on a phone.
     * A spinner tells its listener of a selection at its next layout, as on a phone, not at once.
     */
    @Before
    public void freshProcess() {
        // Set before Host.newProcess, so every spinner the test builds sees it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Host.newProcess();
    }

    @After
    public void spinnersAsBefore() {
        // @After runs even when a test fails, so the property never reaches later test classes in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---------------------------------------------------------------- the phone and the user

    /** A photo put in the basket as PC5 (new registration) does: its pictures in internal storage, then the DAO insert. */
    private static BasketDto putInBasket(Activity activity, String type, String orderType, String passPortSize) {
        // The product comes from the price map stored in preferences, matched on type; the last
        // match wins, and null is passed on when none matches.
        ResponsePriceMap.IdPhoto idPhoto = null;
        for (ResponsePriceMap.IdPhoto p : PrefUtil.getPriceMap(activity).data.idphoto) if (p.type.equals(type)) idPhoto = p;
        Bitmap cutout = portrait(Color.WHITE);
        Bitmap sheet = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(sheet);
        c.drawColor(Color.WHITE);
        // x takes 60, 240, 420, 600 and 780, so five 150 by 200 copies are drawn at y 60; the last
        // one runs past the 900 px edge and is clipped.
        for (int x = 60; x < 800; x += 180) c.drawBitmap(Bitmap.createScaledBitmap(cutout, 150, 200, true), x, 60, null);
        // The DTO takes both the cutout bitmap and a file of it, so the cutout is also written as
        // a JPEG temp file.
        File cutoutFile = Commons.saveBitmap_inTempFile(cutout, "mImgBitmap_removeBg_TempFile", "jpg");
        // Two more portraits, one on blue and one on white, fill the remaining bitmap parameters.
        BasketDto dto = new BasketDto(activity, idPhoto, sheet, cutout, cutoutFile, portrait(Color.rgb(66, 133, 214)),
                portrait(Color.WHITE), "0", "1", "1", orderType);
        // Set before the insert so the stored row carries the passport size.
        dto.setType_pass_port_size(passPortSize);
        // Only a non-empty passport size, such as "2" in the passport tests, also stores a 413 by
        // 531 scaled cutout as the row's resized image.
        if (!passPortSize.isEmpty()) dto.putResizeBitmap(activity, Bitmap.createScaledBitmap(cutout, 413, 531, true));
        // The test stops here if the insert returns -1.
        assertTrue(new BasketDao(activity).insertBasketDto(dto) != -1);
        // The row's id is the second it was made in (yyyyMMddHHmmss): the next photo comes later.
        Host.waitFor(() -> !new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).equals(dto.uniqueId), 3000);
        return dto;
    }

    /**
     * A 300 by 400 figure: a dark oval for the shoulders that runs past the bottom edge (272 to
     * 560) and a skin-toned face oval centred at x 150. Only the background differs between calls.
     */
    private static Bitmap portrait(int background) {
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(background);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.rgb(60, 60, 70));
        c.drawOval(36, 272, 264, 560, p);
        p.setColor(Color.rgb(234, 192, 160));
        c.drawOval(90, 60, 210, 260, p);
        return b;
    }

    /** The phone's network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    private static void network(int type) {
        // Robolectric's shadow lets the test choose what getActiveNetworkInfo returns. Null makes
        // NetworkUtil.checkNetworkState report offline; any other type gives a connected network
        // of that type with subtype 0.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The phone's network becomes the given one and the phone announces the change. */
    private static void switchNetwork(int type) {
        network(type);
        // network() alone only changes what the manager returns. The broadcast reaches receivers
        // registered for CONNECTIVITY_ACTION, and the idle lets them run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle(100);
    }

    private static boolean progressShown() {
        // Searches every dialog shown so far, not just the latest, because a question dialog can
        // open on top of the progress popup.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PopupProgress && d.isShowing());
    }

    /** Taps a home-screen button (the cart or re-order) and returns the basket screen it opens, rows built. */
    private static BasketActivity openBasket(Activity main, int button) {
        Host.idle(1100);   // buttons stay locked for a second after a tap
        main.findViewById(button).performClick();
        // Waits up to one real second for the start request; if none comes, waitForStart hands
        // null on to built.
        return built(waitForStart(main, BasketActivity.class, 1000));
    }

    /** Starts the basket screen and waits until its rows are built (after the watermark download). */
    private static BasketActivity built(Intent basketIntent) {
        // Robolectric only records startActivity calls, so the screen the previous one asked for
        // is created here from its intent.
        BasketActivity basket = (BasketActivity) Host.start(basketIntent);
        RecyclerView list = basket.findViewById(R.id.recycler_view_basket);
        // The limit is 20 s of real time. If the adapter never appears, the assertion fails here
        // rather than row() failing later on a missing adapter.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null, 20_000));
        // findViewHolderForAdapterPosition finds only rows that are laid out, so this extra time
        // lets the list lay out its first rows.
        Host.idle(300);
        return basket;
    }

    /** Starts the product choice (PC5) and waits until its products show the photo on the print sheet. */
    private static PC5ProductSelectActivity productChoice(Intent intent) {
        PC5ProductSelectActivity pc5 = (PC5ProductSelectActivity) Host.start(intent);
        // The activity's public field is read directly, and its becoming non-null marks the sheet
        // as drawn. The 1100 ms that follow match the wait openBasket makes before a tap.
        assertTrue(Host.waitFor(() -> pc5.mFrameImg_ImgBitmap != null, 30_000));
        Host.idle(1100);
        return pc5;
    }

    private static View row(Activity basket, int position) {
        RecyclerView list = basket.findViewById(R.id.recycler_view_basket);
        // Returns the holder only for a row that is laid out, so callers keep to rows on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void chooseQuantity(View row, int quantity) {
        ((Spinner) row.findViewById(R.id.spinner_item_count)).setSelection(quantity - 1);
        Host.idle(300);
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; reporting that as null lets tests assert
        // that a dialog has closed.
        return d != null && d.isShowing() ? d : null;
    }

    private static String dialogBody() {
        return ((TextView) shownDialog().findViewById(R.id.tv_body)).getText().toString();
    }

    private static void tapDialog(int button) {
        // The 100 ms idle lets the button's click work run before the test reads the result.
        shownDialog().findViewById(button).performClick();
        Host.idle(100);
    }

    /** The activity the app starts next, once it is of the given class (null if none within realMs). */
    private static Intent waitForStart(Activity from, Class<? extends Activity> type, long realMs) {
        // Only the first queued start is checked. If it is of another class the poll runs until
        // realMs is out. On a match, getNextStartedActivity removes it from the queue, so the next
        // call sees the following start.
        boolean started = Host.waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        }, realMs);
        return started ? shadowOf(from).getNextStartedActivity() : null;
    }

    private static long uploadInfoRequests() {
        // Tests compare this count with one taken just before their action, so only the requests
        // that action caused are counted.
        return Host.SERVER.requestLog().stream().filter(r -> r.equals("POST /upload/uploadinfo.php")).count();
    }

    private static String price(int won) {
        // The Korean locale groups thousands with commas: 9000 gives "9,000", the form the row
        // prices use.
        return String.format(Locale.KOREA, "%,d", won);
    }

    // ---------------------------------------------------------------- basket

    @Test
    public void twoPhotosShowTheirPricesAndAQuantityAndADeleteAreKept() {
        // Both rows are inserted before the basket opens, so the screen reads them when it starts.
        Activity main = Host.home();
        BasketDto print = putInBasket(main, "1", BasketDto.IDPHOTO_ORDER_PICTURE, "");
        putInBasket(main, "3", BasketDto.IDPHOTO_ORDER_PICTURE_IMAGE, "2");
        BasketActivity basket = openBasket(main, R.id.btn_main_cart);
        Host.screenshot(basket, "basket-two");

        // newest first: the passport print + file (package price), then the certificate print (retouch price)
        View passport = row(basket, 0), certificate = row(basket, 1);
        assertEquals("여권", text(passport, R.id.tv_title));
        assertEquals("(" + basket.getString(R.string.passport) + ")", text(passport, R.id.tv_size));
        assertEquals(price(9000), text(passport, R.id.tv_item_price));
        assertEquals("증명사진", text(certificate, R.id.tv_title));
        assertEquals(price(6000), text(certificate, R.id.tv_item_price));

        // the image shows the row's picture in the preview dialog
        passport.findViewById(R.id.rl_iv_specification).performClick();
        BasketPreViewDialog preview = (BasketPreViewDialog) shownDialog();
        // The preview dialog shows a bitmap; tapping the user image area closes it, which
        // shownDialog reports as null.
        assertNotNull(((BitmapDrawable) preview.imageView.getDrawable()).getBitmap());
        preview.fl_user_image.performClick();
        assertTrue(shownDialog() == null);

        chooseQuantity(certificate, 3);                                        // 6,000 + 2 x 3,000
        assertEquals(price(12000), text(certificate, R.id.tv_item_price));
        // Removing a row asks first; its body text must be the delete prompt resource before OK
        // confirms.
        passport.findViewById(R.id.btn_remove_item).performClick();
        assertEquals(basket.getString(R.string.basket_alert_select_delete), dialogBody());
        tapDialog(R.id.btn_ok);

        // Home, then the cart again: one row, three sets
        basket.findViewById(R.id.btn_home).performClick();
        // The home button asks for MainActivity. Starting it and opening the cart again makes the
        // basket screen read the rows anew.
        Activity home = Host.start(waitForStart(basket, MainActivity.class, 1000));
        BasketActivity again = openBasket(home, R.id.btn_main_cart);
        Host.screenshot(again, "basket-after-reopen");
        // Only the certificate row is left, still at 3 sets and 12,000, so both the delete and the
        // quantity change were stored rather than held on screen.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recycler_view_basket)).getAdapter().getItemCount());
        View kept = row(again, 0);
        assertEquals("3" + again.getString(R.string.product_set),
                ((Spinner) kept.findViewById(R.id.spinner_item_count)).getSelectedItem());
        assertEquals(price(12000), text(kept, R.id.tv_item_price));
        // The kept row is the first photo inserted, matched by uniqueId.
        assertEquals(print.uniqueId, new BasketDao(again).selectBasketDto(2).get(0).uniqueId);

        // deleting the last one goes back to the home screen
        kept.findViewById(R.id.btn_remove_item).performClick();
        tapDialog(R.id.btn_ok);
        // After the last row is deleted, the app asks for the home screen by itself, and no
        // unordered rows remain.
        assertNotNull(waitForStart(again, MainActivity.class, 1000));
        assertEquals(0, new BasketDao(again).selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED));
    }

    @Test
    public void rowsShownAgainAfterADeleteShowTheLinesOfTheirOwnProduct() {
        Activity main = Host.home();
        putInBasket(main, "3", BasketDto.IDPHOTO_ORDER_PICTURE_IMAGE, "2");
        putInBasket(main, "1", BasketDto.IDPHOTO_ORDER_IMAGE, "");
        putInBasket(main, "2", BasketDto.IDPHOTO_ORDER_PICTURE, "");
        BasketActivity basket = openBasket(main, R.id.btn_main_cart);

        // the print goes; the rows below it are shown again in the rows that were on screen
        row(basket, 0).findViewById(R.id.btn_remove_item).performClick();
        tapDialog(R.id.btn_ok);
        Host.idle(300);
        View file = row(basket, 0), both = row(basket, 1);
        // The image-file row hides the paper section and shows the image section with its alert.
        assertEquals(View.GONE, file.findViewById(R.id.rl_paper).getVisibility());
        assertEquals(View.VISIBLE, file.findViewById(R.id.rl_img).getVisibility());
        assertEquals(View.VISIBLE, file.findViewById(R.id.tv_img_alert).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.rl_paper).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.rl_img).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.tv_size).getVisibility());
        assertEquals("(" + basket.getString(R.string.passport) + ")", text(both, R.id.tv_size));
    }

    // ---------------------------------------------------------------- order upload

    @Test
    public void orderUploadsBothRowsAndOpensTheOrderPageForThatCounter() throws IOException {
        Activity main = Host.home();
        BasketDto file = putInBasket(main, "1", BasketDto.IDPHOTO_ORDER_IMAGE, "");
        BasketDto both = putInBasket(main, "3", BasketDto.IDPHOTO_ORDER_PICTURE_IMAGE, "2");
        BasketActivity basket = openBasket(main, R.id.btn_main_cart);
        network(ConnectivityManager.TYPE_WIFI);
        row(basket, 0).findViewById(R.id.layout_holder_view).performClick();
        row(basket, 1).findViewById(R.id.layout_holder_view).performClick();
        basket.getWindow().getDecorView().jumpDrawablesToCurrentState();    // the check mark's animation ends
        Host.screenshot(basket, "basket-checked");
        basket.btn_order.performClick();
        Intent next = waitForStart(basket, WebViewActivity.class, 60_000);
        // The progress popup was shown during the upload and is closed by the time the order page
        // is requested.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PopupProgress && !d.isShowing()));
        BundleOrderData order = (BundleOrderData) next.getBundleExtra(BasketActivity.BUNDLE_DATA)
                .getSerializable(BasketActivity.ORDER_WEB_VIEW_DATA);
        // The uploads are filtered by the counter id from the order bundle, so only this order's
        // uploads are counted.
        List<StubServer.Received> uploads = Host.SERVER.uploads(order.counter_id);
        assertEquals(2, uploads.size());
        for (StubServer.Received u : uploads) {
            // Each upload carries exactly these five file parts.
            assertEquals(Set.of("image", "thumfile", "origin", "slide_origin", "crop_origin"), u.files().keySet());
            for (StubServer.Part part : u.files().values()) {
                // Every part starts with 0xFF 0xD8, the JPEG start-of-image marker; the length
                // check keeps the two index reads in range.
                assertTrue(part.name(), part.data().length > 2 && part.data()[0] == (byte) 0xff && part.data()[1] == (byte) 0xd8);
            }
            assertEquals(order.unique_id, u.field("uniqueId"));
            assertEquals(order.uploadHost, u.field("uploadHost"));
        }
        // The two uploads are told apart by their size field.
        StubServer.Received fileOnly = uploads.stream().filter(u -> u.field("size").equals("t1")).findFirst().get();
        StubServer.Received passport = uploads.stream().filter(u -> u.field("size").equals("t3")).findFirst().get();
        assertEquals("0", fileOnly.field("qty"));                    // an image file has no prints
        assertEquals("", fileOnly.field("purpose"));
        assertEquals("1", passport.field("qty"));
        assertEquals(basket.getString(R.string.passport), passport.field("purpose"));
        // The passport row had a resized image, so its is_imgsize is positive.
        assertTrue(Integer.parseInt(passport.field("is_imgsize")) > 0);
        // The order's file-name map has one key per ordered row: its uniqueId.
        assertEquals(Set.of(file.uniqueId, both.uniqueId), order.uniqueId_FileNameMap.keySet());

        Activity page = Host.start(next);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The order page URL is the success_url preference followed by a query carrying the
        // counter and unique ids.
        assertTrue(url, url.startsWith(PrefUtil.getPrefData(page, "success_url", "") + "?"));
        assertTrue(url, url.contains("counter_id=" + order.counter_id) && url.contains("unique_id=" + order.unique_id));
        try (InputStream in = new URL(url).openStream()) {                    // the page lists both photos
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Splitting on "<li>" gives one more piece than there are items, so a length of 3
            // means the page lists two photos.
            assertTrue(html, html.contains("Order " + order.counter_id) && html.split("<li>").length == 3);
        }
    }

    @Test
    public void orderAsksFirstOnMobileDataAndStopsWhenOfflineOrNothingIsChecked() {
        Activity main = Host.home();
        putInBasket(main, "2", BasketDto.IDPHOTO_ORDER_PICTURE, "");
        BasketActivity basket = openBasket(main, R.id.btn_main_cart);
        long before = uploadInfoRequests();

        basket.btn_order.performClick();                                        // nothing checked
        assertEquals(basket.getString(R.string.basket_select_item), dialogBody());
        assertTrue(Host.waitFor(() -> shownDialog() == null, 3000));           // it closes by itself

        row(basket, 0).findViewById(R.id.layout_holder_view).performClick();
        network(-1);                                                            // offline: only an OK
        basket.btn_order.performClick();
        assertEquals(basket.getString(R.string.zx_send_network_disconnect), dialogBody());
        // Offline, the cancel button is hidden, so OK is the only choice.
        assertEquals(View.GONE, shownDialog().findViewById(R.id.btn_cancel).getVisibility());
        tapDialog(R.id.btn_ok);

        network(ConnectivityManager.TYPE_MOBILE);                               // mobile data, warning by default
        basket.btn_order.performClick();
        assertEquals(basket.getString(R.string.zx_alert_data_transfer_warning), dialogBody());
        tapDialog(R.id.btn_cancel);
        Host.idle(500);
        // Cancelling the warning sends no uploadinfo request.
        assertEquals(before, uploadInfoRequests());

        PrefUtil.setPrefData(basket, "DATA_CHECK_LTE_DATA", false);            // the mobile-data question
        basket.btn_order.performClick();
        assertEquals(basket.getString(R.string.zx_send_mobile_data), dialogBody());
        tapDialog(R.id.btn_ok);
        assertNotNull(waitForStart(basket, WebViewActivity.class, 60_000));
        // OK on the question sends exactly one uploadinfo request and opens the order page.
        assertEquals(before + 1, uploadInfoRequests());
    }

    @Test
    public void aSecondTapOrdersOnceAndAnEmptyResizedImageIsMadeAgain() throws IOException {
        Activity main = Host.home();
        BasketDto passport = putInBasket(main, "3", BasketDto.IDPHOTO_ORDER_PICTURE_IMAGE, "2");
        // Opening a FileOutputStream on the path empties it, leaving a 0-byte resized image for
        // the upload to meet.
        new FileOutputStream(passport.getInternalOrderPath(main)).close();     // its last write was cut short
        BasketActivity basket = openBasket(main, R.id.btn_main_cart);
        network(ConnectivityManager.TYPE_WIFI);
        row(basket, 0).findViewById(R.id.layout_holder_view).performClick();
        long before = uploadInfoRequests();

        basket.btn_order.performClick();
        basket.btn_order.performClick();                                        // before the upload info answers
        Intent next = waitForStart(basket, WebViewActivity.class, 60_000);
        // 2000 ms more gives a second request time to arrive before counting. One request and no
        // second page start show that the second tap was ignored.
        Host.idle(2000);
        assertEquals(before + 1, uploadInfoRequests());
        assertTrue(waitForStart(basket, WebViewActivity.class, 100) == null);
        BundleOrderData order = (BundleOrderData) next.getBundleExtra(BasketActivity.BUNDLE_DATA)
                .getSerializable(BasketActivity.ORDER_WEB_VIEW_DATA);
        List<StubServer.Received> uploads = Host.SERVER.uploads(order.counter_id);
        assertEquals(1, uploads.size());
        byte[] image = uploads.get(0).files().get("origin").data();             // the resized image, made again
        assertTrue(image.length > 2 && image[0] == (byte) 0xff && image[1] == (byte) 0xd8);
        assertNotNull(uploads.get(0).field("is_imgsize"));                     // sent only when not 0 KB
    }

    @Test
    public void cancellingTheMobileDataQuestionStopsTheWholeUpload() {
        Activity main = Host.home();
        putInBasket(main, "1", BasketDto.IDPHOTO_ORDER_IMAGE, "");
        putInBasket(main, "3", BasketDto.IDPHOTO_ORDER_PICTURE_IMAGE, "2");
        BasketActivity basket = openBasket(main, R.id.btn_main_cart);
        // switchNetwork announces Wi-Fi before the order, so the later switch to mobile is a real
        // change the screen hears.
        switchNetwork(ConnectivityManager.TYPE_WIFI);
        row(basket, 0).findViewById(R.id.layout_holder_view).performClick();
        row(basket, 1).findViewById(R.id.layout_holder_view).performClick();

        basket.btn_order.performClick();
        switchNetwork(ConnectivityManager.TYPE_MOBILE);                         // Wi-Fi lost while sending
        // The question opens while the progress popup is still up, so it is picked from all shown
        // dialogs rather than the latest one.
        assertTrue(Host.waitFor(BasketTest::progressShown, 30_000));
        Dialog question = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof PopupMarkDialog && d.isShowing()).findFirst().get();
        assertEquals(basket.getString(R.string.zx_send_wifi_to_cel_disallow),
                ((TextView) question.findViewById(R.id.tv_body)).getText().toString());
        question.findViewById(R.id.btn_cancel).performClick();
        Host.idle(2000);
        // Cancel closes the progress popup and no order page is requested.
        assertFalse(progressShown());
        assertTrue(waitForStart(basket, WebViewActivity.class, 100) == null);

        // After cancel the button works again; on mobile data its first answer is the data
        // warning.
        basket.btn_order.performClick();                                        // the button answers again
        assertTrue(shownDialog() instanceof PopupMarkDialog);
        assertEquals(basket.getString(R.string.zx_alert_data_transfer_warning), dialogBody());
    }

    @Test
    public void orderTappedBeforeTheRowsAreBuiltAsksForAChoice() {
        Activity main = Host.home();
        putInBasket(main, "1", BasketDto.IDPHOTO_ORDER_PICTURE, "");
        PausedExecutorService held = new PausedExecutorService();             // the watermark has not come yet
        // AsyncTask work goes to this paused executor and waits there until runAll, so the rows
        // stay unbuilt while the button is tapped.
        ShadowPausedAsyncTask.overrideExecutor(held);
        // Started directly in basket mode rather than through openBasket, which would wait for the
        // rows.
        BasketActivity basket = (BasketActivity) Host.start(BasketActivity.getIntent(main, BasketActivity.BASKET_MODE_BASKET));
        basket.btn_order.performClick();
        assertEquals(basket.getString(R.string.basket_select_item), dialogBody());
        // Once the held work runs, the list fills with its one row.
        held.runAll();
        Host.idle(300);
        assertEquals(1, ((RecyclerView) basket.findViewById(R.id.recycler_view_basket)).getAdapter().getItemCount());
    }

    @Test
    public void eachUploadStepShowsItsFailurePopup() throws IOException {
        Activity main = Host.home();
        putInBasket(main, "4", BasketDto.IDPHOTO_ORDER_PICTURE, "");
        BasketActivity basket = openBasket(main, R.id.btn_main_cart);
        network(ConnectivityManager.TYPE_WIFI);
        row(basket, 0).findViewById(R.id.layout_holder_view).performClick();
        String infoUrl = PrefUtil.getPrefData(basket, "upload_info_url", "");
        int closed;
        // Port 0 gets a free port; leaving the try closes the socket, so connections to that port
        // are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }

        // upload info from a server that is not there: the network error, then home in a new task
        PrefUtil.setPrefData(basket, "upload_info_url", "http://127.0.0.1:" + closed + "/upload/uploadinfo.php");
        basket.btn_order.performClick();
        assertTrue(Host.waitFor(() -> shownDialog() != null, 30_000));
        assertEquals(basket.getString(R.string.text_network_error), dialogBody());
        Host.screenshot(basket, "basket-order-failed");
        tapDialog(R.id.btn_ok);
        Intent home = waitForStart(basket, MainActivity.class, 1000);
        // The home intent must carry FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // the image upload unreachable: the disconnect message, and no order page
        PrefUtil.setPrefData(basket, "upload_info_url", infoUrl);
        // The upload info works again, and only the image upload URL points at the closed port.
        PrefUtil.setPrefData(basket, "data_img_upload_first_url", "http://127.0.0.1:" + closed + "/upload/idphoto_upload.php");
        basket.btn_order.performClick();
        assertTrue(Host.waitFor(() -> shownDialog() instanceof PopupMarkDialog, 30_000));
        assertEquals(basket.getString(R.string.zx_send_network_disconnect), dialogBody());
        tapDialog(R.id.btn_ok);

        // an upload the server refuses (rtncode 400): its own message
        PrefUtil.setPrefData(basket, "data_img_upload_first_url", "%@/upload/app_pic_up.php");
        basket.btn_order.performClick();
        assertTrue(Host.waitFor(() -> shownDialog() instanceof PopupMarkDialog, 30_000));
        // The dialog shows the server's own message text.
        assertEquals("crop_remove part is missing", dialogBody());
        assertTrue(waitForStart(basket, WebViewActivity.class, 100) == null);
    }

    // ---------------------------------------------------------------- keep

    @Test
    public void keepListsOrderedPhotosAndATapReordersACopy() {
        Activity main = Host.home();
        BasketDto ordered = putInBasket(main, "1", BasketDto.IDPHOTO_ORDER_PICTURE, "");
        putInBasket(main, "2", BasketDto.IDPHOTO_ORDER_PICTURE, "");
        Host.idle(1100);
        main.findViewById(R.id.btn_main_reorder).performClick();               // nothing ordered yet
        assertEquals(main.getString(R.string.main_basket_no_item_reorder), dialogBody());
        tapDialog(R.id.btn_ok);
        long orderTime = System.currentTimeMillis();
        ordered.setOrderTime(orderTime + "");                                    // as ResetBasketManager stamps an order
        // Storing the order time is what makes the row count as ordered for the keep screen.
        new BasketDao(main).updateBasketDto(ordered);

        BasketActivity keep = openBasket(main, R.id.btn_main_reorder);
        Host.screenshot(keep, "keep");
        RecyclerView list = keep.findViewById(R.id.recycler_view_basket);
        assertEquals(1, list.getAdapter().getItemCount());
        // The keep count text includes the number of kept rows, 1 here.
        assertEquals("보관내역 1건", ((TextView) keep.findViewById(R.id.tv_keep_cnt)).getText().toString());
        // Formatted from the stamped milliseconds with this pattern and locale, it must match the
        // row's last-order text exactly.
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date(orderTime));
        assertEquals(keep.getString(R.string.text_last_order, when), text(row(keep, 0), R.id.tv_last_save));
        // Ordering is hidden on the keep screen.
        assertEquals(View.GONE, keep.btn_order.getVisibility());

        row(keep, 0).findViewById(R.id.rl_iv_specification).performClick();
        Intent edit = waitForStart(keep, PC5ProductSelectActivity.class, 1000);
        // The mode extra and the uniqueId tell the product choice which row to copy.
        assertEquals(PC5ProductSelectActivity.MODE_KEEP, edit.getIntExtra("mode", 0));
        assertEquals(ordered.uniqueId, edit.getStringExtra("uniqueId"));
        PC5ProductSelectActivity pc5 = productChoice(edit);
        pc5.findViewById(R.id.btn_next).performClick();
        BasketActivity basket = built(waitForStart(pc5, BasketActivity.class, 30_000));

        // the copy joins the basket; the ordered photo stays in keep
        BasketDao dao = new BasketDao(basket);
        // Two unordered rows, the second photo and the new copy, while the ordered photo stays
        // ordered.
        assertEquals(2, dao.selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED));
        assertEquals(ordered.uniqueId, dao.selectBasketDto(BasketDao.SELECT_MODE_ORDERED).get(0).uniqueId);
        BasketDto copy = dao.selectBasketDto(BasketDao.SELECT_MODE_NOT_ORDERED).get(0);
        // The copy keeps type 1 and has no order time.
        assertEquals("1", copy.type);
        assertEquals("", copy.getOrderTime());
    }

    // ---------------------------------------------------------------- rules under the basket

    @Test
    public void editSavesTheProductChoiceBackToTheSameRow() {
        Activity main = Host.home();
        BasketDto photo = putInBasket(main, "1", BasketDto.IDPHOTO_ORDER_PICTURE, "");
        BasketActivity basket = openBasket(main, R.id.btn_main_cart);
        row(basket, 0).findViewById(R.id.btn_edit_item).performClick();
        Intent edit = waitForStart(basket, PC5ProductSelectActivity.class, 1000);
        // Editing opens the product choice in basket mode on the same uniqueId.
        assertEquals(PC5ProductSelectActivity.MODE_BASKET, edit.getIntExtra("mode", 0));
        assertEquals(photo.uniqueId, edit.getStringExtra("uniqueId"));
        PC5ProductSelectActivity pc5 = productChoice(edit);
        RecyclerView products = pc5.findViewById(R.id.recycler_view_info);
        // Scrolling first lays out the third product, so its holder can be found and tapped.
        products.scrollToPosition(2);
        Host.idle(300);
        products.findViewHolderForAdapterPosition(2).itemView.performClick();   // print and image file
        Host.idle(1100);
        pc5.findViewById(R.id.btn_next).performClick();
        BasketActivity again = built(waitForStart(pc5, BasketActivity.class, 30_000));

        List<BasketDto> rows = new BasketDao(again).selectBasketDto(BasketDao.SELECT_MODE_ALL);
        // Still one row with the same uniqueId, now with the print and image file order type.
        assertEquals(1, rows.size());
        assertEquals(photo.uniqueId, rows.get(0).uniqueId);
        assertEquals(BasketDto.IDPHOTO_ORDER_PICTURE_IMAGE, rows.get(0).idphoto_order_type);
        assertEquals(price(8000), text(row(again, 0), R.id.tv_item_price));    // the certificate's package price
    }

    @Test
    public void aVersion4BasketOpensAtTheCurrentVersionAndCountsAllRows() {
        Application app = RuntimeEnvironment.getApplication();                 // the phone holds the basket of version 4
        // The open database is closed and cleared so its file can be deleted and rebuilt by hand.
        AppDB.db.close();
        AppDB.db = null;
        app.deleteDatabase(AppDB.DB_NAME);
        try (SQLiteDatabase v4 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(AppDB.DB_NAME), null)) {
            v4.execSQL("CREATE TABLE BASKET(UNIQUE_ID INTEGER PRIMARY KEY, IMAGE BLOB, FILE_NAME TEXT, FILE_SIZE INTEGER,"
                    + " QUANTITY INTEGER, TYPE TEXT, SIZE TEXT, DATE TEXT, IS_GALLERY TEXT, SPECIFICATION BLOB, PREVIEW BLOB)");
            // setVersion stores SQLite's user_version, which the check after the restart reads
            // back through AppDB.db.getVersion().
            v4.setVersion(4);
        }
        Host.newProcess();                                                      // the updated app starts
        // After the restart the version equals DB_VERSION, and the rows that follow are inserted
        // and counted under that database.
        assertEquals(AppDB.DB_VERSION, AppDB.db.getVersion());

        Activity main = Host.home();
        BasketDto ordered = putInBasket(main, "1", BasketDto.IDPHOTO_ORDER_PICTURE, "");
        putInBasket(main, "3", BasketDto.IDPHOTO_ORDER_PICTURE_IMAGE, "2");
        ordered.setOrderTime(System.currentTimeMillis() + "");
        BasketDao dao = new BasketDao(main);
        dao.updateBasketDto(ordered);
        assertEquals(1, dao.selectBasketDtoCnt(BasketDao.SELECT_MODE_ORDERED));
        // One ordered row, and the all-rows mode counts both.
        assertEquals(2, dao.selectBasketDtoCnt(BasketDao.SELECT_MODE_ALL));
    }

    @Test
    public void priceFollowsOrderTypeAndQuantityUpToOneHundred() {
        Activity main = Host.home();
        putInBasket(main, "1", BasketDto.IDPHOTO_ORDER_IMAGE, "");
        putInBasket(main, "3", BasketDto.IDPHOTO_ORDER_PICTURE_IMAGE, "2");
        BasketActivity basket = openBasket(main, R.id.btn_main_cart);
        View passport = row(basket, 0), file = row(basket, 1);
        Spinner quantities = passport.findViewById(R.id.spinner_item_count);
        // The quantity spinner offers 100 entries, from "1" plus the set suffix upward.
        assertEquals(100, quantities.getAdapter().getCount());
        assertEquals("1" + basket.getString(R.string.product_set), quantities.getAdapter().getItem(0));

        chooseQuantity(file, 100);                                              // an image file: one price
        assertEquals(price(4000), text(file, R.id.tv_item_price));
        chooseQuantity(passport, 100);                                          // package + 99 extra sets
        // 9,000 + 99 × 3,000 = 306,000.
        assertEquals(price(9000 + 99 * 3000), text(passport, R.id.tv_item_price));
        for (BasketDto dto : new BasketDao(basket).selectBasketDto(BasketDao.SELECT_MODE_NOT_ORDERED)) {
            // The chosen quantity is stored in each unordered row as "100".
            assertEquals("100", dto.quantity);
        }
    }
}
