/*
 * Wraps an in-memory byte array as an OkHttp JPEG request body and reports upload progress as a
 * percentage to a callback while the bytes are copied to the sink in 2048-byte chunks.
 * contentLength returns the array length, so the size is known before writing. writeTo opens a
 * fresh stream over the array on every call, so the body can be written more than once.
 */
package com.fenrorex.idphoto.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private byte[] mFile;
    private UploadCallbacks mListener;
    private String mPath;
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
        void onError();
        void onFinish();
    }

    public ProgressRequestBody(byte[] file, UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/jpeg");
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        ByteArrayInputStream in = new ByteArrayInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            // An empty array ends the loop at once, so no progress is reported and fileLength is
            // never used as a divisor.
            while ((read = in.read(buffer)) != -1) {

                // report progress before writing the current chunk
                mListener.onProgressUpdate((int)(uploaded*100/fileLength));

                // The percentage counts only the bytes sent before this chunk. A 5000-byte array
                // is sent as 2048, 2048 and 904 bytes and reports 0, 40 and 81.
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            // Closing in finally runs even when sink.write throws, and the IOException still
            // reaches OkHttp.
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            mListener.onProgressUpdate((int)(100 * mUploaded / mTotal));
        }
    }
}
