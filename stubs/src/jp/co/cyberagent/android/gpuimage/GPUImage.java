// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage; the real library needs OpenGL ES/EGL,
// which no host here has): a CPU version with only the members this app calls.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** Holds what a GPUImageView shows: the image, the filter and how the image fits the view. */
public class GPUImage {

    public enum ScaleType { CENTER_INSIDE }

    volatile Bitmap image;
    volatile GPUImageFilter filter = new GPUImageFilter();
    volatile ScaleType scaleType = ScaleType.CENTER_INSIDE;

    GPUImage() {
    }
}
