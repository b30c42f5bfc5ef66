/*
 * Each test opens the filter screen the way the crop screen would, through EditSteps.filter, which
 * sets a 420×540 drawn portrait as the crop and waits until the next button is enabled. The filter
 * buttons choose which value the one seek bar edits, and moving the bar changes that value.
 * Tapping next captures the result into PC3FilterActivity.filteredBitmap and into
 * filteredBitmap.jpg in the app's files directory. The checks sample four points of the portrait
 * and compare the captured colours with colours worked out here from the crop's own pixels, so
 * noise from the crop's JPEG decoding is already part of what is expected.
 */
package com.fenrorex.idphoto.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.SeekBar;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.PC3FilterActivity;
import com.fenrorex.idphoto.camera_preview.activity.PC4RemoveBgActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

/** PC3: colour filters on the cropped picture, captured and handed to background removal. */
@RunWith(RobolectricTestRunner.class)
public class PC3FilterTest {
    /** Points of the portrait: wall, hair, face, clothes. */
    private static final float[][] POINTS = {{0.05f, 0.05f}, {0.5f, 0.17f}, {0.5f, 0.4f}, {0.5f, 0.9f}};

    /**
     * Runs before each test, so each one starts from a new process given by Host.
     */
    @Before
    public void setUp() {
        Host.newProcess();
    }

    @Test
    public void aBrighterPictureIsCapturedSavedAndHandedToBackgroundRemoval() {
        Activity main = Host.home();
        Bitmap crop = EditSteps.portrait(420, 540);
        PC3FilterActivity pc3 = EditSteps.filter(main, "3", crop);

        pc3.findViewById(R.id.btn_light).performClick();
        ((SeekBar) pc3.findViewById(R.id.seek_bar)).setProgress(500);   // the right end: brightness +0.1
        // EditSteps.tap waits out the app's double-tap lock before it taps, so the tap is not
        // dropped.
        EditSteps.tap(pc3, R.id.btn_next);
        // The PC4 intent is found among everything PC3 started, passing over any permission
        // requests.
        Intent next = EditSteps.started(pc3, PC4RemoveBgActivity.class);
        Host.screenshot(pc3, "pc3_filter_brighter");
        assertEquals("3", next.getStringExtra("type"));
        Bitmap filtered = PC3FilterActivity.filteredBitmap;
        Bitmap saved = BitmapFactory.decodeFile(new File(pc3.getFilesDir(), "filteredBitmap.jpg").getPath());
        assertEquals(crop.getWidth(), filtered.getWidth());
        assertEquals(crop.getHeight(), saved.getHeight());
        for (float[] p : POINTS) {
            // At 420×540 the points land at (21, 27) on the wall, (210, 91) on the hair, (210,
            // 216) on the face and (210, 486) on the clothes.
            int x = (int) (p[0] * crop.getWidth()), y = (int) (p[1] * crop.getHeight());
            // Each channel is expected to rise by 26, capped at 255; a wall pixel near (168, 201,
            // 186) would become about (194, 227, 212).
            int c = crop.getPixel(x, y), brighter = Color.rgb(Math.min(255, Color.red(c) + 26),
                    Math.min(255, Color.green(c) + 26), Math.min(255, Color.blue(c) + 26));
            // The capture must match within 2 per channel.
            assertTrue("at " + x + "," + y, EditSteps.distance(brighter, filtered.getPixel(x, y)) <= 2);
            // The saved file is allowed up to 6 because it goes through the file's encoding.
            assertTrue("saved at " + x + "," + y, EditSteps.distance(filtered.getPixel(x, y), saved.getPixel(x, y)) <= 6);
        }
    }

    @Test
    public void eachFilterKeepsItsOwnValueAndResetReturnsOnlyTheCurrentOne() {
        Activity main = Host.home();
        Bitmap crop = EditSteps.portrait(420, 540);
        PC3FilterActivity pc3 = EditSteps.filter(main, "3", crop);
        SeekBar seek = pc3.findViewById(R.id.seek_bar);

        pc3.findViewById(R.id.btn_saturation).performClick();
        // A filter not yet touched shows the middle of the bar, 250 of 500.
        assertEquals(250, seek.getProgress());
        seek.setProgress(0);                                           // saturation 0: grey
        pc3.findViewById(R.id.btn_constrast).performClick();
        assertEquals(250, seek.getProgress());
        seek.setProgress(0);                                           // contrast 0.5 ...
        pc3.findViewById(R.id.btn_reset).performClick();               // ... back to 1
        // Reset returns only the selected filter, contrast, to the middle.
        assertEquals(250, seek.getProgress());
        pc3.findViewById(R.id.btn_temperature).performClick();
        // Temperature, never moved, still starts at the middle.
        assertEquals(250, seek.getProgress());
        pc3.findViewById(R.id.btn_saturation).performClick();
        // Saturation kept its own 0, so reset left it alone, and selecting it again shows that
        // value.
        assertEquals(0, seek.getProgress());
        assertTrue(pc3.findViewById(R.id.btn_saturation).isSelected());

        EditSteps.tap(pc3, R.id.btn_next);
        // Waits for the capture itself, not for PC4 to start.
        assertTrue(Host.waitFor(() -> PC3FilterActivity.filteredBitmap != null, 10_000));
        Bitmap filtered = PC3FilterActivity.filteredBitmap;
        for (float[] p : POINTS) {
            int x = (int) (p[0] * crop.getWidth()), y = (int) (p[1] * crop.getHeight());
            int c = crop.getPixel(x, y);
            // Grey from luminance weights that sum to 1; a wall pixel near (168, 201, 186) gives
            // 35.7 + 143.8 + 13.4, about 193.
            int grey = Math.round(0.2125f * Color.red(c) + 0.7154f * Color.green(c) + 0.0721f * Color.blue(c));
            // Contrast, back at 1, and untouched temperature must leave that grey unchanged within
            // 2.
            assertTrue("at " + x + "," + y, EditSteps.distance(Color.rgb(grey, grey, grey), filtered.getPixel(x, y)) <= 2);
        }
    }
}
