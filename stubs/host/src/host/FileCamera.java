package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Host stand-in for the phone's camera, a device this host lacks (Robolectric's own camera takes
 * pictures of 0 bytes). It photographs the picture in the image file that the setting
 * idphoto.camera.picture names: the JPEG it delivers holds that picture as the sensor would see
 * it, turned by the camera's orientation (and mirrored for the front camera), so that the app,
 * turning it upright as on a phone, gets the picture back. As on a phone, the picture arrives on
 * the looper of the thread that opened the camera (the main one if that thread has none), and the
 * display orientation leaves the sensor's orientation as it is.
 */
@Implements(Camera.class)
public class FileCamera extends ShadowCamera {
    @RealObject
    private Camera camera;
    private int cameraId;
    private Looper looper;
    private int displayOrientation;

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        FileCamera shadow = Shadow.extract(camera);
        shadow.cameraId = cameraId;
        shadow.looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        return camera;
    }

    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        new Handler(looper).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(sensorJpeg(cameraId), camera);
        });
    }

    private static byte[] sensorJpeg(int cameraId) {
        String path = System.getProperty("idphoto.camera.picture");
        if (path == null) return new byte[0];
        try {
            byte[] file = Files.readAllBytes(Paths.get(path));
            Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Matrix toSensor = new Matrix();
            toSensor.setRotate(-info.orientation);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) toSensor.postScale(1, -1);
            Bitmap sensor = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), toSensor, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            sensor.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's display for a camera preview: a SurfaceView gets its surface (surfaceCreated)
     * once it is in a shown window, and loses it (surfaceDestroyed) when it leaves the window.
     */
    @Implements(SurfaceView.class)
    public static class PreviewSurface extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private boolean created;

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (!created) return;
                    created = false;
                    for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                        callback.surfaceDestroyed(getFakeSurfaceHolder());
                    }
                }
            });
            new Handler(Looper.getMainLooper()).post(() -> {
                if (created || !view.isAttachedToWindow()) return;
                created = true;
                for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(getFakeSurfaceHolder());
                }
            });
        }
    }
}
