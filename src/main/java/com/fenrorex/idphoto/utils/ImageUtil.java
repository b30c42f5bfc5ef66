/*
 * Swaps a packed color's low and third bytes and drops the top byte: 0x112233 gives 0x332211.
 */
package com.fenrorex.idphoto.utils;

public class ImageUtil {
    public static int convertColorReverse(int color) {
        int rint    = (color >> 0 ) & 0xff;
        int gint    = (color >> 8) & 0xff;
        int bint    = (color >> 16) & 0xff;
        return ((rint << 16) | (gint << 8) | (bint));
    }
}
