/*
 * A custom view that shows an image with a radial "bubble" distortion whose strength follows the
 * activity's seek bar. The constructor sets the seek bar range and builds an undistorted copy;
 * getDistortionBitmap remaps each pixel by its distance from the image centre, and onDraw picks
 * between the activity's original bitmap, the distorted one, or the distorted one at double scale
 * while touching.
 */
package com.fenrorex.idphoto.camera_preview.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.fenrorex.idphoto.camera_preview.activity.PC1DistortionActivity;

public class PC1DistortionView extends View{

	/**
	 * Seek bar range 0..15; together with seekBarMaxDiv this sets the largest distortion factor a.
	 */
	public int seekBarMaxValue = 15;

	public int seekBarMaxDiv = 20;

	/**
	 * Photo type "3" uses weight 4 instead of 2, doubling the strongest effect: a max of 60/300 =
	 * 0.2 instead of 30/300 = 0.1.
	 */
	private static final int PASSPORT_WEIGHT = 4;
	private int plusMultiWeight = 2;

	int width, height;

	private PC1DistortionActivity activity;

	private String TAG = PC1DistortionView.class.getSimpleName();

	public Bitmap distortionBitmap;

	private double B_OPTIMIZE = 0.0;


	public PC1DistortionView(PC1DistortionActivity activity, Bitmap changeBitmap, String idphotoType) {
		super(activity);

		this.activity = activity;

		width = changeBitmap.getWidth();
		height = changeBitmap.getHeight();

		if("3".equals(idphotoType)){
			plusMultiWeight = PASSPORT_WEIGHT;
		}

		activity.seek_bar.setMax(seekBarMaxValue);
		// Built at strength 0, so the first distortionBitmap matches the source image.
		distortionBitmap = getDistortionBitmap(0, changeBitmap);

	}


	protected void onDraw(Canvas canvas) {

		// At progress 0 the activity's own bitmap is drawn instead of distortionBitmap; while the
		// user is touching, the canvas is scaled 2x before drawing.
		if (activity.seek_bar.getProgress() == 0) {
			canvas.drawBitmap(activity.imgBitmap, 0, 0, null);
		} else if (activity.isTouching) {
			canvas.scale(2, 2);
			canvas.drawBitmap(distortionBitmap, 0, 0, null);
		} else {
			canvas.drawBitmap(distortionBitmap, 0, 0, null);
		}

	}


	/**
	 * 버블 얼굴 효과 이미지 생성
	 *
	 * @param value
	 *            버블의 정도 (0 이면 그대로)
	 */
	public Bitmap getDistortionBitmap(int value, Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// A mutable RGB_565 copy serves as the output, so the input bitmap is never changed.
		Bitmap outBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);


		double xc, yc, r, xd, yd, rLens;
		xc = (double) (width - 1) / 2.0;
		yc = (double) (height - 1) / 2.0;


		//원본 이미지 소스
		int[] srcArray;
		//px 넣을 배열
		int[] destPxArray;


		// Worked example: weight 2, value 15 gives a = 30 / (15 * 20) = 0.1 and b = 0.9; value 0
		// gives a = 0 and b = 1.
		float a = (float)(plusMultiWeight * value) / (float)(seekBarMaxValue * seekBarMaxDiv);
        double b = 1 - B_OPTIMIZE - a;

		// The lens radius is half the shorter side, so r = 1 on the edge of the largest centred
		// circle.
		rLens = Math.min(width, height)/2;

		srcArray = new int[width * height];
		destPxArray = new int[width * height];

		short iNew, jNew;


		int arrayIdx = 0;

		bitmap.getPixels(srcArray, 0, width, 0, 0, width, height);  // 소스 bitmap을 int[] 화

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				// Offsets from the centre are normalised by rLens, so r is 0 at the centre and 1
				// on the lens circle.
				xd = (j - xc) / rLens;
				yd = (i - yc) / rLens;
				r = Math.sqrt(xd * xd + yd * yd);

				// Scale factor for reading the source pixel: with a = 0.1, b = 0.9 it is about
				// 1.11 at the centre and 1.0 at r = 1; with a = 0 it is exactly 1, an identity
				// copy.
				double rNew = Math.abs(1 / (a * r + b));


				// The source coordinate is the centre plus the scaled offset, truncated toward
				// zero by the cast to short.
				jNew = (short) (xc + rNew * xd * rLens);
				iNew = (short) (yc + rNew * yd * rLens);


				// Source positions outside the bitmap are skipped; arrayIdx advances only on
				// in-range samples, and entries never written stay 0.
				if (jNew >= 0 && jNew < width && iNew >= 0 && iNew < height) {

					//배열에 넣음
					destPxArray[arrayIdx] = srcArray[(iNew*width + jNew)];
					arrayIdx++;

				}

			}
		}

		// If setPixels throws, the error is logged with the value and the copy is still returned.
		try{
			outBitmap.setPixels(destPxArray, 0, width, 0, 0, width, height);
		}catch(Exception e){
			Log.e(TAG, " error value:" +  value );
		}


		return outBitmap;
	}


}
