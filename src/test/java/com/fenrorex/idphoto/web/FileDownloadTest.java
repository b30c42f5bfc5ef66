/*
 * Checks the app's "filedownload" links as a WebViewActivity page hands them to its client through
 * Browser. A placed order's PDF must land in the public Downloads folder as one JPEG per page, and
 * the order photo as a single JPEG, with a toast after each. A "msg" parameter ends a PDF download
 * before any request, but an image download shows the message and goes on. A fetch the server
 * cannot answer shows download_fail.
 */
package com.fenrorex.idphoto.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import host.Host;

/** "filedownload" from the order-complete page. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
    private static final String APP = "digitalphotozzixx://app?";
    private static final String SAVED = "\uc800\uc7a5\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";   // "saved."

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void orderPdfBecomesOneJpegPerPageAndThePhotoOneJpeg() throws Exception {
        WebViewActivity page = Orders.place();
        WebView view = page.findViewById(R.id.web_view);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        assertTrue(Browser.tap(view, "Order PDF"));
        // Downloads finish asynchronously, so the test waits up to 30 s for the toast.
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 1, 30_000));
        assertEquals(SAVED, Browser.toast());                      // the page's success_msg
        String[] pages = names(downloads);
        assertEquals(2, pages.length);                             // one JPEG a page, the PDF itself deleted
        // Both page files share one base name, e.g. "<13 digits>_0.jpg" and "<13 digits>_1.jpg";
        // sorting puts page 0 first.
        String base = pages[0].substring(0, pages[0].length() - "_0.jpg".length());
        assertEquals(base + "_1.jpg", pages[1]);
        assertTrue(base.matches("\\d{13}"));
        // Pages are scaled to 1080 px wide: portrait 842 × 1080 / 595 ≈ 1528.3 gives 1528, and
        // landscape 595 × 1080 / 842 ≈ 763.2 gives 763.
        assertSize(1080, 1528, new File(downloads, pages[0]));     // A4 portrait, 595 x 842 pt, within 1080 x 1920
        assertSize(1080, 763, new File(downloads, pages[1]));      // A4 landscape, 842 x 595 pt

        // The photo's own address is read from the link's url parameter before the tap, so its
        // bytes can be compared below.
        String photo = Uri.parse(Browser.link(view, "Photo")).getQueryParameter("url");
        assertTrue(Browser.tap(view, "Photo"));
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 2, 30_000));
        assertEquals(SAVED, Browser.toast());
        // The pattern matches a bare 13-digit name only, leaving out the "_0" and "_1" page files,
        // so saved[0] is the photo.
        File[] saved = downloads.listFiles((folder, name) -> name.matches("\\d{13}\\.jpg"));
        assertEquals(3, names(downloads).length);
        assertArrayEquals(Browser.bytes(photo), Files.readAllBytes(saved[0].toPath()));
    }

    /** A "msg" stops a PDF download with that message; an image download shows it and goes on; a failed fetch says so. */
    @Test
    public void messagesAndFailedFetches() {
        WebViewActivity page = Browser.open(Browser.page("order"));
        WebView view = page.findViewById(R.id.web_view);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String files = Host.SERVER.baseUrl() + "idphoto/files/";
        String later = "\ub098\uc911\uc5d0 \ub2e4\uc2dc \ubc1b\uc544 \uc8fc\uc138\uc694.";   // "please download later"
        // The baseline shows whether the PDF case sends any request at all.
        int requests = Host.SERVER.requestLog().size();

        // Both the file address and the message are encoded, so their slashes and spaces stay
        // within their parameters.
        assertTrue(Browser.go(view, APP + "mode=filedownload&url=" + Uri.encode(files + "1001/order.pdf") + "&msg=" + Uri.encode(later)));
        Host.idle(300);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(later, Browser.toast());
        assertEquals(0, names(downloads).length);
        assertEquals(requests, Host.SERVER.requestLog().size());

        assertTrue(Browser.go(view, APP + "mode=filedownload&url=" + Uri.encode(files + "0/photo.jpg") + "&msg=" + Uri.encode(later)));
        // The msg toast for an image appears before the fetch, so it is counted without waiting;
        // the failure toast comes later.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(later, Browser.toast());
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 3, 20_000));
        assertEquals(page.getString(R.string.download_fail), Browser.toast());   // no order 0 on the server
        assertTrue(Host.SERVER.requestLog().contains("GET /idphoto/files/0/photo.jpg"));
    }

    private static String[] names(File folder) {
        // list() returns null while the Downloads folder does not exist yet, and the helper gives
        // an empty array instead.
        String[] names = folder.list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    private static void assertSize(int width, int height, File jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header; decodeFile then returns null but fills
        // outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        // Comparing "WxH" strings shows both numbers at once, with the file name as the message.
        assertEquals(jpeg.getName(), width + "x" + height, options.outWidth + "x" + options.outHeight);
    }
}
