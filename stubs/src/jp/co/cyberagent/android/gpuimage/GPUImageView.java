// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the real library needs OpenGL ES/EGL,
// which no host here has): a CPU version with only the members this app calls.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Shows its image with its filter applied, fitted inside the view (CENTER_INSIDE) and centred.
 * The filtered picture is computed on the CPU in onDraw, at the drawn size, after setImage,
 * setFilter or requestRender (filters do not report changes, so the app calls requestRender).
 */
public class GPUImageView extends View {
    private final GPUImage gpuImage = new GPUImage();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();
    private Bitmap preview;
    private boolean dirty = true;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.scaleType = scaleType;
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.image = bitmap;
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.filter = filter == null ? new GPUImageFilter() : filter;
        requestRender();
    }

    /** Redraws with the filter's current values. */
    public void requestRender() {
        dirty = true;
        postInvalidate();
    }

    /**
     * The image scaled to width x height with the current filter applied (may be called off the
     * main thread); null when no image was set.
     */
    public Bitmap capture(int width, int height) throws InterruptedException {
        Bitmap image = gpuImage.image;
        GPUImageFilter filter = gpuImage.filter;
        if (image == null) return null;
        Bitmap sized = (image.getWidth() == width && image.getHeight() == height)
                ? image : Bitmap.createScaledBitmap(image, width, height, true);
        return filter.applyTo(sized);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap image = gpuImage.image;
        if (image == null || getWidth() == 0 || getHeight() == 0) return;

        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        float w = image.getWidth() * scale, h = image.getHeight() * scale;
        dst.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);

        // Filtered at the drawn size (never above the image's own), so a big image stays cheap.
        int pw = Math.max(1, Math.min(image.getWidth(), Math.round(w)));
        int ph = Math.max(1, Math.min(image.getHeight(), Math.round(h)));
        if (dirty || preview == null || preview.getWidth() != pw || preview.getHeight() != ph) {
            Bitmap sized = (pw == image.getWidth() && ph == image.getHeight())
                    ? image : Bitmap.createScaledBitmap(image, pw, ph, true);
            preview = gpuImage.filter.applyTo(sized);
            dirty = false;
        }
        canvas.drawBitmap(preview, null, dst, paint);
    }
}
