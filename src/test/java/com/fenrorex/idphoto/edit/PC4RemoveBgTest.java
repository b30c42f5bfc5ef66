package com.fenrorex.idphoto.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.PC4RemoveBgActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC5ProductSelectActivity;
import com.fenrorex.idphoto.utils.popup.renewal.PopupMarkDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import stubserver.StubServer;

/** PC4: the cut-out from the removal server, composed over the chosen background and the watermark. */
@RunWith(RobolectricTestRunner.class)
public class PC4RemoveBgTest {
    private static final int WHITE = Color.WHITE, BLUE = Color.rgb(66, 133, 214);

    @Before
    public void setUp() {
        Host.newProcess();
    }

    @Test
    public void theCutOutIsComposedOverTheChosenBlueUnderTheWatermark() {
        Activity main = Host.home();
        Bitmap filtered = EditSteps.portrait(420, 540);
        int removals = Host.SERVER.removeRequests().size();
        PC4RemoveBgActivity pc4 = EditSteps.removeBg(main, "3", filtered);

        // A passport photo starts on white (row 1, after the origin row), cut out by the server.
        assertTrue(Host.waitFor(() -> PC4RemoveBgActivity.resultWaterMarkedBitmap != null, 20_000));
        assertEquals(1, pc4.mPC4Adapter.getCheckPos());
        assertEquals(7, pc4.mPC4Adapter.getItemCount());
        StubServer.Received removal = Host.SERVER.removeRequests().get(removals);
        assertEquals("full", removal.field("size"));
        assertEquals("png", removal.field("format"));
        assertEquals(0xffd8, (removal.file("image_file").data()[0] & 0xff) << 8 | (removal.file("image_file").data()[1] & 0xff));
        assertEquals(0, EditSteps.distance(WHITE, PC4RemoveBgActivity.resultBitmap.getPixel(3, 3)));

        // Another background on a passport photo needs the user's yes.
        RecyclerView list = pc4.recycler_view_background;
        EditSteps.tapRow(list, 5, R.id.view_parent);
        Dialog confirm = EditSteps.latestDialog();
        assertEquals(pc4.getString(R.string.passport_msg), ((TextView) confirm.findViewById(R.id.tv_body)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.waitFor(() -> pc4.mPC4Adapter.getCheckPos() == 5, 20_000));
        Host.idle(300);
        Host.screenshot(pc4, "pc4_remove_bg_blue");

        // Background first, the cut-out over it, the watermark over both.
        Bitmap composed = PC4RemoveBgActivity.resultBitmap, marked = PC4RemoveBgActivity.resultWaterMarkedBitmap;
        int w = composed.getWidth(), h = composed.getHeight();
        assertEquals(filtered.getWidth(), w);
        assertEquals(0, EditSteps.distance(BLUE, composed.getPixel(3, 3)));
        assertEquals(0, EditSteps.distance(BLUE, composed.getPixel(w - 4, h / 2)));
        assertTrue(EditSteps.distance(filtered.getPixel(w / 2, h * 2 / 5), composed.getPixel(w / 2, h * 2 / 5)) <= 3);
        assertEquals(composed.getPixel(3, 3), marked.getPixel(3, 3));
        int changed = 0;
        for (int x = 0; x < w; x++) if (marked.getPixel(x, h / 2) != composed.getPixel(x, h / 2)) changed++;
        assertTrue("watermark pixels across the middle: " + changed, changed > w / 10);

        EditSteps.tap(pc4, R.id.btn_next);
        Intent next = EditSteps.started(pc4, PC5ProductSelectActivity.class);
        assertEquals(3, next.getIntExtra("mode", 0));
        assertEquals("5", PC4RemoveBgActivity.isBackgroundIndex);
    }

    @Test
    public void aVisaGetsOnlyTheWhiteDefaultReadFromTheShiftedKeys() {
        Activity main = Host.home();
        int removals = Host.SERVER.removeRequests().size();
        PC4RemoveBgActivity pc4 = EditSteps.removeBg(main, "6", EditSteps.portrait(420, 540));

        assertTrue(Host.waitFor(() -> PC4RemoveBgActivity.resultWaterMarkedBitmap != null, 20_000));
        Host.idle(300);
        RecyclerView list = pc4.recycler_view_background;
        assertEquals(6, pc4.mPC4Adapter.getItemCount());                     // no origin row
        assertEquals(0, pc4.mPC4Adapter.getCheckPos());
        assertEquals("\ud770\uc0c9", rowTitle(list, 0));                      // row 0 shows key "1", white
        assertEquals(0, EditSteps.distance(WHITE, PC4RemoveBgActivity.resultBitmap.getPixel(3, 3)));

        EditSteps.tapRow(list, 4, R.id.view_parent);
        assertEquals("\ud30c\ub780\uc0c9", rowTitle(list, 4));                // key "5", blue
        Host.idle(500);
        assertEquals(pc4.getString(R.string.only_white_background), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pc4.mPC4Adapter.getCheckPos());
        assertEquals(removals + 1, Host.SERVER.removeRequests().size());
        assertEquals(0, EditSteps.distance(WHITE, PC4RemoveBgActivity.resultBitmap.getPixel(3, 3)));
    }

    @Test
    public void failuresShowTheirMessageAndTheServersErrorIsReported() {
        Activity main = Host.home();
        Bitmap wall = EditSteps.emptyWall(420, 540);
        int reports = Host.SERVER.errorReports().size();
        PC4RemoveBgActivity pc4 = EditSteps.removeBg(main, "3", wall);

        // Nobody in the picture: the server's 400, the app's popup, the report, the origin row.
        assertTrue(Host.waitFor(() -> EditSteps.latestDialog() instanceof PopupMarkDialog, 20_000));
        Dialog popup = EditSteps.latestDialog();
        assertEquals(pc4.getString(R.string.picture_remove_cannot_find_person), ((TextView) popup.findViewById(R.id.tv_body)).getText().toString());
        assertTrue(Host.waitFor(() -> Host.SERVER.errorReports().size() > reports, 10_000));
        StubServer.Received report = Host.SERVER.errorReports().get(reports);
        assertEquals("code = unknown_foreground, msg = Could not identify foreground in image", report.field("error_msg"));
        assertEquals("2", report.field("appkind"));
        assertEquals("1", report.field("type"));
        byte[] sent = report.file("image").data();
        assertEquals(wall.getWidth(), BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        assertEquals(0, pc4.mPC4Adapter.getCheckPos());
        Host.screenshot(pc4, "pc4_remove_bg_nobody");
        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());
        assertFalse(pc4.isFinishing());

        // No watermark (the server is down): a network error, and the screen closes.
        Host.SERVER.setDown(true);
        try {
            PC4RemoveBgActivity offline = EditSteps.removeBg(main, "3", EditSteps.portrait(420, 540));
            assertTrue(Host.waitFor(offline::isFinishing, 10_000));
            assertEquals(main.getString(R.string.zx_weak_network), ShadowToast.getTextOfLatestToast());
        } finally {
            Host.SERVER.setDown(false);
        }
    }

    private static String rowTitle(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.idle(200);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_background_name)).getText().toString();
    }
}
