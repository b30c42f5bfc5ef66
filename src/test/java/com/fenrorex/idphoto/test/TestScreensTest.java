package com.fenrorex.idphoto.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dto.PictureDto;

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
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import host.Host;
import stubserver.StubServer;

/** The two screens nothing in the app opens, started by hand as a developer would. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    /** A JPEG photo of a person, as the phone's camera takes it. */
    private static byte[] photo(int width, int height) throws Exception {
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(StubServer.samplePortrait(width, height), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(rgb, "jpg", out));
        return out.toByteArray();
    }

    /** The photo saved to the phone's gallery, in the named album. */
    private static void inGallery(Application app, String album, String name, byte[] jpeg) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + album + "/");
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(jpeg);
        }
        // A phone names the bucket after the photo's own folder; Robolectric's media store, after
        // the top one (DCIM).
        ContentValues bucket = new ContentValues();
        bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        app.getContentResolver().update(uri, bucket, null, null);
    }

    @Test
    public void bulkRemovalSendsEveryRemovebgAlbumPhotoToTheServer() throws Exception {
        Activity main = Host.home(); // the home screen stores the removal service's address and key
        Application app = main.getApplication();
        inGallery(app, "removebg_a", "1.jpg", photo(300, 400));
        inGallery(app, "removebg_b", "2.jpg", photo(360, 480));
        inGallery(app, "Camera", "3.jpg", photo(420, 560));
        int before = Host.SERVER.removeRequests().size();
        Activity first = Host.start(new Intent(app, TestActivity.class));
        Host.allowPermissions(first);
        Host.start(new Intent(app, TestActivity.class)); // the list is read when the screen opens

        assertTrue(Host.waitFor(() -> Host.SERVER.removeRequests().size() >= before + 2, 30_000));
        Host.idle(500);
        List<StubServer.Received> sent = Host.SERVER.removeRequests().subList(before, Host.SERVER.removeRequests().size());
        Set<Integer> widths = sent.stream().map(r -> {
            try {
                return ImageIO.read(new ByteArrayInputStream(r.file("image_file").data())).getWidth();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).collect(Collectors.toSet());
        assertEquals(Set.of(300, 360), widths);
    }

    @Test
    public void photoScreenShowsThePhotoTurnedByItsExif() throws Exception {
        Application app = Host.device();
        File file = new File(app.getExternalFilesDir("DCIM"), "turned.jpg");
        Files.write(file.toPath(), photo(200, 300));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        PictureDto dto = new PictureDto();
        dto.img_path = file.getAbsolutePath();

        Activity screen = Host.start(new Intent(app, com.fenrorex.idphoto.camera_preview.activity.TestActivity.class)
                .putExtra("PICTURE_DTO_", dto));
        assertFalse(screen.isFinishing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_test)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }
}
