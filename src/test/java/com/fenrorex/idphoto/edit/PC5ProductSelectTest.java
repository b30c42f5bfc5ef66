/*
 * Drives the product-select screen on Robolectric, from a fresh process through the edit flow
 * (filter, background removal, product choice) to the basket screen and the basket database. Tests
 * read state the screens leave in public or static fields, such as the adapter's checked array and
 * PC4's hand-off bitmaps. Steps therefore run in order, and each wait must pass before the next
 * tap. The private helpers choose the image-file row and answer the size popup, and they read back
 * a stored file's size, a row's price digits or the adapter's checks.
 */
package com.fenrorex.idphoto.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC4RemoveBgActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC5ProductSelectActivity;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;
import com.fenrorex.idphoto.utils.popup.sizechange.PopupResize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Host;

/** PC5: the product rows, the sizes per type, and the new basket row. */
@RunWith(RobolectricTestRunner.class)
public class PC5ProductSelectTest {
    /**
     * Reference colour for the background chosen at row 5 of PC4; stored pixels are compared to it
     * with a small tolerance, since JPEG-style loss or blending may shift a channel slightly.
     */
    private static final int BLUE = Color.rgb(66, 133, 214);

    /**
     * Each test starts from a new process so that static hand-offs and the basket database from an
     * earlier test cannot leak in.
     */
    @Before
    public void setUp() {
        Host.newProcess();
    }

    @Test
    public void aPassportPhotoFromTheStartEndsInTheBasketCutOutOnBlue() {
        Activity main = Host.home();
        Bitmap picture = EditSteps.portrait(420, 540);

        PC3FilterActivity pc3 = EditSteps.filter(main, "3", picture);
        pc3.findViewById(R.id.btn_light).performClick();
        ((SeekBar) pc3.findViewById(R.id.seek_bar)).setProgress(400);   // brightness +0.06
        EditSteps.tap(pc3, R.id.btn_next);

        PC4RemoveBgActivity pc4 = EditSteps.follow(pc3, PC4RemoveBgActivity.class);
        // PC4 publishes its composed, watermarked result in a static field; the background rows
        // are only tapped once that exists, or the tap would act on no picture.
        assertTrue(Host.waitFor(() -> PC4RemoveBgActivity.resultWaterMarkedBitmap != null, 20_000));
        EditSteps.tapRow(pc4.recycler_view_background, 5, R.id.view_parent);   // blue
        EditSteps.latestDialog().findViewById(R.id.btn_ok).performClick();
        // Row 5 is checked only after the dialog's OK runs, so the wait proves the choice was
        // confirmed and not just tapped.
        assertTrue(Host.waitFor(() -> pc4.mPC4Adapter.getCheckPos() == 5, 20_000));
        EditSteps.tap(pc4, R.id.btn_next);

        // Tapping row 2 must leave only the third entry of checkedArr set, so the product rows act
        // as a single choice.
        PC5ProductSelectActivity pc5 = EditSteps.readyProductSelect(EditSteps.follow(pc4, PC5ProductSelectActivity.class));
        EditSteps.tapRow(pc5.recycler_view_info, 2, 0);                      // print + file
        assertArrayEquals(new boolean[]{false, false, true}, adapterChecks(pc5));
        Host.idle(500);
        Host.screenshot(pc5, "pc5_product_print_and_file");
        EditSteps.tap(pc5, R.id.btn_next);
        // Going on with a passport-type photo opens the size popup before the basket; confirming
        // without touching it keeps the preselected passport size.
        assertTrue(Host.waitFor(() -> EditSteps.latestDialog() instanceof PopupResize, 10_000));
        EditSteps.latestDialog().findViewById(R.id.btn_confirm).performClick(); // passport size, preselected

        BasketActivity basket = EditSteps.follow(pc5, BasketActivity.class);
        RecyclerView rows = basket.findViewById(R.id.recycler_view_basket);
        assertTrue(Host.waitFor(() -> rows.getAdapter() != null, 10_000));
        Host.idle(500);
        Host.screenshot(basket, "pc5_basket");
        assertEquals(1, rows.getAdapter().getItemCount());

        // The basket list and the database must both hold exactly one row, so going on adds a
        // single row and no duplicate.
        List<BasketDto> stored = BasketDao.getInstance(basket).selectBasketDto(BasketDao.SELECT_MODE_ALL);
        assertEquals(1, stored.size());
        BasketDto row = stored.get(0);
        assertEquals("3", row.type);
        // Order type "2" is the print-and-file row tapped at position 2, and is_background "5" is
        // the background row tapped in PC4.
        assertEquals("2", row.idphoto_order_type);
        assertEquals("5", row.is_background);
        assertEquals("2", row.type_pass_port_size);
        // The stored flow index equals the number of flow requests the test server received, as a
        // decimal string; with one request it is "1".
        assertEquals("" + Host.SERVER.flowRequests().size(), row.idphoto_flow_idx);
        Bitmap image = Commons.loadImageInternalStorage_Bitmap(basket, row.image_path_removebg);
        // The face colour is sampled from the original picture at the centre column and two fifths
        // of the height, the same point later read from the stored image.
        int w = image.getWidth(), h = image.getHeight(), face = picture.getPixel(w / 2, h * 2 / 5);
        assertEquals(picture.getWidth(), w);
        // Pixels near the top-left corner and the right edge are background after the cut-out, so
        // they must be within 4 of BLUE.
        assertTrue(EditSteps.distance(BLUE, image.getPixel(3, 3)) <= 4);
        assertTrue(EditSteps.distance(BLUE, image.getPixel(w - 4, h / 2)) <= 4);
        // The expected face is each channel raised by 15, about 0.06 of 255, matching the
        // brightness step set on PC3; a face of (200, 150, 120) becomes (215, 165, 135).
        int brighter = Color.rgb(Math.min(255, Color.red(face) + 15), Color.green(face) + 15, Color.blue(face) + 15);
        assertTrue(EditSteps.distance(brighter, image.getPixel(w / 2, h * 2 / 5)) <= 5);
        Bitmap resized = Commons.loadImageInternalStorage_Bitmap(basket, row.image_resize_path);
        // The preselected passport size stores a resized file of exactly 413 by 531.
        assertArrayEquals(new int[]{413, 531}, new int[]{resized.getWidth(), resized.getHeight()});
    }

