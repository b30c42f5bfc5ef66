/*
 * Checks the picture gallery as reached from the camera screen, using pictures inserted into the
 * MediaStore the way a camera app would leave them. Tests add pictures with galleryPicture, open
 * the gallery, wait for the album list to be read, open an album, then pick from the image grid or
 * act on it. One test follows a chosen picture's path back to the camera screen and on into PC1;
 * another checks that an empty gallery or a picture below the minimum width is refused with a
 * dialog. A third checks the date headers, the sort toggle and pinch zoom on the grid. The helpers
 * reach the album and image lists through the view pager's two fragments.
 */
package com.fenrorex.idphoto.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera.Flow;
import com.fenrorex.idphoto.camera_preview.activity.PC1DistortionActivity;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.picture_select.activity.PictureGalleryOneActivity;
import com.fenrorex.idphoto.picture_select.adapter.PictureSelectViewpagerAdapter;
import com.fenrorex.idphoto.picture_select.holder.PictureAlbumHolder;
import com.fenrorex.idphoto.picture_select.holder.PictureImageItemHolder;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.view.SwipeViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * One day in seconds (86400), matching the second-based timestamps passed to galleryPicture.
     */
    private static final long DAY = 24 * 60 * 60;

    @Before
    public void freshProcess() {
        Host.newProcess();
    }

    @Test
    public void galleryPictureReachesPc1() throws Exception {
        // Two pictures in two albums, so the gallery must list an all-pictures album plus one
        // album each.
        File picture = galleryPicture("Camera", "IMG_0001.jpg", 600, 800, 0, 1_700_000_000L);
        galleryPicture("Screenshots", "shot.jpg", 320, 640, 0, 1_600_000_000L);
        Activity camera = Flow.camera(Flow.PASSPORT);
        Flow.close();
        Flow.close();

        // Passports first warn with the price map's message; OK needs the box ticked.
        camera.findViewById(R.id.btn_gallery).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        // For a passport the warning text is the msg field of price-map type "3", and OK stays
        // disabled until the check box is ticked.
        assertEquals(priceMapMessage(camera, "3"), ((TextView) alert.findViewById(R.id.tv_msg)).getText().toString());
        assertFalse(alert.findViewById(R.id.btn_ok).isEnabled());
        alert.findViewById(R.id.btn_check).performClick();
        alert.findViewById(R.id.btn_ok).performClick();
        PictureGalleryOneActivity gallery = (PictureGalleryOneActivity) Flow.next(camera, PictureGalleryOneActivity.class);

        RecyclerView albums = albums(gallery);
        // The aggregate album comes first and counts both pictures, hence its label ends in (2);
        // the named albums follow, each with one picture.
        assertEquals("\uc804\uccb4 \uc0ac\uc9c4 (2)", album(albums, 0).text_desc.getText().toString());
        assertEquals("Camera (1)", album(albums, 1).text_desc.getText().toString());
        assertEquals("Screenshots (1)", album(albums, 2).text_desc.getText().toString());
        album(albums, 1).layout_root_item.performClick();
        Host.idle(500);
        RecyclerView images = images(gallery);
        // The Camera album holds one picture, so the grid has a date header at position 0 and the
        // picture at position 1.
        assertEquals(2, images.getAdapter().getItemCount()); // a date and the picture
        ((PictureImageItemHolder) images.findViewHolderForAdapterPosition(1)).layout_parent.performClick();
        gallery.findViewById(R.id.btn_save_text).performClick();
        assertTrue(Host.waitFor(gallery::isFinishing, 10_000));
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        // The gallery returns the choice as a serializable PictureDto under finalSelectedImage,
        // whose path must be the inserted file's.
        assertEquals(picture.getPath(), ((PictureDto) result.getSerializableExtra("finalSelectedImage")).img_path);

        // Feeding the gallery's result back to the camera screen is what makes it start PC1 with
        // the chosen picture.
        shadowOf(camera).receiveResult(new Intent(camera, PictureGalleryOneActivity.class), Activity.RESULT_OK, result);
        PC1DistortionActivity pc1 = (PC1DistortionActivity) Flow.next(camera, PC1DistortionActivity.class);
        assertEquals(picture.getPath(), pc1.mPictureDto.img_path);
        assertTrue(Host.waitFor(() -> pc1.imgBitmap != null, 20_000));
        // The inserted picture is 600 by 800, so the loaded bitmap must keep a 0.75
        // width-to-height ratio.
        assertEquals(0.75, (double) pc1.imgBitmap.getWidth() / pc1.imgBitmap.getHeight(), 0.01);
        assertTrue(Flow.isOurs(pc1.imgBitmap));
    }

    @Test
    public void emptyGalleryAndPicturesBelowTheMinimumSizeAreRefused() throws Exception {
        Activity camera = Flow.camera(Flow.PET);
        Flow.close();
        camera.findViewById(R.id.btn_gallery).performClick();
        // With no pictures at all, the gallery button shows the no-picture message and opens no
        // gallery.
        assertEquals(camera.getString(R.string.camera_start_non_picture), message());

        // 500 x 280 as stored, turned a quarter by its EXIF: 280 wide, below the 300 minimum.
        galleryPicture("Camera", "small.jpg", 500, 280, 90, 1_700_000_000L);
        // A new camera screen is started after the picture is added so the gallery reads the
        // MediaStore again.
        Activity again = Host.start(new Intent(camera, camera.getClass()));
        Host.idle(500);
        Flow.close();
        again.findViewById(R.id.btn_gallery).performClick(); // pets go without the warning
        PictureGalleryOneActivity gallery = (PictureGalleryOneActivity) Flow.next(again, PictureGalleryOneActivity.class);
        album(albums(gallery), 0).layout_root_item.performClick();
        Host.idle(500);
        ((PictureImageItemHolder) images(gallery).findViewHolderForAdapterPosition(1)).layout_parent.performClick();
        gallery.findViewById(R.id.btn_save_text).performClick();
        Host.idle(300);
        // The refusal names the 300px width minimum; the gallery stays open and sets no result, so
        // nothing goes on to PC1.
        assertTrue(message().startsWith("\uac00\ub85c 300px"));
        assertFalse(gallery.isFinishing());
        assertNull(shadowOf(gallery).getResultIntent());
    }

    @Test
    public void gridShowsDatesTheSortToggleDropsThemAndPinchesChangeColumns() throws Exception {
        // a and b are a minute apart and share one date; c is three days earlier and gets its own
        // header.
        Host.device();
        galleryPicture("Camera", "a.jpg", 600, 800, 0, 1_700_000_000L);
        galleryPicture("Camera", "b.jpg", 600, 800, 0, 1_700_000_000L + 60);
        galleryPicture("Camera", "c.jpg", 600, 800, 0, 1_700_000_000L - 3 * DAY);
        PictureGalleryOneActivity gallery = (PictureGalleryOneActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), PictureGalleryOneActivity.class));
        album(albums(gallery), 0).layout_root_item.performClick();
        Host.idle(500);
        RecyclerView images = images(gallery);
        // The headers have view type 0, at position 0 for a and b and at position 3 for c, with
        // the three pictures filling 1, 2 and 4.
        assertEquals(5, images.getAdapter().getItemCount()); // two dates, three pictures
        assertEquals(0, images.getAdapter().getItemViewType(0));
        assertEquals(0, images.getAdapter().getItemViewType(3));

        gallery.findViewById(R.id.btn_ca_top_sort).performClick();
        Host.idle(300);
        // After the sort toggle only the three pictures remain, with no date headers.
        assertEquals(3, images.getAdapter().getItemCount());

        GridLayoutManager grid = (GridLayoutManager) images.getLayoutManager();
        assertEquals(4, grid.getSpanCount());
        // Spreading the fingers from 180 to 300 apart zooms in from 4 columns to 3, and pinching
        // from 300 back to 180 returns to 4.
        Flow.pinch(images, images.getWidth() / 2f, images.getHeight() / 2f, 180, 300);
        Host.idle(800);
        assertEquals(3, grid.getSpanCount());
        Host.idle(800);
        Flow.pinch(images, images.getWidth() / 2f, images.getHeight() / 2f, 300, 180);
        Host.idle(800);
        assertEquals(4, grid.getSpanCount());
    }

    private static String priceMapMessage(Activity activity, String type) {
        for (ResponsePriceMap.IdPhoto idPhoto : PrefUtil.getPriceMap(activity).data.idphoto) {
            if (idPhoto.type.equals(type)) return idPhoto.msg;
        }
        // Fails the test when the price map has no entry for the type, instead of comparing
        // against null.
        throw new AssertionError("no type " + type);
    }

    private static String message() {
        // Fails unless the latest dialog is still showing, then reads its body text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_body)).getText().toString();
    }

    private static PictureSelectViewpagerAdapter pages(PictureGalleryOneActivity gallery) {
        return (PictureSelectViewpagerAdapter) ((SwipeViewPager) gallery.findViewById(R.id.view_pager)).getAdapter();
    }

    /** The album list once the gallery has read the MediaStore. */
    private static RecyclerView albums(PictureGalleryOneActivity gallery) {
        // The gallery reads the MediaStore off the main thread, so the wait ends only when the
        // album adapter is non-empty; the extra idle lets rows lay out so view holders exist.
        RecyclerView albums = pages(gallery).albumFragment.getView().findViewById(R.id.recycler_view);
        assertTrue(Host.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() > 0, 10_000));
        Host.idle(300);
        return albums;
    }

    private static PictureAlbumHolder album(RecyclerView albums, int position) {
        // Returns null if the row is not laid out, so callers need albums() to have waited first.
        return (PictureAlbumHolder) albums.findViewHolderForAdapterPosition(position);
    }

    private static RecyclerView images(PictureGalleryOneActivity gallery) {
        return pages(gallery).imageFragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * A picture as a phone's camera app leaves it in the gallery: its MediaStore row (the media
     * provider picks the file's path under DCIM/album), the JPEG written through that row, its
     * EXIF orientation, and the album name and dates the media scanner records.
     */
    static File galleryPicture(String album, String name, int width, int height, int orientation, long seconds) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        // The relative path places the file under DCIM/<album>/, and the provider picks the real
        // path returned in DATA.
        row.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + album + "/");
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.WIDTH, width);
        row.put(MediaStore.Images.Media.HEIGHT, height);
        row.put(MediaStore.Images.Media.ORIENTATION, orientation);
        // DATE_TAKEN is in milliseconds while DATE_MODIFIED and DATE_ADDED are in seconds, so only
        // this one is multiplied by 1000.
        row.put(MediaStore.Images.Media.DATE_TAKEN, seconds * 1000);
        row.put(MediaStore.Images.Media.DATE_MODIFIED, seconds);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // The JPEG is written through the row's URI, so the file exists at the provider's path
            // before DATA is read.
            Flow.picture(width, height).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // Any nonzero orientation is written as the 90-degree EXIF tag; the stored width and
        // height stay as given, so a reader must rotate to get the displayed size.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        // Album name, added date and file size are set after the write, since the size is only
        // known once the JPEG is on disk.
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        scanned.put(MediaStore.Images.Media.DATE_ADDED, seconds);
        scanned.put(MediaStore.Images.Media.SIZE, file.length());
        resolver.update(uri, scanned, null, null);
        return file;
    }
}
