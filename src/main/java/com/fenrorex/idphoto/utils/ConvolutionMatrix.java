/*
 * Applies a 3x3 convolution kernel to a Bitmap and writes the result to a new bitmap of the same
 * size and config. Build a ConvolutionMatrix with size 3, because setAll, applyConfig and the
 * filter only touch indices 0 to 2. Fill it with setAll or applyConfig, set Factor and Offset,
 * then pass it to computeConvolution3x3.
 */
package com.fenrorex.idphoto.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 3x3 컨볼루션 필터
 */
public class ConvolutionMatrix
{
	public static final int SIZE = 3;

	public double[][] Matrix;
	public double Factor = 1;
	/**
	 * Offset defaults to 1, so a caller wanting no shift must set it to 0.
	 */
	public double Offset = 1;

	public ConvolutionMatrix(int size)
	{
		Matrix = new double[size][size];
	}


	public void setAll(double value)
	{
		Matrix[0][0] = value;
		Matrix[0][1] = value;
		Matrix[0][2] = value;
		Matrix[1][0] = value;
		Matrix[1][1] = value;
		Matrix[1][2] = value;
		Matrix[2][0] = value;
		Matrix[2][1] = value;
		Matrix[2][2] = value;
	}

	public void applyConfig(double[][] config)
	{
		for (int i = 0; i < SIZE; ++i)
			for (int j = 0; j < SIZE; ++j)
				Matrix[i][j] = config[i][j];
	}

	public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix)
	{
		Bitmap dst;
		int width = src.getWidth();
		int height = src.getHeight();
		dst = Bitmap.createBitmap(width, height, src.getConfig());

		int A, R, G, B;
		int[][] pixels = new int[SIZE][SIZE];

		// The window covers columns x..x+2 and rows y..y+2 and its result lands on the center
		// pixel, so the outer one-pixel border of dst is never written.
		for(int y = 0; y < height - 2; ++ y)
		{
			for(int x = 0; x < width - 2; ++ x)
			{
				// get pixel matrix
				for(int i = 0; i < SIZE; ++ i)
				{
					for(int j = 0; j < SIZE; ++ j)
					{
						// i is the column offset and j the row offset, so Matrix[i][j] weights
						// column i of row j.
						pixels[i][j] = src.getPixel(x + i, y + j);
					}
				}

				// get alpha of center pixel
				A = Color.alpha(pixels[1][1]);

				// init color sum
				R = G = B = 0;

				// get sum of RGB on matrix
				for(int i = 0; i < SIZE; ++ i)
				{
					for(int j = 0; j < SIZE; ++ j)
					{
						// The int accumulators truncate after each weighted addition. With
						// setAll(1), Factor 9 and Offset 0, nine pixels of red 90 sum to 810 and
						// give 90, and out-of-range results are clamped to 0..255 below.
						R += (Color.red(pixels[i][j]) * matrix.Matrix[i][j]);
						G += (Color.green(pixels[i][j]) * matrix.Matrix[i][j]);
						B += (Color.blue(pixels[i][j]) * matrix.Matrix[i][j]);
					}
				}

				// get final Red
				R = (int)(R / matrix.Factor + matrix.Offset);
				if(R < 0)
				{
					R = 0;
				}
				else if(R > 255)
				{
					R = 255;
				}

				// get final Green
				G = (int)(G / matrix.Factor + matrix.Offset);
				if(G < 0)
				{
					G = 0;
				}
				else if(G > 255)
				{
					G = 255;
				}

				// get final Blue
				B = (int)(B / matrix.Factor + matrix.Offset);
				if(B < 0)
				{
					B = 0;
				}
				else if(B > 255)
				{
					B = 255;
				}

				// apply new pixel
				dst.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
			}
		}

		// final image
		return dst;
	}
}
