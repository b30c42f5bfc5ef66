// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the real library needs OpenGL ES/EGL,
// which no host here has): a CPU version with only the members this app calls.
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * White balance with the library's own shader math. The colour goes to YIQ and back, the tint
 * (tint / 100 in the shader) moving Q, clamped to +-0.5226; the result is mixed with its overlay
 * blend against the warm colour (0.93, 0.54, 0.0) by the shader's temperature: 0.0004 * (T - 5000)
 * below 5000 K, 0.00006 * (T - 5000) from 5000 K (negative: cooler, positive: warmer, 0 at 5000).
 * The shader's mat3 constants are column-major, so each result row below is a column of them.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private static final float[] WARM = {0.93f, 0.54f, 0.0f};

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
        float r = rgb[0], g = rgb[1], b = rgb[2];
        float y = 0.299f * r + 0.596f * g + 0.212f * b;
        float i = 0.587f * r - 0.274f * g - 0.523f * b;
        float q = 0.114f * r - 0.322f * g + 0.311f * b;
        q = Math.max(-0.5226f, Math.min(0.5226f, q + tint / 100f * 0.5226f * 0.1f));
        rgb[0] = y + i + q;
        rgb[1] = 0.956f * y - 0.272f * i - 1.105f * q;
        rgb[2] = 0.621f * y - 0.647f * i + 1.702f * q;

        float t = temperature < 5000f ? 0.0004f * (temperature - 5000f) : 0.00006f * (temperature - 5000f);
        for (int c = 0; c < 3; c++) {
            float v = rgb[c];
            float warmed = v < 0.5f ? 2f * v * WARM[c] : 1f - 2f * (1f - v) * (1f - WARM[c]);
            rgb[c] = v + (warmed - v) * t;
        }
    }
}
