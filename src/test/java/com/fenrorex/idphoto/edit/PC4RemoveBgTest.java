/*
 * Each test opens the background-removal screen the way the filter screen would, through
 * EditSteps.removeBg. The screen then sends the picture to the stub server reached through
 * Host.SERVER, which replies with a cut-out, with a 400 error when the picture holds nobody, or
 * with nothing while it is set down. Each test first records the size of a request list and then
 * reads its own request at that index, so requests made earlier on the shared server do not
 * disturb it. The screen keeps its results in static fields of PC4RemoveBgActivity: resultBitmap
 * holds the cut-out over the background, resultWaterMarkedBitmap holds the same with the
 * watermark, and isBackgroundIndex holds the key of the chosen row.
 */
package com.fenrorex.idphoto.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.PC4RemoveBgActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC5ProductSelectActivity;
import com.fenrorex.idphoto.camera_preview.adapter.PC4RecyclerViewBackgroundAdapter;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

import host.Host;
import stubserver.StubServer;

/** PC4: the cut-out from the removal server, composed over the chosen background and the watermark. */
@RunWith(RobolectricTestRunner.class)
public class PC4RemoveBgTest {
    /**
     * WHITE is the starting backdrop. BLUE is the colour of background key "5", and the checks
     * expect it exactly, at distance 0.
     */
    private static final int WHITE = Color.WHITE, BLUE = Color.rgb(66, 133, 214);

    @Before
    public void setUp() {
        Host.newProcess();
    }