    @Test
    public void eachRowShowsItsPriceAndTheJapaneseVisaIsPrintOnly() {
        Activity main = Host.home();
        // The first price-map entry must be type "1", so its prices are the ones PC5 shows for a
        // type "1" photo.
        ResponsePriceMap.IdPhoto certificate = PrefUtil.getPriceMap(main).data.idphoto[0];
        assertEquals("1", certificate.type);

        PC5ProductSelectActivity pc5 = EditSteps.productSelect(main, "1", EditSteps.portrait(420, 540), "2");
        RecyclerView list = pc5.recycler_view_info;
        // Rows 0, 1 and 2 show the retouch, image and package prices; rowPrice keeps only digits,
        // so "1,500" and "1500" compare equal.
        assertEquals(certificate.price_retouch, rowPrice(list, 0));
        assertEquals(certificate.image_price, rowPrice(list, 1));
        assertEquals(certificate.package_price, rowPrice(list, 2));

        // Type "8" gets a square picture and background index "01"; for it, rows 1 and 2 are
        // refused with a toast and the check stays on row 0.
        PC5ProductSelectActivity visa = EditSteps.productSelect(main, "8", EditSteps.portrait(420, 420), "01");
        for (int position = 1; position <= 2; position++) {
            EditSteps.tapRow(visa.recycler_view_info, position, 0);
            assertEquals(main.getString(R.string.only_photo), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(new boolean[]{true, false, false}, adapterChecks(visa));
        }
    }

    @Test
    public void theImageFileIsResizedByTheRulesOfItsType() {
        Activity main = Host.home();

        // US visa: the longest side at most 1199 (else the shortest at least 601), ratio kept.
        assertArrayEquals(new int[]{900, 1199}, imageFileSize(main, "6", EditSteps.portrait(1800, 2398), null));
        // China visa: shrunk by the side furthest over 419 x 559.
        assertArrayEquals(new int[]{419, 480}, imageFileSize(main, "7", EditSteps.portrait(838, 960), null));
        // Passport: the user's own width, the height at the passport ratio 413:531.
        assertArrayEquals(new int[]{300, 385}, imageFileSize(main, "3", EditSteps.portrait(420, 540), "300"));
    }

    @Test
    public void aTallPictureScaledIntoAWideBoxFitsInsideIt() {
        // The scale is the smaller of 300 / 200 = 1.5 and 100 / 400 = 0.25, so 200 by 400 becomes
        // 50 by 100 and fits the 300 by 100 box.
        Bitmap scaled = BitmapUtils.bitmap_scale(EditSteps.portrait(200, 400), 300, 100);
        assertArrayEquals(new int[]{50, 100}, new int[]{scaled.getWidth(), scaled.getHeight()});
    }

    @Test
    public void withoutTheComposedPictureANewRowClosesTheScreen() {
        Activity main = Host.home();
        EditSteps.choose(main, "1");
        PC3FilterActivity.filteredBitmap = EditSteps.portrait(420, 540);
        // PC3's filtered picture is set, but PC4's result bitmap is left null, so PC5 has nothing
        // to compose and must finish on start.
        PC4RemoveBgActivity.resultBitmap = null;                 // the hand-off of PC4 is gone
        PC4RemoveBgActivity.isBackgroundIndex = "2";
        Activity pc5 = Host.start(PC5ProductSelectActivity.getIntent(main, "1", PC5ProductSelectActivity.MODE_REMOVE_BG));
        assertTrue(pc5.isFinishing());
    }

    /** Chooses the image-file row, goes on (a passport gets the user's width) and returns the stored file's size. */
    private static int[] imageFileSize(Activity main, String type, Bitmap composed, String userWidth) {
        PC5ProductSelectActivity pc5 = EditSteps.productSelect(main, type, composed, "2");
        EditSteps.tapRow(pc5.recycler_view_info, 1, 0);
        EditSteps.tap(pc5, R.id.btn_next);
        if (userWidth != null) {
            assertTrue(Host.waitFor(() -> EditSteps.latestDialog() instanceof PopupResize, 10_000));
            Dialog sizes = EditSteps.latestDialog();
            sizes.findViewById(R.id.btn_user).performClick();
            ((EditText) sizes.findViewById(R.id.et_user)).setText(userWidth);
            sizes.findViewById(R.id.btn_confirm).performClick();
        }
        BasketActivity basket = EditSteps.follow(pc5, BasketActivity.class);
        BasketDto row = BasketDao.getInstance(basket).selectBasketDto(BasketDao.SELECT_MODE_ALL).get(0);
        assertEquals(type, row.type);
        // The size type is "4" when the user typed a width, otherwise the photo type itself, such
        // as "6" for type "6".
        assertEquals(userWidth != null ? "4" : type, row.type_pass_port_size);
        Bitmap resized = Commons.loadImageInternalStorage_Bitmap(basket, row.image_resize_path);
        Host.idle(1_100);
        return new int[]{resized.getWidth(), resized.getHeight()};
    }

    /**
     * Scrolls first so the row's view holder exists; findViewHolderForAdapterPosition returns null
     * for rows that are not laid out.
     */
    private static String rowPrice(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.idle(300);
        TextView price = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_price);
        // Strips every non-digit, so currency signs and thousands separators do not affect the
        // comparison with the price map.
        return price.getText().toString().replaceAll("[^0-9]", "");
    }

    private static boolean[] adapterChecks(PC5ProductSelectActivity pc5) {
        return ((com.fenrorex.idphoto.camera_preview.adapter.PC5_ProductSelectAdapter) pc5.recycler_view_info.getAdapter()).checkedArr;
    }
}
