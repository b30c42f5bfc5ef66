/*
 * Saves the file named by a Uri's url parameter into the public Downloads folder through SavePdf,
 * run on the shared thread pool. A non-empty msg parameter is shown instead, and no download
 * happens. For a saved file the media scan runs first, and only when it completes is
 * fileDownloadEnd called and success_msg shown; a null file ends the download at once.
 */
package com.fenrorex.idphoto.manager.download;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fenrorex.idphoto.toasts.ToastUtils;
import com.fenrorex.idphoto.utils.webview.WebUtils;

import java.io.File;

public class DownloadManager_pdf {

	public static final String TAG = "DownloadManager_pdf";

	// 미디어 파일 저장 ( 하위 폴더, 파일이름 )
	public static void saveImageToStorage_(Activity mActivity, Uri uri, String subFolder, String fileDir, WebUtils.FileDownload fileDownload) {
		String downUrl = uri.getQueryParameter("url");
		String jsMessage = uri.getQueryParameter("msg");
		if (!TextUtils.isEmpty(jsMessage)) {
			ToastUtils.showToastCenter(mActivity, jsMessage);
			// Every exit calls fileDownloadEnd when a listener was given, so a caller waiting on
			// it is released in each case.
			if (fileDownload != null) {
				fileDownload.fileDownloadEnd();
			}
			return;
		}

		String success_msg = uri.getQueryParameter("success_msg");

		String resultPath = null;
		if (!TextUtils.isEmpty(subFolder)) {
			resultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + subFolder;
		} else {
			resultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";
		}

		File dest = new File(resultPath);
		if (!dest.exists()) {
			// The mkdirs result is ignored; SavePdf is started even if the folder could not be
			// made.
			dest.mkdirs();
		}

		// Epoch milliseconds with no extension, replaced by fileDir when that is non-empty.
		String filename = System.currentTimeMillis() + "";
		if (!TextUtils.isEmpty(fileDir)) {
			filename = fileDir;
		}

		// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting in the
		// serial queue used by execute.
		new SavePdf(mActivity, downUrl, resultPath, filename, new SavePdf.GetFileCallback() {
			@Override
			public void saved(File file) {
				if (file != null) {
					MediaScannerConnection.scanFile(mActivity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							if (fileDownload != null) {
								fileDownload.fileDownloadEnd();
							}
							ToastUtils.showToastCenter(mActivity, success_msg);
							Log.d(TAG, "asdf");
						}
					});
				} else if (fileDownload != null) {
					fileDownload.fileDownloadEnd();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
