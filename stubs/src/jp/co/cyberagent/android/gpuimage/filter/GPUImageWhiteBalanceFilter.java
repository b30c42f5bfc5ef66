// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the real library needs OpenGL ES/EGL,
// which no host here has): a CPU version with only the members this app calls.
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * White balance, a simple approximation of this stand-in's own (not a colour-science model).
 * temperature is in kelvin with 5000 neutral; higher is warmer (as a camera's or editor's
 * temperature slider: the app's seek bar goes 4000 at the left to 6000 at the right). With
 * k = (temperature - 5000) / 10000 (so +-0.1 over the app's range):
 *   red *= 1 + k, green *= 1 + 0.4k, blue *= 1 - k   (warmer: more red/yellow, less blue).
 * tint (0 neutral, roughly -200..200) moves along green-magenta: green *= 1 - tint / 1000
 * (positive = more magenta, negative = more green).
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private volatile float temperature;
    private volatile float tint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        this.temperature = temperature;
        this.tint = tint;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    protected void adjust(float[] rgb) {
        float k = (temperature - 5000f) / 10000f;
        rgb[0] *= 1f + k;
        rgb[1] *= (1f + 0.4f * k) * (1f - tint / 1000f);
        rgb[2] *= 1f - k;
    }
}
