package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Host stand-in for the phone's camera, a device this host lacks (Robolectric's own camera takes
 * pictures of 0 bytes). It photographs the picture in the image file that the setting
 * idphoto.camera.picture names: the JPEG it delivers holds that picture as the sensor would see
 * it, turned by the camera's orientation (and mirrored for the front camera), so that the app,
 * turning it upright as on a phone, gets the picture back.
 */
@Implements(Camera.class)
public class FileCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, camera);
        if (jpeg != null) jpeg.onPictureTaken(sensorJpeg(), camera);
    }

    private static byte[] sensorJpeg() {
        String path = System.getProperty("idphoto.camera.picture");
        if (path == null) return new byte[0];
        try {
            byte[] file = Files.readAllBytes(Paths.get(path));
            Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(getLastOpenedCameraId(), info);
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
}
