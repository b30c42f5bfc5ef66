/*
 * Downloads the body of a URL into a file on a background thread and reports on the main thread
 * through GetBitmap_Callback. saveBitmap_network creates and executes one task per call.
 * doInBackground streams the response in 1024-byte chunks and returns whether it reached the end
 * without an exception. onPostExecute then passes destPath on success or null on failure.
 */
package com.fenrorex.idphoto.manager.download;

import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetBitmap extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "GetBitmap";

	public static void saveBitmap_network(String url, String destPath, GetBitmap_Callback getBitmap_callback) {
		new GetBitmap(url, destPath, getBitmap_callback).execute();
	}

	private final String destPath;

	private InputStream inputStream;
	final String loadUrl;
	final GetBitmap_Callback getBitmap_callback;

	public GetBitmap(String loadUrl, String destPath, GetBitmap_Callback getBitmap_callback) {
		this.loadUrl = loadUrl;
		this.destPath = destPath;

		this.getBitmap_callback = getBitmap_callback;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		FileOutputStream fout = null;
		BufferedInputStream bin = null;
		try {
			// The output file is opened before connecting, so an existing file at destPath is
			// truncated even when the download later fails.
			fout = new FileOutputStream(destPath);

			URL url = new URL(loadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(false);
			// The status code is not read; for an error status getInputStream throws, which ends
			// in false.
			conn.connect();

			InputStream inputStream = conn.getInputStream();
			bin = new BufferedInputStream(inputStream);

			byte[] buffer = new byte[1024];
			int len = 0;

			while ((len = bin.read(buffer)) > 0) {
				fout.write(buffer, 0, len);
			}

			return true;
		} catch (Exception e) {
			// Every exception is sent to Crashlytics, and the task returns false after the finally
			// block closes the streams.
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			try {
				if (bin != null) {
					bin.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		// getBitmap_callback must be non-null; it is called exactly once per task.
		if (aBoolean) {
			getBitmap_callback.get(destPath);
		} else {
			getBitmap_callback.get(null);
		}
	}

	public interface GetBitmap_Callback {
		void get(String path);
	}

}
