// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the real library needs OpenGL ES/EGL,
// which no host here has): a CPU version with only the members this app calls.
package jp.co.cyberagent.android.gpuimage.filter;

/** Adds brightness (-1..1, 0 = unchanged) to red, green and blue. */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private volatile float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void adjust(float[] rgb) {
        float b = brightness;
        rgb[0] += b;
        rgb[1] += b;
        rgb[2] += b;
    }
}