    @Test
    public void theCutOutIsComposedOverTheChosenBlueUnderTheWatermark() {
        Activity main = Host.home();
        Bitmap filtered = EditSteps.portrait(420, 540);
        // This count is taken before the screen opens, so the request found at this index is the
        // one this screen sends.
        int removals = Host.SERVER.removeRequests().size();
        PC4RemoveBgActivity pc4 = EditSteps.removeBg(main, "3", filtered);

        // A passport photo starts on white (row 1, after the origin row), cut out by the server.
        assertTrue(Host.waitFor(() -> PC4RemoveBgActivity.resultWaterMarkedBitmap != null, 20_000));
        // Row 0 is the origin, with no background, and row 1 is white; seven rows are the origin
        // plus six backgrounds.
        assertEquals(1, pc4.mPC4Adapter.getCheckPos());
        assertEquals(7, pc4.mPC4Adapter.getItemCount());
        StubServer.Received removal = Host.SERVER.removeRequests().get(removals);
        // The screen asks the server for a full-size PNG cut-out.
        assertEquals("full", removal.field("size"));
        assertEquals("png", removal.field("format"));
        // The upload starts with the JPEG start-of-image marker 0xFF 0xD8, read big-endian from
        // its first two bytes.
        assertEquals(0xffd8, (removal.file("image_file").data()[0] & 0xff) << 8 | (removal.file("image_file").data()[1] & 0xff));
        // Pixel (3, 3) is wall in the portrait, so after removal it must show the white backdrop
        // exactly.
        assertEquals(0, EditSteps.distance(WHITE, PC4RemoveBgActivity.resultBitmap.getPixel(3, 3)));

        // Another background on a passport photo needs the user's yes.
        RecyclerView list = pc4.recycler_view_background;
        // Row 5 holds key "5", which is blue; on a passport photo the tap opens a confirmation
        // instead of switching at once.
        EditSteps.tapRow(list, 5, R.id.view_parent);
        Dialog confirm = EditSteps.latestDialog();
        assertEquals(pc4.getString(R.string.passport_msg), ((TextView) confirm.findViewById(R.id.tv_body)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        // The switch needs a new composition, so the check position is polled instead of read
        // straight away.
        assertTrue(Host.waitFor(() -> pc4.mPC4Adapter.getCheckPos() == 5, 20_000));
        Host.idle(300);
        Host.screenshot(pc4, "pc4_remove_bg_blue");

        // Background first, the cut-out over it, the watermark over both.
        Bitmap composed = PC4RemoveBgActivity.resultBitmap, marked = PC4RemoveBgActivity.resultWaterMarkedBitmap;
        // The composition keeps the filtered picture's width, 420.
        int w = composed.getWidth(), h = composed.getHeight();
        assertEquals(filtered.getWidth(), w);
        assertEquals(0, EditSteps.distance(BLUE, composed.getPixel(3, 3)));
        // (w − 4, h/2) is wall at the right edge, so it must be pure blue as well.
        assertEquals(0, EditSteps.distance(BLUE, composed.getPixel(w - 4, h / 2)));
        // (w/2, 2h/5) lies inside the face ellipse, and the face must keep its filtered colour
        // within 3.
        assertTrue(EditSteps.distance(filtered.getPixel(w / 2, h * 2 / 5), composed.getPixel(w / 2, h * 2 / 5)) <= 3);
        // The corner carries no watermark.
        assertEquals(composed.getPixel(3, 3), marked.getPixel(3, 3));
        int changed = 0;
        for (int x = 0; x < w; x++) if (marked.getPixel(x, h / 2) != composed.getPixel(x, h / 2)) changed++;
        // More than a tenth of the middle row, 42 of 420 pixels, must differ, so the watermark
        // spans the picture.
        assertTrue("watermark pixels across the middle: " + changed, changed > w / 10);

        EditSteps.tap(pc4, R.id.btn_next);
        Intent next = EditSteps.started(pc4, PC5ProductSelectActivity.class);
        // The product screen is asked for mode 3.
        assertEquals(3, next.getIntExtra("mode", 0));
        // The chosen row's key is kept as the string "5".
        assertEquals("5", PC4RemoveBgActivity.isBackgroundIndex);
    }

    @Test
    public void aVisaGetsOnlyTheWhiteDefaultReadFromTheShiftedKeys() {
        Activity main = Host.home();
        int removals = Host.SERVER.removeRequests().size();
        // Type "6" is the visa case named in the test.
        PC4RemoveBgActivity pc4 = EditSteps.removeBg(main, "6", EditSteps.portrait(420, 540));

        assertTrue(Host.waitFor(() -> PC4RemoveBgActivity.resultWaterMarkedBitmap != null, 20_000));
        Host.idle(300);
        RecyclerView list = pc4.recycler_view_background;
        assertEquals(6, pc4.mPC4Adapter.getItemCount());                     // no origin row
        // On this list white is row 0, so the check sits at 0 instead of 1.
        assertEquals(0, pc4.mPC4Adapter.getCheckPos());
        assertEquals("\ud770\uc0c9", rowTitle(list, 0));                      // row 0 shows key "1", white
        assertEquals(0, EditSteps.distance(WHITE, PC4RemoveBgActivity.resultBitmap.getPixel(3, 3)));

        // Row 4 holds key "5" because, without the origin row, each key sits one position lower
        // than on the passport list.
        EditSteps.tapRow(list, 4, R.id.view_parent);
        assertEquals("\ud30c\ub780\uc0c9", rowTitle(list, 4));                // key "5", blue
        Host.idle(500);
        assertEquals(pc4.getString(R.string.only_white_background), ShadowToast.getTextOfLatestToast());
        // The tap is refused: the check stays on white.
        assertEquals(0, pc4.mPC4Adapter.getCheckPos());
        // Only the screen's first removal went out; the refused tap sent no second request.
        assertEquals(removals + 1, Host.SERVER.removeRequests().size());
        assertEquals(0, EditSteps.distance(WHITE, PC4RemoveBgActivity.resultBitmap.getPixel(3, 3)));
    }

    @Test
    public void failuresShowTheirMessageAndTheServersErrorIsReported() {
        Activity main = Host.home();
        // A noisy plain wall gives the server no person to find.
        Bitmap wall = EditSteps.emptyWall(420, 540);
        int reports = Host.SERVER.errorReports().size();
        PC4RemoveBgActivity pc4 = EditSteps.removeBg(main, "3", wall);

        // Nobody in the picture: the server's 400, the app's popup, the report, the origin row.
        assertTrue(Host.waitFor(() -> EditSteps.latestDialog() instanceof PopupMarkDialog, 20_000));
        Dialog popup = EditSteps.latestDialog();
        assertEquals(pc4.getString(R.string.picture_remove_cannot_find_person), ((TextView) popup.findViewById(R.id.tv_body)).getText().toString());
        // The report arrives separately, so it is awaited after the popup has appeared.
        assertTrue(Host.waitFor(() -> Host.SERVER.errorReports().size() > reports, 10_000));
        StubServer.Received report = Host.SERVER.errorReports().get(reports);
        // The report joins the server's code and message in this exact form, with the appkind and
        // type fields checked below.
        assertEquals("code = unknown_foreground, msg = Could not identify foreground in image", report.field("error_msg"));
        assertEquals("2", report.field("appkind"));
        assertEquals("1", report.field("type"));
        byte[] sent = report.file("image").data();
        // The reported image decodes to the wall's width of 420, so the full picture was sent.
        assertEquals(wall.getWidth(), BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        // With no cut-out, the list stays on the origin row.
        assertEquals(0, pc4.mPC4Adapter.getCheckPos());
        Host.screenshot(pc4, "pc4_remove_bg_nobody");
        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());
        // OK only closes the popup; the screen itself stays open.
        assertFalse(pc4.isFinishing());

        // No watermark (the server is down): a network error, and the screen closes.
        Host.SERVER.setDown(true);
        try {
            PC4RemoveBgActivity offline = EditSteps.removeBg(main, "3", EditSteps.portrait(420, 540));
            // Closing comes after the failed request, so it is polled.
            assertTrue(Host.waitFor(offline::isFinishing, 10_000));
            assertEquals(main.getString(R.string.zx_weak_network), ShadowToast.getTextOfLatestToast());
            // The background list is never given an adapter before the screen closes.
            assertNull(offline.recycler_view_background.getAdapter());
        } finally {
            Host.SERVER.setDown(false);
        }
    }

    @Test
    public void rowsRefreshedWhileTheFarRowsLoadShowTheirOwnBackgrounds() {
        Activity main = Host.home();
        PC4RemoveBgActivity pc4 = EditSteps.removeBg(main, "1", EditSteps.portrait(420, 540));
        assertTrue(Host.waitFor(() -> PC4RemoveBgActivity.resultWaterMarkedBitmap != null, 20_000));
        // This leaves time for the near rows' background pictures to load before they are sampled.
        Host.idle(1_000);
        RecyclerView list = pc4.recycler_view_background;
        // This snapshot of the rows' colours is what the rows must show again after the refresh.
        Map<Integer, Integer> shown = rowColours(list);

        // Swiped to the far rows, whose pictures start loading, as a removal refreshes the list.
        list.scrollBy(10_000, 0);
        list.getAdapter().notifyDataSetChanged();
        list.scrollBy(-1, 0);
        Host.idle(1_000);
        Map<Integer, Integer> after = rowColours(list);
        // Rows 2 to 4 must show the same colours after the refresh as they did before it.
        for (int row = 2; row <= 4; row++) assertEquals(shown.get(row), after.get(row));
        // Row 5, key "5", must show blue once its picture has loaded.
        assertEquals(0, EditSteps.distance(BLUE, after.get(5)));
    }

    @Test
    public void theListTaskReportsTheFlowOnlyForAComposedPicture() {
        Activity main = Host.home();
        int before = Host.SERVER.flowRequests().size();
        PC4RemoveBgActivity pc4 = EditSteps.removeBg(main, "1", EditSteps.portrait(420, 540));
        // This waits for the flow report from the screen's own first removal.
        assertTrue(Host.waitFor(() -> Host.SERVER.flowRequests().size() > before, 20_000));
        Host.idle(500);
        int flows = Host.SERVER.flowRequests().size();

        // Background 2's picture is not stored: the cut-out comes back, nothing is composed.
        PC4RecyclerViewBackgroundAdapter missing = new PC4RecyclerViewBackgroundAdapter(pc4, PrefUtil.getPriceMap(pc4), pc4.iv_img);
        // Position 1 corresponds to background key "2", which is not stored yet.
        missing.removeBg(1);
        // The run is done once the cut-out is stored and the progress flag is cleared.
        assertTrue(Host.waitFor(() -> missing.imgBitmap_removeBg_crop != null && !missing.isProgressedBackgroundRemove, 20_000));
        Host.idle(1_000);
        // A bare cut-out sends no flow request.
        assertEquals(flows, Host.SERVER.flowRequests().size());

        // Stored, it is composed under the cut-out and the flow is reported as background 2.
        Commons.saveImageInternalStoragePNG(pc4, AppData.DATA_BITMAP_REMOVE_BG + 2,
                Bitmap.createBitmap(new int[]{BLUE}, 1, 1, Bitmap.Config.ARGB_8888));
        // A second adapter finds the 1×1 blue picture now stored under key 2.
        PC4RecyclerViewBackgroundAdapter stored = new PC4RecyclerViewBackgroundAdapter(pc4, PrefUtil.getPriceMap(pc4), pc4.iv_img);
        stored.removeBg(1);
        assertTrue(Host.waitFor(() -> Host.SERVER.flowRequests().size() > flows, 20_000));
        assertEquals("2", Host.SERVER.flowRequests().get(flows).field("is_background"));
        // The corner shows the stored blue, so the background was composed under the cut-out.
        assertEquals(0, EditSteps.distance(BLUE, PC4RemoveBgActivity.resultBitmap.getPixel(3, 3)));
    }

    /** The centre colour of each row's background picture on screen, by position (0 without one). */
    private static Map<Integer, Integer> rowColours(RecyclerView list) {
        // A TreeMap keys each colour by adapter position, in order, so the maps from before and
        // after can be compared.
        Map<Integer, Integer> colours = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Drawable picture = ((ImageView) row.findViewById(R.id.iv_background)).getDrawable();
            // A placeholder that is not a bitmap is recorded as 0.
            Bitmap bitmap = picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap() : null;
            colours.put(list.getChildAdapterPosition(row), bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        return colours;
    }

    private static String rowTitle(RecyclerView list, int position) {
        // This scrolls first so the row has a view holder; findViewHolderForAdapterPosition
        // returns null for a position that has not been laid out.
        list.scrollToPosition(position);
        Host.idle(200);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_background_name)).getText().toString();
    }
}
