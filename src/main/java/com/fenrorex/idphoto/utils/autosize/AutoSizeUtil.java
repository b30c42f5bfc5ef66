/*
 * Scales text sizes by screen width in dp, so a size chosen for a 411 dp wide screen keeps the
 * same share of the width on other screens. Both methods read the pixel size from getScreenSize,
 * convert it to dp and apply the same ratio; one sets the result on a TextView, the other returns
 * it.
 */
package com.fenrorex.idphoto.utils.autosize;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.widget.TextView;

public class AutoSizeUtil {

    public static Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    public static void setStandardSizeW(Activity activity, TextView textview, float par_text_size) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Point dm = getScreenSize(activity);

        float density = activity.getResources().getDisplayMetrics().density;
        int newWidth = (int) (dm.x / density);

        // Equal to widthDp * size / 411; e.g. a 360 dp screen turns 14 into about 12.26, and a 411
        // dp screen leaves it unchanged.
        float rateWidth = newWidth / (411.0f / par_text_size);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rateWidth);
    }

    public static float getStandardSizeW(Activity activity, float par_text_size) {
        if (activity == null || activity.isFinishing()) {
            // With no usable activity the size is returned unscaled.
            return par_text_size;
        }

        int newWidth;
        Point dm = getScreenSize(activity);

        float density = activity.getResources().getDisplayMetrics().density;
        newWidth = (int) (dm.x / density);

        return (newWidth / (411.0f / par_text_size));
    }
}
