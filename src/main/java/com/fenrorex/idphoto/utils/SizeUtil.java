/*
 * Converts dp to pixels, reads the screen size from the context's display metrics and forwards
 * text sizing to AutoSizeUtil.
 */
package com.fenrorex.idphoto.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.fenrorex.idphoto.utils.autosize.AutoSizeUtil;

public class SizeUtil {

    public static float getPixel_of_dp(Context context, int dp) {
        // Scales by the display density and does not round: at density 2.0, 16 dp gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static void setStandardSizeW(Activity activity, TextView textview, int par_text_size) {
        AutoSizeUtil.setStandardSizeW(activity, textview, par_text_size);
    }
}
