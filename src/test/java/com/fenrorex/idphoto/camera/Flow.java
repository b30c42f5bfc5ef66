package com.fenrorex.idphoto.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import host.Host;

/** The user's steps through the photo flow, shared by the camera and gallery tests. */
public final class Flow {
    public static final String PASSPORT = "\uc5ec\uad8c";
    public static final String PET = "\ubc18\ub824\ub3d9\ubb3c";
    public static final String CERTIFICATE = "\uc99d\uba85\uc0ac\uc9c4";

    private Flow() {
    }

    /**
     * From the app's start: taps the home screen's photo type with this title, opens the camera
     * screen it starts and allows its permissions.
     */
    public static Activity camera(String title) {
        Activity camera = open(title);
        Host.allowPermissions(camera);
        shadowOf(camera).getNextStartedActivity(); // its permission request
        Host.idle(500);
        return camera;
    }

    /** From the app's start: taps the home screen's photo type with this title and opens the camera screen. */
    public static Activity open(String title) {
        Host.newProcess();
        Activity main = Host.home();
        RecyclerView types = main.findViewById(R.id.rv_main_type);
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            types.scrollToPosition(i);
            Host.idle(100);
            View item = types.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(R.id.tv_main_type_title)).getText().toString().equals(title)) {
                item.performClick();
                return Host.follow(main);
            }
        }
        throw new AssertionError("no type " + title);
    }

    /** Closes the dialog on top with its close button and returns it. */
    public static Dialog close() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_close).performClick();
        Host.idle(300);
        return dialog;
    }

    /** Whether the activity's last start is of this class. */
    public static boolean started(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** Waits for the activity to start one of this class, then opens it. */
    public static Activity next(Activity from, Class<? extends Activity> type) {
        if (!Host.waitFor(() -> started(from, type), 30_000)) throw new AssertionError("no " + type.getSimpleName());
        return Host.follow(from);
    }

    /** A picture of our own: red grows from left to right, green from top to bottom, blue is 128. */
    public static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = Color.rgb(255 * x / width, 255 * y / height, 128);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static File jpeg(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Whether a pixel shows our picture's colours: red grows to the right, green downwards. */
    public static boolean isOurs(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int left = bitmap.getPixel(w / 8, h / 2), right = bitmap.getPixel(w * 7 / 8, h / 2);
        int top = bitmap.getPixel(w / 2, h / 8), bottom = bitmap.getPixel(w / 2, h * 7 / 8);
        return Color.red(left) + 40 < Color.red(right) && Color.green(top) + 40 < Color.green(bottom)
                && Math.abs(Color.blue(bitmap.getPixel(w / 2, h / 2)) - 128) < 20;
    }

    /** One finger moving over the view from (x0, y0) to (x1, y1) in ten steps. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, down, MotionEvent.ACTION_DOWN, new float[][]{{x0, y0}});
        for (int i = 1; i <= 10; i++) {
            touch(view, down, down + i * 20, MotionEvent.ACTION_MOVE, new float[][]{{x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10}});
        }
        touch(view, down, down + 240, MotionEvent.ACTION_UP, new float[][]{{x1, y1}});
    }

    /** Two fingers around (cx, cy) moving apart from span0 to span1 pixels in ten steps. */
    public static void pinch(View view, float cx, float cy, float span0, float span1) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, down, MotionEvent.ACTION_DOWN, new float[][]{{cx - span0 / 2, cy}});
        touch(view, down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][]{{cx - span0 / 2, cy}, {cx + span0 / 2, cy}});
        float span = span0;
        for (int i = 1; i <= 10; i++) {
            span = span0 + (span1 - span0) * i / 10;
            touch(view, down, down + 10 + i * 20, MotionEvent.ACTION_MOVE, new float[][]{{cx - span / 2, cy}, {cx + span / 2, cy}});
        }
        touch(view, down, down + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][]{{cx - span / 2, cy}, {cx + span / 2, cy}});
        touch(view, down, down + 260, MotionEvent.ACTION_UP, new float[][]{{cx - span / 2, cy}});
    }

    private static void touch(View view, long down, long time, int action, float[][] points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(down, time, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
