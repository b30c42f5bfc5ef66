// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the real library needs OpenGL ES/EGL,
// which no host here has): a CPU version with only the members this app calls.
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Mixes the pixel's luminance (weights 0.2125, 0.7154, 0.0721) with its colour:
 * c = lum + (c - lum) * saturation. 0 = grey, 1 = unchanged, above 1 = more vivid.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private volatile float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void adjust(float[] rgb) {
        float s = saturation;
        float lum = 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
        for (int i = 0; i < 3; i++) rgb[i] = lum + (rgb[i] - lum) * s;
    }
}
