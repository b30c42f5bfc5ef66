// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the real library needs OpenGL ES/EGL,
// which no host here has): a CPU version with only the members this app calls.
package jp.co.cyberagent.android.gpuimage.filter;

import java.util.ArrayList;
import java.util.List;

/** Applies its filters in list order, each pass stored as 8-bit colour (clamped to 0..1) as the GPU's frame buffers keep it. */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    protected void adjust(float[] rgb) {
        for (GPUImageFilter f : filters) {
            f.adjust(rgb);
            clamp(rgb);
            for (int i = 0; i < 3; i++) rgb[i] = Math.round(rgb[i] * 255f) / 255f;
        }
    }
}
