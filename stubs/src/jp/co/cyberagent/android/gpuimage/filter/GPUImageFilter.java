// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the real library needs OpenGL ES/EGL,
// which no host here has): a CPU version with only the members this app calls.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * The pass-through filter and the base of the others. Each filter changes one pixel's colour,
 * given as red, green, blue in 0..1, in {@link #adjust(float[])}; alpha is kept.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Changes rgb[0..2] (0..1 each) in place; the result may leave 0..1 and is clamped after. */
    protected void adjust(float[] rgb) {
    }

    /**
     * Stand-in helper (the real library does this on the GPU): returns a new ARGB_8888 bitmap of
     * the same size holding {@code source} with this filter applied.
     */
    public Bitmap applyTo(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        float[] rgb = new float[3];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            rgb[0] = ((c >> 16) & 0xff) / 255f;
            rgb[1] = ((c >> 8) & 0xff) / 255f;
            rgb[2] = (c & 0xff) / 255f;
            adjust(rgb);
            px[i] = (c & 0xff000000) | (toByte(rgb[0]) << 16) | (toByte(rgb[1]) << 8) | toByte(rgb[2]);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    static void clamp(float[] rgb) {
        for (int i = 0; i < 3; i++) rgb[i] = Math.max(0f, Math.min(1f, rgb[i]));
    }

    private static int toByte(float v) {
        return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }
}
