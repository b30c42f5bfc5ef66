package com.fenrorex.idphoto.camera_preview.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;

import java.io.IOException;

// 카메라 미리보기 화면. CameraStartActivity가 연 카메라(mCamera)를 이 뷰가 생길 때 넘겨받고, 표면이 사라지면 해제한다.
public class CameraStartView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraStartView.class.getSimpleName();

    private final CameraStartActivity mActivity;
    private final Camera mCamera;
    private final Camera.Parameters mParameters;
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    /**
     * True from the moment the activity claims a shot until its JPEG is stored.
     */
    public boolean isSaving = false;
    /**
     * Written by the activity while it waits out a shot.
     */
    public long takeEndTime;

    public CameraStartView(CameraStartActivity activity) {
        super(activity);
        mActivity = activity;
        mCamera = CameraStartActivity.mCamera;
        mParameters = CameraStartActivity.mCameraParameter;
        Camera.getCameraInfo(activity.mCameraID, mCameraInfo);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The screen is portrait: the preview is turned by the sensor orientation, and the front
        // camera's is also mirrored back, so it reads like a mirror.
        int displayOrientation = mCameraInfo.orientation;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - displayOrientation) % 360;
        }
        mCamera.setDisplayOrientation(displayOrientation);

        // Same choice as the activity made for the layout, made on this camera's own sizes.
        Camera.Size previewSize = mActivity.getOptimalPreviewSize(mParameters.getSupportedPreviewSizes(), mActivity.displayPoint.y, mActivity.displayPoint.x);
        mParameters.setPreviewSize(previewSize.width, previewSize.height);
        // The largest picture of the preview's ratio, so the photo frames what the preview shows.
        Camera.Size pictureSize = null;
        for (Camera.Size size : mParameters.getSupportedPictureSizes()) {
            if (size.width * previewSize.height == size.height * previewSize.width
                    && (pictureSize == null || size.width > pictureSize.width)) {
                pictureSize = size;
            }
        }
        if (pictureSize != null) {
            mParameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        mCamera.setParameters(mParameters);

        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        mCamera.stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera.stopPreview();
        mCamera.release();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    /**
     * Stores the shot as an upright portrait JPEG at Commons.FILENAMES[index]. Index
     * PICTURE_CNT - 1 is the last shot of a sequence (the only one for the back camera), after
     * which the activity moves on.
     */
    public void takePicture(final int index) {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The JPEG comes in sensor orientation and unmirrored: it is turned upright, and
                // the front camera's is mirrored like its preview.
                Bitmap bitmap = Commons.byteArrayToBitmap(data);
                boolean isFront = mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                Bitmap portrait = BitmapUtils.rotateImage(bitmap, mCameraInfo.orientation, isFront);
                Commons.saveImageInternalStorage(mActivity, Commons.FILENAMES[index], Commons.bitmapToByteArrayJPG(portrait));
                Log.d(TAG, "saved " + Commons.FILENAMES[index]);

                mActivity.endTakePicture();
                isSaving = false;
                // The preview stops at a shot.
                camera.startPreview();

                if (index == CameraStartActivity.PICTURE_CNT - 1) {
                    mActivity.actNext(null);
                }
            }
        });
    }
}
