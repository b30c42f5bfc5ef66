package com.fenrorex.idphoto.edit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.camera_preview.activity.PC2CropActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC4RemoveBgActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC5ProductSelectActivity;
import com.fenrorex.idphoto.camera_preview.adapter.PC4Adapter;
import com.fenrorex.idphoto.data.AppData;
import com.fenrorex.idphoto.utils.AndroidUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.PrefUtil;

import org.robolectric.shadows.ShadowDialog;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

import host.Host;

/** The steps before each edit screen, as the app takes them, and the user's taps on them. */
final class EditSteps {
    private EditSteps() {
    }

    /** The wall behind the portrait: pale green, far from the skin, the clothes and every backdrop. */
    static final int WALL = Color.rgb(168, 201, 186);

    /** Someone in front of a plain pale green wall, photographed as a JPEG, as the phone gives it. */
    static Bitmap portrait(int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new java.awt.Color(WALL));
        g.fillRect(0, 0, w, h);
        g.setColor(new java.awt.Color(60, 60, 70));
        g.fill(new Ellipse2D.Double(w * 0.12, h * 0.68, w * 0.76, h * 0.7));
        g.setColor(new java.awt.Color(234, 192, 160));
        g.fill(new Rectangle2D.Double(w * 0.42, h * 0.5, w * 0.16, h * 0.25));
        g.fill(new Ellipse2D.Double(w * 0.3, h * 0.15, w * 0.4, h * 0.5));
        g.setColor(new java.awt.Color(50, 35, 25));
        g.fill(new Ellipse2D.Double(w * 0.29, h * 0.12, w * 0.42, h * 0.16));
        g.dispose();
        return jpeg(im);
    }

    /** A plain wall with a little sensor noise and nobody in front of it. */
    static Bitmap emptyWall(int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(7);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int n = noise.nextInt(7) - 3;
                im.setRGB(x, y, (226 + n) << 16 | (218 + n) << 8 | (204 + n));
            }
        return jpeg(im);
    }

    private static Bitmap jpeg(BufferedImage im) {
        try {
            BufferedImage rgb = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(im, 0, 0, null);
            g.dispose();
            File file = File.createTempFile("picture", ".jpg");
            file.deleteOnExit();
            ImageIO.write(rgb, "jpg", file);
            return BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The photo type chosen on the home screen and the front camera, as the camera screen stores them. */
    static void choose(Activity main, String type) {
        PrefUtil.setPrefData(main, "type", type);
        PrefUtil.setPrefData(main, AppData.DATA_IS_GALLERY, IDPhotoUtils.DATA_CAMERA_FRONT);
    }

    /** PC3 as PC2CropActivity opens it: the crop in croppedBitmap and the type as an extra. */
    static PC3FilterActivity filter(Activity main, String type, Bitmap crop) {
        choose(main, type);
        PC2CropActivity.croppedBitmap = crop;
        PC3FilterActivity pc3 = (PC3FilterActivity) Host.start(new Intent(main, PC3FilterActivity.class).putExtra("type", type));
        assertTrue(Host.waitFor(() -> pc3.findViewById(com.fenrorex.idphoto.R.id.btn_next).isEnabled(), 5_000));
        return pc3;
    }

    /** PC4 as PC3FilterActivity opens it: the filtered picture in filteredBitmap and its file, the type as an extra. */
    static PC4RemoveBgActivity removeBg(Activity main, String type, Bitmap filtered) {
        choose(main, type);
        PC3FilterActivity.filteredBitmap = filtered;
        Commons.save(main, filtered, "filteredBitmap.jpg");
        return (PC4RemoveBgActivity) Host.start(new Intent(main, PC4RemoveBgActivity.class).putExtra("type", type));
    }

    /** PC5 as PC4RemoveBgActivity opens it: the composed picture and its background in the static fields. */
    static PC5ProductSelectActivity productSelect(Activity main, String type, Bitmap composed, String backgroundIndex) {
        choose(main, type);
        PC3FilterActivity.filteredBitmap = composed;
        PC4RemoveBgActivity.resultBitmap = composed;
        PC4RemoveBgActivity.isBackgroundIndex = backgroundIndex;
        PC4Adapter.bgBitmap = Bitmap.createBitmap(new int[]{Color.rgb(66, 133, 214)}, 1, 1, Bitmap.Config.ARGB_8888);
        return readyProductSelect((PC5ProductSelectActivity) Host.start(PC5ProductSelectActivity.getIntent(main, type, 3)));
    }

    /** Waits until PC5 shows its three rows and has drawn the print sheet. */
    static PC5ProductSelectActivity readyProductSelect(PC5ProductSelectActivity pc5) {
        assertTrue(Host.waitFor(() -> pc5.recycler_view_info.getAdapter() != null && pc5.mFrameImg_ImgBitmap != null, 20_000));
        Host.idle(300);
        return pc5;
    }

    /**
     * Waits until the app has started the given activity and returns its intent; other intents
     * started meanwhile (permission requests of earlier screens) are passed over.
     */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " was not started", Host.waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        }, 20_000));
        return found[0];
    }

    /** Opens the activity of the given type that the app started. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return type.cast(Host.start(started(from, type)));
    }

    /** Scrolls the list to the row and taps the view with the given id in it (the row itself for 0). */
    static void tapRow(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        Host.idle(300);
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        Host.idle(100);
    }

    /** Taps a button after the app's one-second double-tap lock has passed. */
    static void tap(Activity activity, int id) {
        Host.waitFor(() -> !AndroidUtils.isBtnBlocked, 3_000);
        activity.findViewById(id).performClick();
        Host.idle(100);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Largest difference of red, green and blue between two colours. */
    static int distance(int a, int b) {
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }
}
