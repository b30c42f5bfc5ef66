/*
 * Starts two TestActivity screens and three views directly, then checks what they do. photo()
 * draws the stub server's sample portrait into an RGB JPEG. inGallery() saves such a JPEG into
 * MediaStore and sets its bucket name to the album, as a phone would. The bulk-removal test fills
 * the gallery with four photos of distinct widths, only two of them in removebg_ albums, and tells
 * by width which ones reached the server. The remaining tests check the order encoding of a
 * hard-to-compress bitmap, a photo turned by its EXIF tag, and single-gesture handling in views no
 * screen shows.
 */
package com.fenrorex.idphoto.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.data.edit.TitleDto;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.view.BackPressEditText;
import com.fenrorex.idphoto.view.ScaleRelativeLayout;
import com.fenrorex.idphoto.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import host.Host;
import stubserver.StubServer;

/**
 * The two screens nothing in the app opens, started by hand as a developer would, and the views
 * no screen shows, used by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    /** A JPEG photo of a person, as the phone's camera takes it. */
    private static byte[] photo(int width, int height) throws Exception {
        // ImageIO's JPEG writer takes no alpha channel, so the portrait is drawn onto an RGB image
        // first; write() returns false when no writer fits, and the assertion catches that.
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(StubServer.samplePortrait(width, height), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(rgb, "jpg", out));
        return out.toByteArray();
    }

    /** The photo saved to the phone's gallery, in the named album. */
    private static Uri inGallery(Application app, String album, String name, byte[] jpeg) throws Exception {
        ContentValues row = new ContentValues();
        // RELATIVE_PATH places the file under DCIM/<album>/ in shared storage.
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + album + "/");
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Closing the stream writes all bytes before the row is updated below.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(jpeg);
        }
        // A phone names the bucket after the photo's own folder; Robolectric's media store, after
        // the top one (DCIM).
        ContentValues bucket = new ContentValues();
        bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        app.getContentResolver().update(uri, bucket, null, null);
        return uri;
    }

    @Test
    public void bulkRemovalSendsEveryRemovebgAlbumPhotoToTheServer() throws Exception {
        Activity main = Host.home(); // the home screen stores the removal service's address and key
        Application app = main.getApplication();
        inGallery(app, "removebg_a", "1.jpg", photo(300, 400));
        inGallery(app, "removebg_b", "2.jpg", photo(360, 480));
        inGallery(app, "Camera", "3.jpg", photo(420, 560));
        // A photo in the storage root, which a phone lists with no bucket name.
        ContentValues noBucket = new ContentValues();
        noBucket.putNull(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // The photo is first saved in Camera and then has its bucket name removed; a null bucket
        // must not count as a removebg album.
        app.getContentResolver().update(inGallery(app, "Camera", "4.jpg", photo(480, 640)), noBucket, null, null);
        // The baseline leaves out any removal requests made before this point.
        int before = Host.SERVER.removeRequests().size();
        Activity first = Host.start(new Intent(app, TestActivity.class));
        // The first screen only receives the storage permission; it read the list before the
        // permission existed.
        Host.allowPermissions(first);
        Host.start(new Intent(app, TestActivity.class)); // the list is read when the screen opens

        assertTrue(Host.waitFor(() -> Host.SERVER.removeRequests().size() >= before + 2, 30_000));
        Host.idle(500);
        // Only the requests made by this test are kept.
        List<StubServer.Received> sent = Host.SERVER.removeRequests().subList(before, Host.SERVER.removeRequests().size());
        Set<Integer> widths = sent.stream().map(r -> {
            try {
                // Each request's "image_file" part is decoded; its width tells which photo it was:
                // 300 and 360 come from the removebg albums, 420 and 480 from the rest.
                return ImageIO.read(new ByteArrayInputStream(r.file("image_file").data())).getWidth();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).collect(Collectors.toSet());
        // The half-second idle above gives any extra request time to arrive, so a sent Camera or
        // no-bucket photo would add its width and break the equality.
        assertEquals(Set.of(300, 360), widths);
    }

    @Test
    public void orderBytesStopAtQuality0ForAPictureStillOver240Kb() {
        TestActivity screen = (TestActivity) Host.start(new Intent(Host.device(), TestActivity.class));
        // 2000 x 2000 px of coloured speckles: about 390 KB even at quality 0.
        int[] pixels = new int[2000 * 2000];
        Random random = new Random(1);
        // Each channel is 0 or 255, so each pixel is one of eight colours at random; seed 1 gives
        // the same bitmap on every run, which keeps the size below stable.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(random.nextBoolean() ? 255 : 0, random.nextBoolean() ? 255 : 0, random.nextBoolean() ? 255 : 0);
        }
        byte[] bytes = screen.getOrderBytes(screen, Bitmap.createBitmap(pixels, 2000, 2000, Bitmap.Config.ARGB_8888), "print");
        // Over 240 KB proves no smaller encoding exists; under 500 KB proves the lowest quality
        // was still used.
        assertTrue(bytes.length > 240 * 1024 && bytes.length < 500 * 1024);
    }

    @Test
    public void photoScreenShowsThePhotoTurnedByItsExif() throws Exception {
        Application app = Host.device();
        File file = new File(app.getExternalFilesDir("DCIM"), "turned.jpg");
        Files.write(file.toPath(), photo(200, 300));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // ORIENTATION_ROTATE_90 on a 200 x 300 photo must come out 300 wide and 200 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        PictureDto dto = new PictureDto();
        dto.img_path = file.getAbsolutePath();

        // This is the camera_preview package's TestActivity, not the one imported above; it takes
        // the photo from img_path of the PictureDto extra.
        Activity screen = Host.start(new Intent(app, com.fenrorex.idphoto.camera_preview.activity.TestActivity.class)
                .putExtra("PICTURE_DTO_", dto));
        assertFalse(screen.isFinishing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_test)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void viewsNoScreenShowsAnswerOneGestureOnce() {
        Application app = Host.device();

        // A pinch spread from 200 to 300 px and held there zooms once, by 1.5.
        ScaleRelativeLayout zoom = new ScaleRelativeLayout(app);
        new FrameLayout(app).addView(zoom);
        touch(zoom, MotionEvent.ACTION_DOWN, 400, 500);
        // The pointer index goes into the action's index bits: pointer 1 comes down at x 600, 200
        // px from pointer 0.
        touch(zoom, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 400, 500, 600, 500);
        // Each move puts the fingers 300 px apart, a ratio of 300 / 200 = 1.5; the three identical
        // moves must zoom only once.
        for (int move = 0; move < 3; move++) touch(zoom, MotionEvent.ACTION_MOVE, 350, 500, 650, 500);
        assertEquals(ScaleRelativeLayout.MIN_ZOOM * 1.5f, zoom.getScaleX(), 0.001f);

        // One press of Back calls the listener once.
        BackPressEditText field = new BackPressEditText(app);
        AtomicInteger backs = new AtomicInteger();
        field.setOnBackPressListener(backs::incrementAndGet);
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up of a single Back press are dispatched, and the listener must
        // still count 1.
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, backs.get());

        // A title too long for its 300 x 80 px box even at 40 stays visible at the smallest size.
        TitleDto title = new TitleDto();
        title.setsText("A passport photo title far too long for its box");
        TextView text = new TitleView(app, title, 800, 300, 80, 1f).findViewById(R.id.text_item);
        // Both the stored title size and the view's text size must end at the 40 floor.
        assertEquals(40f, title.getfFontSize(), 0f);
        assertEquals(40f, text.getTextSize(), 0f);
    }

    /** A touch event with each pointer's x and y, as the screen delivers it. */
    private static void touch(android.view.View view, int action, float... xy) {
        // Coordinates come as x, y pairs, so (400, 500, 600, 500) makes two pointers; an odd
        // trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, and both
        // precisions are 1; only the action and the pointers matter to the views.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool, since it is not used after dispatch.
        event.recycle();
    }
}
