// Stand-in for the VuDroid PDF renderer (native code, not on Maven Central): only the members this app calls.
// A page has the size of its /MediaBox and renders as a plain white bitmap: no renderer is rebuilt here.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

/** One page of a document opened by DecodeServiceBase: its size in points (1/72 inch). */
public class PdfPage {
    private final int width;
    private final int height;

    public PdfPage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The part {@code pageSliceBounds} of the page (fractions of the page: 0,0,1,1 is the whole
     * page) as a new white ARGB_8888 bitmap of {@code w} x {@code h}; the page's content is not drawn.
     */
    public Bitmap renderBitmap(int w, int h, RectF pageSliceBounds) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
