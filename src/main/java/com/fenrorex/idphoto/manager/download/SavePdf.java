/*
 * Downloads a PDF from a URL into a folder on a background thread, renders every page to its own
 * JPEG, then deletes the PDF. doInBackground writes folderName/fileName.pdf, reopens it through
 * the vudroid decode service, scales each page to fit 1080x1920 and writes fileName_<page>.jpg
 * beside it. The returned File is the last page's JPEG, or null on any exception or a zero-page
 * PDF, and onPostExecute passes it to the callback on the UI thread.
 */
package com.fenrorex.idphoto.manager.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

public class SavePdf extends AsyncTask<Void, Void, File> {

    private static final String TAG = "SavePdf";

    /**
     * Bounding box for each rendered page; the smaller of the two scale factors is used, so the
     * page keeps its aspect ratio.
     */
    private int PHOTO_HEIGHT_PIXELS = 1920;
    private int PHOTO_WIDTH_PIXELS = 1080;

    final String url;
    private final String fileName;
    private final String folderName;
    private final Activity mActivity;
    final GetFileCallback getFileCallback;

    private DownloadManager.Request request;
    private DownloadManager mDownloadManager;

    public interface GetFileCallback{
        void saved(File file);
    }

    private final static int MEGABYTE = (1024 * 1024);

    public SavePdf(Activity activity, String url, String folderName, String fileName, GetFileCallback getFileCallback) {
        this.mActivity = activity;
        this.url = url;
        this.fileName = fileName;
        this.folderName = folderName;
        this.getFileCallback = getFileCallback;
        if (mDownloadManager == null) {
            this.mDownloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        }
    }

    @Override
    protected File doInBackground(Void... voids) {
       File file = null;
       try{
           String path = folderName + File.separator + fileName + ".pdf";
           File fileDown = new File(path);

           URL taskUrl = new URL(url);
           // Both streams are closed when this block ends, so the PDF is fully written before the
           // decoder opens it; a getContent result that is not an InputStream throws
           // ClassCastException into the catch.
           try (InputStream in = (InputStream) taskUrl.getContent();
                FileOutputStream fos = new FileOutputStream(fileDown)) {

               int length;
               byte[] buffer = new byte[1024];
               while ((length = in.read(buffer)) != -1) {
                   fos.write(buffer, 0, length);
               }
           }


           // 임시로 생성한 pdf파일을 오픈해서 방금 저장한 파일을 다시 jpg로 변환한다.
           DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
           decodeService.setContentResolver(mActivity.getContentResolver());
           decodeService.open(Uri.fromFile(new File(path)));

           final int pageCount = decodeService.getPageCount();

           for (int i=0; i < pageCount; i++){
               PdfPage page = (PdfPage) decodeService.getPage(i);
               RectF rectF = new RectF(0,0,1,1);

               // render the page to a bitmap that fits within PHOTO_WIDTH_PIXELS x PHOTO_HEIGHT_PIXELS.
               double scaleX = PHOTO_WIDTH_PIXELS / (double) page.getWidth();
               double scaleY = PHOTO_HEIGHT_PIXELS / (double) page.getHeight();
               // Example: a 612x792 page gives scaleX 1.765 and scaleY 2.424, so scale is 1.765
               // and the bitmap is 1080x1397.
               double scale = Math.min(scaleX, scaleY);
               int width = (int) (page.getWidth() * scale);
               int height = (int) (page.getHeight() * scale);
               Bitmap bitmap = page.renderBitmap(width, height, rectF);

               String pathTemp = folderName + File.separator + fileName + "_" + i + ".jpg";
               // Reassigned for each page, so after the loop it points at the last JPEG.
               file = new File(pathTemp);
               FileOutputStream fosTemp = new FileOutputStream(file);

               bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosTemp);

               fosTemp.close();

           }
           // 임시로 생성한 pdf는 지운다.
           fileDown.delete();

       }catch (Exception e){
           // On any failure the PDF is not deleted, and the result is null even if some pages
           // were written.
           Log.d(TAG, e.toString());
           file = null;
       }

        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // Callers must accept null, which signals failure.
        getFileCallback.saved(file);
    }
}
