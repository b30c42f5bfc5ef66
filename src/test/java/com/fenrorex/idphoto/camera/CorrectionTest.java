/*
 * Robolectric tests of the PC0 shot selection, PC1 lens correction and PC2 crop screens. Each test
 * starts a screen directly with the inputs the earlier screen would leave: pictures in internal
 * storage, the "type" and DATA_IS_GALLERY preferences, and the static resultBitmapDistortion1.
 * phone() gives every test a new process, so none of this carries between tests. The pc0 and pc2
 * helpers prepare those inputs. crop() reads the frame's current crop in picture pixels. line()
 * and brightest() measure how far the correction moves a vertical line.
 */
package com.fenrorex.idphoto.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.PC0PictureSelectActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC1DistortionActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC2CropActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.camera_preview.activity.crop.CustomFrameLayout;
import com.fenrorex.idphoto.camera_preview.process.PC2Crop;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** The three correction screens, each started as the screen before it starts it. */
@RunWith(RobolectricTestRunner.class)
public class CorrectionTest {
    /**
     * The device context, replaced before every test.
     */
    private Context app;

    @Before
    public void phone() {
        Host.newProcess();
        app = Host.device();
    }

    @Test
    public void pc0HandsTheChosenShotToPc1() {
        // PC0 first shows the 600-wide shot.
        Activity pc0 = pc0("1");
        ImageView shown = pc0.findViewById(R.id.iv_selected_picture);
        assertEquals(600, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // The third thumbnail shows the 300-wide shot.
        pc0.findViewById(R.id.iv_select3).performClick();
        assertEquals(300, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        pc0.findViewById(R.id.btn_next).performClick();
        PC1DistortionActivity pc1 = (PC1DistortionActivity) Flow.next(pc0, PC1DistortionActivity.class);
        // Next saves the chosen shot as the selected picture, whose stored width ([0]) is 300. PC1
        // then loads it at 300 / 400 = 0.75.
        assertEquals(300, Commons.loadImageSizeInternalStorage(app, Commons.selectImageFileName)[0]);
        assertTrue(Host.waitFor(() -> pc1.imgBitmap != null, 10_000));
        assertEquals(0.75, (double) pc1.imgBitmap.getWidth() / pc1.imgBitmap.getHeight(), 0.01);
    }

    @Test
    public void pc1HandsTheDistortedPictureToPc2AtPassportStrength() {
        // A white line at x = 150 of a 600 x 800 picture: the lens correction at full strength
        // moves it to about x = 158 (weight 2), and to about x = 167 for passports (weight 4).
        Commons.saveImageInternalStorage(app, Commons.selectImageFileName, Commons.bitmapToByteArrayJPG(line(600, 800, 150)));
        // Type "3" is set both in the preference and in the extra PC1 is started with.
        PrefUtil.setPrefData(app, "type", "3");
        PC1DistortionActivity pc1 = (PC1DistortionActivity) Host.start(new Intent(app, PC1DistortionActivity.class).putExtra("type", "3"));
        // The seek bar is enabled only after the picture loads, so the test waits for both.
        assertTrue(Host.waitFor(() -> pc1.imgBitmap != null && pc1.seek_bar.isEnabled(), 10_000));

        SeekBar seek = pc1.seek_bar;
        // Dragging across the bar's full width, along its middle, gives the maximum progress of
        // 15.
        Flow.drag(seek, 0, seek.getHeight() / 2f, seek.getWidth(), seek.getHeight() / 2f);
        assertEquals(15, seek.getProgress());
        pc1.findViewById(R.id.btn_next).performClick();
        // The correction at full strength can take a while, so the wait is up to 20 seconds.
        assertTrue(Host.waitFor(() -> Flow.started(pc1, PC2CropActivity.class), 20_000));
        Bitmap result = PC1DistortionActivity.resultBitmapDistortion1;
        assertEquals(600, result.getWidth());
        assertEquals(800, result.getHeight());
        // Row 400's brightest pixel must sit at 167, within one pixel.
        assertEquals(167, brightest(result, 400), 1);
    }

    @Test
    public void pc2PanAndPinchChooseTheCropForPc3() {
        Host.home();
        PC2CropActivity pc2 = pc2("1", IDPhotoUtils.DATA_CAMERA_GALLERY, Flow.picture(600, 800));
        CustomFrameLayout frame = pc2.findViewById(R.id.custom_frame_layout);
        // The crop window in view coordinates, used as the gesture centre.
        Rect window = frame.cropData.getCropViewRect();
        assertEquals(new Rect(0, 0, 600, 800), crop(frame)); // the type's 3:4 over the whole 3:4 picture

        // Spreading two fingers from 180 to 280 apart around the window centre zooms in. The crop
        // narrows to between 300 and 540 pixels but stays centred on (300, 400) within 3.
        Flow.pinch(frame, window.centerX(), window.centerY(), 180, 280);
        Host.idle(800);
        Rect pinched = crop(frame);
        assertTrue(pinched.width() < 540 && pinched.width() > 300);
        assertEquals(300, pinched.centerX(), 3);
        assertEquals(400, pinched.centerY(), 3);

        // Dragging the picture 30 right and 20 down moves the crop left and up by more than 20 and
        // 10 picture pixels, while its width stays within 1.
        Flow.drag(frame, window.centerX(), window.centerY(), window.centerX() + 30, window.centerY() + 20);
        Host.idle(800);
        Rect panned = crop(frame);
        assertEquals(pinched.width(), panned.width(), 1);
        assertTrue(panned.centerX() < pinched.centerX() - 20 && panned.centerY() < pinched.centerY() - 10);

        pc2.findViewById(R.id.btn_next).performClick();
        Activity pc3 = Flow.next(pc2, PC3FilterActivity.class);
        Bitmap crop = PC2CropActivity.croppedBitmap;
        // & ~1 clears the lowest bit, so an odd width loses one pixel: 451 becomes 450, while 450
        // stays.
        assertEquals(panned.width() & ~1, crop.getWidth());
        assertTrue(Flow.isOurs(crop));
        // The crop's centre pixel must have red within 8 of 255 * centerX / 600 and green within 8
        // of 255 * centerY / 800. For example, a centre at x = 270 expects a red of 114.
        int center = crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2);
        assertEquals(255 * panned.centerX() / 600, Color.red(center), 8);
        assertEquals(255 * panned.centerY() / 800, Color.green(center), 8);
        assertFalse(pc3.isFinishing());
    }

    @Test
    public void pc2ClosesWithoutTheGuideOfItsType() {
        Host.home();
        app.deleteFile("DATA_PRICE_BG_ARR1");                // the certificate guide never arrived
        PrefUtil.setPrefData(app, "type", "1");
        PrefUtil.setPrefData(app, AppData.DATA_IS_GALLERY, IDPhotoUtils.DATA_CAMERA_GALLERY);
        // A picture is supplied, so only the deleted guide can make PC2 finish.
        PC1DistortionActivity.resultBitmapDistortion1 = Flow.picture(600, 800);
        Activity pc2 = Host.start(new Intent(app, PC2CropActivity.class).putExtra("type", "1"));
        Host.idle(600);
        assertTrue(pc2.isFinishing());
    }

    @Test
    public void pinchingPastTheMinimumCropHeightSnapsBackToIt() {
        Host.home();
        PC2CropActivity pc2 = pc2("1", IDPhotoUtils.DATA_CAMERA_FRONT, Flow.picture(600, 800));
        // A 1200 x 1600 picture shown at 600 x 800 under a 300 x 400 frame; the crop must stay
        // at least 100 x 500 picture pixels, so the zoom at most (1600 / 500) * 400 / 800 = 1.6.
        FrameLayout layout = new FrameLayout(pc2);
        // A separate layout: a 600 x 800 picture with a 300 x 400 frame placed 150, 200 in, which
        // centres it.
        ImageView picture = new ImageView(pc2), frame = new ImageView(pc2);
        layout.addView(picture, new FrameLayout.LayoutParams(600, 800));
        FrameLayout.LayoutParams window = new FrameLayout.LayoutParams(300, 400);
        window.leftMargin = 150;
        window.topMargin = 200;
        layout.addView(frame, window);
        pc2.addContentView(layout, new ViewGroup.LayoutParams(600, 800));
        Host.idle(300);
        // The picture is 1200 x 1600 and the minimum crop is 100 x 500. Sizes are set after the
        // layout has been idled.
        new PC2Crop(pc2, picture, frame, layout, 1200, 1600, 100, 500).setViewSizeAfterShowView();
        Host.idle(800);

        // Two pinches from 200 to 500 apart each push past the limit; the scale must settle back
        // at 1.6.
        for (int i = 0; i < 2; i++) {
            Flow.pinch(layout, 300, 400, 200, 500);
            Host.idle(1_000);
        }
        assertEquals(1.6, picture.getScaleY(), 0.01);
    }

    @Test
    public void cropFollowsTheCameraPreviewOrTheGalleryPictureAndOddWidthsAreTrimmed() {
        Host.home();
        // Camera: the preview was 1.5 times as wide as the guide, so the crop is the middle
        // two thirds of the width at the passport guide's 350:450.
        PrefUtil.setPrefData(app, "IMG_RATIO_W", 1.5f);
        PC2CropActivity camera = pc2("3", IDPhotoUtils.DATA_CAMERA_FRONT, Flow.picture(1200, 1600));
        // Width 1200 / 1.5 = 800, with left (1200 - 800) / 2 = 200. Height 800 * 450 / 350 ≈ 1029,
        // with top (1600 - 1029) / 2 ≈ 285.
        assertEquals(new Rect(200, 285, 1000, 1314), ((CustomFrameLayout) camera.findViewById(R.id.custom_frame_layout)).cropData.getCropRect());
        Rect shown = crop(camera.findViewById(R.id.custom_frame_layout));
        // The shown crop has an odd width, so trimming applies.
        assertEquals(1, shown.width() % 2);
        camera.findViewById(R.id.btn_next).performClick();
        Bitmap crop = PC2CropActivity.croppedBitmap;
        // The bitmap is one pixel narrower, and its height is scaled by the same aspect and
        // rounded.
        assertEquals(shown.width() - 1, crop.getWidth());
        assertEquals(Math.round((shown.width() - 1) * (float) shown.height() / shown.width()), crop.getHeight());
        assertEquals(800, crop.getWidth(), 8);

        // Gallery: the guide's ratio over the whole height of a landscape picture, centred.
        PC2CropActivity gallery = pc2("3", IDPhotoUtils.DATA_CAMERA_GALLERY, Flow.picture(1600, 1200));
        // Height 1200, width 1200 * 350 / 450 ≈ 933, left (1600 - 933) / 2 ≈ 333.
        assertEquals(new Rect(333, 0, 1266, 1200), ((CustomFrameLayout) gallery.findViewById(R.id.custom_frame_layout)).cropData.getCropRect());
        gallery.findViewById(R.id.btn_next).performClick();
        // 933 is odd, so the width is trimmed to 932, and the height becomes round(932 * 1200 /
        // 933) = 1199.
        assertEquals(932, PC2CropActivity.croppedBitmap.getWidth());
        assertEquals(1199, PC2CropActivity.croppedBitmap.getHeight());
    }

    @Test
    public void backAndHomeAskWithTheDeliveryBackMessage() {
        Host.home();
        // The message the question dialogs must show is read from the preferences and must not be
        // empty.
        String message = PrefUtil.getPrefData(app, AppData.data_delivery_back_msg, "");
        assertFalse(message.isEmpty());

        Activity pc0 = pc0("1");
        // Prev asks; Cancel keeps PC0, while Back followed by OK finishes it.
        pc0.findViewById(R.id.btn_prev).performClick();
        assertEquals(message, asked().getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(pc0.isFinishing());
        pc0.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(pc0.isFinishing());

        // PC1 needs a selected picture in storage to load.
        Commons.saveImageInternalStorage(app, Commons.selectImageFileName, Commons.bitmapToByteArrayJPG(Flow.picture(600, 800)));
        PC1DistortionActivity pc1 = (PC1DistortionActivity) Host.start(new Intent(app, PC1DistortionActivity.class).putExtra("type", "1"));
        assertTrue(Host.waitFor(() -> pc1.imgBitmap != null, 10_000));
        pc1.findViewById(R.id.btn_home).performClick();
        assertEquals(message, asked().getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        Intent home = shadowOf(pc1).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Prev finishes PC1 without any answer to a dialog.
        pc1.findViewById(R.id.btn_prev).performClick();
        assertTrue(pc1.isFinishing());

        PC2CropActivity pc2 = pc2("1", IDPhotoUtils.DATA_CAMERA_GALLERY, Flow.picture(600, 800));
        pc2.findViewById(R.id.btn_home).performClick();
        assertEquals(message, asked().getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        home = shadowOf(pc2).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        pc2.findViewById(R.id.btn_prev).performClick();
        assertTrue(pc2.isFinishing());
    }

    /** PC0 as the front camera hands it three shots: 600, 450 and 300 pixels wide. */
    private Activity pc0(String type) {
        // Shots 600, 450 and 300 wide at 3:4 (heights 800, 600, 400) go into the first three
        // FILENAMES entries.
        int[] widths = {600, 450, 300};
        for (int i = 0; i < 3; i++) {
            Commons.saveImageInternalStorage(app, Commons.FILENAMES[i], Commons.bitmapToByteArrayJPG(Flow.picture(widths[i], widths[i] * 4 / 3)));
        }
        PrefUtil.setPrefData(app, "type", type);
        // The front-camera source is recorded as the shots' origin.
        PrefUtil.setPrefData(app, AppData.DATA_IS_GALLERY, IDPhotoUtils.DATA_CAMERA_FRONT);
        Activity pc0 = Host.start(new Intent(app, PC0PictureSelectActivity.class).putExtra("type", type));
        Host.idle(300);
        return pc0;
    }

    /** PC2 as PC1 hands it a corrected picture, laid out. */
    private PC2CropActivity pc2(String type, String source, Bitmap picture) {
        PrefUtil.setPrefData(app, "type", type);
        PrefUtil.setPrefData(app, AppData.DATA_IS_GALLERY, source);
        PC1DistortionActivity.resultBitmapDistortion1 = picture;
        // Waits for the frame's cropData, then idles 600 ms so the frame is laid out.
        PC2CropActivity pc2 = (PC2CropActivity) Host.start(new Intent(app, PC2CropActivity.class).putExtra("type", type));
        CustomFrameLayout frame = pc2.findViewById(R.id.custom_frame_layout);
        assertTrue(Host.waitFor(() -> frame.cropData != null, 10_000));
        Host.idle(600);
        return pc2;
    }

    /** The message of the question on top. */
    private static TextView asked() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is showing.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.tv_body);
    }

    /** The crop the frame reports for what it shows now, in picture pixels. */
    private static Rect crop(CustomFrameLayout frame) {
        // A one-element array lets the lambda hand back the rect.
        Rect[] out = new Rect[1];
        frame.setEditEndListener((data, rect) -> out[0] = new Rect(rect));
        // saveDBTemp must call the listener before returning; the assert below checks this. The
        // listener is then removed, and the result is a copy of the rect passed to it.
        frame.saveDBTemp();
        frame.setEditEndListener(null);
        assertNotNull(out[0]);
        return out[0];
    }

    /** A black picture with a white vertical line at x. */
    private static Bitmap line(int width, int height, int x) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills with black, then paints column x white in every row.
        bitmap.eraseColor(Color.BLACK);
        for (int y = 0; y < height; y++) bitmap.setPixel(x, y, Color.WHITE);
        return bitmap;
    }

    /** The x of the brightest pixel in row y. */
    private static int brightest(Bitmap bitmap, int y) {
        // Only the red channel is compared. Strict > keeps the leftmost maximum, and a row with no
        // brighter pixel gives 0.
        int best = 0;
        for (int x = 1; x < bitmap.getWidth(); x++) {
            if (Color.red(bitmap.getPixel(x, y)) > Color.red(bitmap.getPixel(best, y))) best = x;
        }
        return best;
    }
}
