// Stand-in for the VuDroid PDF renderer (native code, not on Maven Central): only the members this app calls.
package org.vudroid.core;

import android.content.ContentResolver;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

import java.io.File;
import java.io.IOException;

/**
 * Opens a PDF from a file: or content: uri with android.graphics.pdf.PdfRenderer and hands out
 * its pages. Failures to open come out as RuntimeException (the app catches Exception), also
 * where PdfRenderer itself cannot run (under Robolectric: no pdfium).
 */
public class DecodeServiceBase {
    private final PdfContext context;
    private ContentResolver contentResolver;
    private PdfRenderer renderer;

    public DecodeServiceBase(PdfContext context) {
        this.context = context;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public void open(Uri uri) {
        try {
            ParcelFileDescriptor fd;
            String scheme = uri.getScheme();
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                fd = ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                if (contentResolver == null) {
                    throw new IllegalStateException("setContentResolver was not called for " + uri);
                }
                fd = contentResolver.openFileDescriptor(uri, "r");
                if (fd == null) throw new IOException("no file descriptor for " + uri);
            }
            try {
                renderer = new PdfRenderer(fd); // takes ownership of fd and closes it with itself
            } catch (LinkageError e) {
                // PdfRenderer's native side (pdfium) is missing on hosts such as Robolectric: an
                // Error there becomes an Exception, which the app's callers catch.
                try {
                    fd.close();
                } catch (Throwable ignored) {
                    // the descriptor may already be half-detached
                }
                throw new UnsupportedOperationException("PdfRenderer is not available on this host: " + e, e);
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot open PDF " + uri + ": " + e, e);
        }
    }

    public int getPageCount() {
        return opened().getPageCount();
    }

    public PdfPage getPage(int index) {
        return new PdfPage(opened(), index);
    }

    private PdfRenderer opened() {
        if (renderer == null) throw new IllegalStateException("open(Uri) was not called");
        return renderer;
    }
}
