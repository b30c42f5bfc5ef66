/*
 * Writes ID-photo order images and downloaded pictures to storage, returning the written path, or
 * an empty string or null on failure. saveImageToInternalOrderPath makes sure the internal order
 * file exists and re-encodes it as JPEG at falling quality until IDPhotoUtils.fileSizeCheck
 * accepts its size. saveImageToStorage_Order copies that internal file byte for byte into the
 * public Downloads folder. saveImageToStorage compresses a given bitmap there, and both
 * saveWebImageToStorage overloads hand a URL to GetBitmap and report the result by toast.
 * Successful writes are passed to MediaScannerConnection so the media store picks the file up.
 */
package com.fenrorex.idphoto.manager.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.root.RootActivity;
import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.utils.ByteCountUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadManager_Q_30 {


	// 보정사진 이미지 내부 저장소에 다운로드, 파일 경로 리턴
	public String saveImageToInternalOrderPath(Activity mActivity, BasketDto basketDto) {

		// An existing non-empty file that already passes IDPhotoUtils.fileSizeCheck is returned
		// untouched. A missing or empty file is rebuilt from image_path_removebg as a JPEG first.
		String internalOrderPath = basketDto.getInternalOrderPath(mActivity);
		File file = new File(internalOrderPath);
		long fileSize = 0;
		// Stays true when the file exists but is too large, so the rebuild below is skipped and
		// the real length drives the recompression loop.
		boolean fileExists = true;

		if (file.exists() && file.length() != 0) {
			fileSize = file.length();
			if (fileSize != 0 && IDPhotoUtils.fileSizeCheck(basketDto, fileSize)) {
				String humanReadable = ByteCountUtil.humanReadableByteCountBin(fileSize);
				Log.d(TAG, "fileSize:" + fileSize);
				Log.d(TAG, "humanReadable:" + humanReadable);
				return internalOrderPath;
			}
		} else {
			fileExists = false;
		}

		if (!fileExists) {
			// 원본파일을 붙여넣기
			byte[] byteArray = Commons.loadImageInternalStorage(mActivity, basketDto.image_path_removebg);
			Bitmap bitmap = Commons.byteArrayToBitmap(byteArray);
			Commons.saveImageInternalStorage(mActivity, file.getName(), Commons.bitmapToByteArray(bitmap, Bitmap.CompressFormat.JPEG));
			fileSize = new File(internalOrderPath).length();
		}

		String humanReadable = ByteCountUtil.humanReadableByteCountBin(fileSize);
		Log.d(TAG, "fileSize:" + fileSize);
		Log.d(TAG, "humanReadable:" + humanReadable);

		// Recompression always starts from the image at getOrderPath, so each pass encodes the
		// same source at a new quality instead of re-encoding the last output.
		byte[] byteArray = Commons.loadImageInternalStorage(mActivity, basketDto.getOrderPath(mActivity));
		Bitmap bitmap = Commons.byteArrayToBitmap(byteArray);

		// Worked steps: the first pass writes quality 95, then 90, 85 and so on. After writing
		// quality 15, the method returns an empty string even if that file would fit, so 95 down
		// to 20 are the usable qualities.
		int quality = 100;
		while (!IDPhotoUtils.fileSizeCheck(basketDto, fileSize)) {
			quality -= 5;
			File tempFile = new File(internalOrderPath);
			internalOrderPath = Commons.save(mActivity, Commons.bitmapToByteArray_quality(bitmap, quality, Bitmap.CompressFormat.JPEG), tempFile);
			// The size is read from the file at the old path, while internalOrderPath takes
			// whatever path Commons.save returned.
			fileSize = tempFile.length();
			if (quality < 20) {
				return "";
			}
		}

		// 미디어 갱신
		MediaScannerConnection.scanFile(mActivity, new String[]{internalOrderPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Log.d(TAG, "asdf");
			}
		});

		// Reached without any recompression when the rebuilt file already passes the size check;
		// the media scan above runs asynchronously and is not awaited.
		return internalOrderPath;
	}

	// 주문 사진 외부 저장소로 저장
	public String saveImageToStorage_Order(Activity activity, BasketDto basketDto, String subFolder, String filename, Bitmap.CompressFormat compressJpeg) {
		// Copies the internal order file as it is; no size check or re-encoding happens on this
		// path.
		String resultPath = "";

		String internalOrderPath = basketDto.getInternalOrderPath(activity);
		File file = new File(internalOrderPath);

		if (!TextUtils.isEmpty(subFolder)) {
			resultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + subFolder;
		} else {
			resultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";
		}

		String finalPath = resultPath + File.separator + filename;

		File dest = new File(resultPath);
		// An existing folder is reused; if creating it fails, the method returns an empty string
		// before copying.
		if (!dest.exists()) {
			boolean mkdirs = dest.mkdirs();
			if (!mkdirs) {
				return "";
			}
		}
		// fileCopy prints IOExceptions instead of throwing them and then returns null.
		if (fileCopy(file, finalPath) == null) {
			return "";
		}

		// 미디어 갱신
		MediaScannerConnection.scanFile(activity, new String[]{finalPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				Log.d(TAG, "asdf");
			}
		});

		// Returned before the asynchronous media scan completes.
		return finalPath;
	}

	// bitmap 파일 io copy
	private String fileCopy(BufferedInputStream inputStream, String finalPath) {
		// Reads until read returns -1 at end of stream, then closes both streams and returns
		// finalPath; an IOException is printed and gives null.
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(finalPath);

			byte[] buffer = new byte[1024];
			int len = 0;

			while ((len = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			fileOutputStream.close();

			Log.d(TAG, "");
			return finalPath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// file 파일 io copy ( 파일 내부, 외부 tempDir )
	public String fileCopy(File originFile, String finalPath) {
		// Any existing file at finalPath is overwritten. An IOException yields null instead of
		// the path.
		File dest = new File(finalPath);
		// Try-with-resources closes both streams on success and on failure.
		try (FileInputStream in = new FileInputStream(originFile);
			 FileOutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[1024];
			int len = 0;

			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return finalPath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 파일 사이즈 체크
	private boolean fileSizeCheck(BasketDto basketDto, long fileSize) {
		// 여권 사이즈 체크
		if (basketDto.type.equals("3")) {
			// Passport type "3" needs a size code: null fails, code "1" allows up to 250000 bytes,
			// "2" up to 200000 and "3" up to 1000000. The limits are inclusive, so 250000 bytes
			// with code "1" passes and 250001 fails. Code "4" and any other code pass, type "6"
			// allows up to 240000 bytes, and all other types pass.
			if (basketDto.type_pass_port_size == null) {
				return false;
			}

			if (basketDto.type_pass_port_size.equals("1")) {
				if (250000 < fileSize) {
					Log.d(TAG, "sizeOver");
					return false;
				}
			} else if (basketDto.type_pass_port_size.equals("2")) {
				if (200000 < fileSize) {
					Log.d(TAG, "sizeOver");
					return false;
				}
			} else if (basketDto.type_pass_port_size.equals("3")) {
				if (1000000 < fileSize) {
					Log.d(TAG, "sizeOver");
					return false;
				}
			} else if (basketDto.type_pass_port_size.equals("4")) {
				return true;
			}
		} else if (basketDto.type.equals("6")) {

			if (240000 < fileSize) {
				Log.d(TAG, "sizeOver");
				return false;
			}
		} else {
			return true;
		}

		return true;
	}

	/**
	 * Shared by the instance and static methods for their log lines.
	 */
	public static String TAG = "DownloadManager_Q_30";

	// 미디어파일 저장
	public static String saveImageToStorage(Activity mActivity, Bitmap bitmap, String subFolder, String filename, Bitmap.CompressFormat compressFormat) {
		String saveImagePath = null;
		String resultPath = null;

		if (!TextUtils.isEmpty(subFolder)) {
			resultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + subFolder;
			saveImagePath = resultPath + File.separator + filename;
		} else {
			resultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";
			saveImagePath = resultPath + File.separator + filename;
		}


		boolean mkdirs;
		File dest = new File(resultPath);
		if (!dest.exists()) {
			mkdirs = dest.mkdirs();
			if (!mkdirs) {
				return "";
			}
		}

		File file = new File(saveImagePath);
		// Encodes the bitmap with the given format. The method returns Commons.save's result,
		// while the media scan uses saveImagePath.
		String savedPath = Commons.save(mActivity, Commons.bitmapToByteArray(bitmap, compressFormat), file);

		MediaScannerConnection.scanFile(mActivity, new String[]{saveImagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				Log.d(TAG, "asdf");
			}
		});

		return savedPath;
	}

	// 미디어파일 저장
	public void saveWebImageToStorage(Activity mActivity, String downUrl, String msg) {
		String resultPath = null;
		// Named after the epoch milliseconds with a .jpg suffix and written to the Downloads root.
		String fileName = System.currentTimeMillis() + ".jpg";

		resultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";

		resultPath = resultPath + File.separator + fileName;

		// GetBitmap works in the background, so this method returns at once; the callback gets a
		// null path when the download failed.
		GetBitmap.saveBitmap_network(downUrl, resultPath, new GetBitmap.GetBitmap_Callback() {
			@Override
			public void get(String filePath) {
				if (!TextUtils.isEmpty(filePath)) {
					MediaScannerConnection.scanFile(mActivity, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.d(TAG, "asdf");
						}
					});

					// A non-empty msg replaces the default download-complete text.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showToastCenter(mActivity, msg);
					} else {
						ToastUtils.showToastCenter(mActivity, R.string.zx_download_completed);
					}
				} else {
					ToastUtils.showToastCenter(mActivity, R.string.download_fail);
				}
			}
		});
	}

	public void saveWebImageToStorage(RootActivity activity, Uri uri) {

		String url = uri.getQueryParameter("url");

		String jsMessage = uri.getQueryParameter("msg");
		// The msg text is shown before the download starts and does not stop it. A missing url
		// parameter makes GetBitmap fail, and the failure toast appears.
		if (!TextUtils.isEmpty(jsMessage)) {
			ToastUtils.showToastCenter(activity, jsMessage);
		}

		saveWebImageToStorage(activity, url, uri.getQueryParameter("success_msg"));
	}
}
