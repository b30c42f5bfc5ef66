// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the real library needs OpenGL ES/EGL,
// which no host here has): a CPU version with only the members this app calls.
package jp.co.cyberagent.android.gpuimage.filter;

/** Each channel becomes (c - 0.5) * contrast + 0.5 (contrast 1 = unchanged). */
public class GPUImageContrastFilter extends GPUImageFilter {
    private volatile float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void adjust(float[] rgb) {
        float k = contrast;
        for (int i = 0; i < 3; i++) rgb[i] = (rgb[i] - 0.5f) * k + 0.5f;
    }
}
