// Stand-in for the VuDroid PDF renderer (native code, not on Maven Central): only the members this app calls.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;

/**
 * One page of a document opened by DecodeServiceBase, drawn by android.graphics.pdf.PdfRenderer.
 * PdfRenderer allows one open page at a time and the app never closes pages, so the page is
 * opened only while it is measured or rendered.
 */
public class PdfPage {
    private final PdfRenderer renderer;
    private final int index;
    private final int width;
    private final int height;

    /** Measures page {@code index} of {@code renderer} (size in points, 1/72 inch). */
    public PdfPage(PdfRenderer renderer, int index) {
        this.renderer = renderer;
        this.index = index;
        synchronized (renderer) {
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                width = page.getWidth();
                height = page.getHeight();
            } finally {
                page.close();
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Renders the part {@code pageSliceBounds} of the page (fractions of the page: 0,0,1,1 is the
     * whole page) into a new white ARGB_8888 bitmap of {@code w} x {@code h}.
     */
    public Bitmap renderBitmap(int w, int h, RectF pageSliceBounds) {
        RectF slice = pageSliceBounds == null ? new RectF(0, 0, 1, 1) : pageSliceBounds;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE); // PdfRenderer leaves the background transparent

        float sx = w / (slice.width() * width);
        float sy = h / (slice.height() * height);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-slice.left * width, -slice.top * height);
        matrix.postScale(sx, sy);

        synchronized (renderer) {
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } finally {
                page.close();
            }
        }
        return bitmap;
    }
}
