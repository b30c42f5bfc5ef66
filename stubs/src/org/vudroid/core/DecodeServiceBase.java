// Stand-in for the VuDroid PDF renderer (native code, not on Maven Central): only the members this app calls.
// It reads the page count and each page's /MediaBox from the PDF file itself and renders each page as a
// plain white bitmap of the asked size: no renderer is rebuilt here.
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a PDF from a file: or content: uri and hands out its pages in document order. The page
 * tree is read from the file's plain (uncompressed) objects: the trailer's /Root, the catalog's
 * /Pages, each /Pages node's /Kids, and each page's /MediaBox (inherited from its parents when the
 * page has none). Failures to open or read come out as RuntimeException (the app catches Exception).
 */
public class DecodeServiceBase {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern NUMBER = Pattern.compile("-?(?:\\d+\\.?\\d*|\\.\\d+)");

    private final PdfContext context;
    private ContentResolver contentResolver;
    private List<PdfPage> pages;

    public DecodeServiceBase(PdfContext context) {
        this.context = context;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public void open(Uri uri) {
        try (InputStream in = stream(uri)) {
            pages = readPages(new String(readAll(in), StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new RuntimeException("cannot open PDF " + uri + ": " + e, e);
        }
    }

    public int getPageCount() {
        return opened().size();
    }

    public PdfPage getPage(int index) {
        return opened().get(index);
    }

    private List<PdfPage> opened() {
        if (pages == null) throw new IllegalStateException("open(Uri) was not called");
        return pages;
    }

    private InputStream stream(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileInputStream(new File(uri.getPath()));
        }
        if (contentResolver == null) throw new IllegalStateException("setContentResolver was not called for " + uri);
        InputStream in = contentResolver.openInputStream(uri);
        if (in == null) throw new IOException("no stream for " + uri);
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The pages in document order, each sized by its own or an inherited /MediaBox. */
    static List<PdfPage> readPages(String pdf) throws IOException {
        if (!pdf.startsWith("%PDF-")) throw new IOException("not a PDF file");
        Map<String, String> objects = new HashMap<>();
        Matcher m = OBJECT.matcher(pdf);
        while (m.find()) objects.put(m.group(1), dictionary(m.group(3)));   // a later revision replaces an earlier one
        Matcher root = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(pdf);
        String catalog = null;
        while (root.find()) catalog = objects.get(root.group(1));            // the last trailer is the newest
        if (catalog == null) throw new IOException("no document catalog (compressed object streams are not read)");
        String pagesRef = ref(catalog, "Pages");
        if (pagesRef == null) throw new IOException("the catalog names no page tree");
        List<PdfPage> pages = new ArrayList<>();
        collect(objects, pagesRef, null, new HashSet<>(), pages);
        return pages;
    }

    private static void collect(Map<String, String> objects, String id, float[] inherited, Set<String> seen, List<PdfPage> into)
            throws IOException {
        if (!seen.add(id)) throw new IOException("the page tree loops at object " + id);
        String node = objects.get(id);
        if (node == null) throw new IOException("page tree object " + id + " is missing");
        float[] box = mediaBox(objects, node);
        if (box == null) box = inherited;
        if (Pattern.compile("/Type\\s*/Pages\\b").matcher(node).find()) {
            int kids = node.indexOf("/Kids");
            if (kids < 0) return;
            int open = node.indexOf('[', kids), close = node.indexOf(']', open);
            if (open < 0 || close < 0) throw new IOException("bad /Kids in object " + id);
            Matcher kid = REF.matcher(node.substring(open + 1, close));
            while (kid.find()) collect(objects, kid.group(1), box, seen, into);
        } else {
            if (box == null) throw new IOException("page object " + id + " has no /MediaBox");
            into.add(new PdfPage(Math.round(Math.abs(box[2] - box[0])), Math.round(Math.abs(box[3] - box[1]))));
        }
    }

    /** The four numbers of a node's /MediaBox, written in place or as a reference to an array object. */
    private static float[] mediaBox(Map<String, String> objects, String node) {
        Matcher m = Pattern.compile("/MediaBox\\s*(?:\\[([^\\]]*)\\]|(\\d+)\\s+\\d+\\s+R)").matcher(node);
        if (!m.find()) return null;
        String array = m.group(1);
        if (array == null) {
            String target = objects.get(m.group(2));
            if (target == null) return null;
            int open = target.indexOf('['), close = target.indexOf(']');
            if (open < 0 || close < open) return null;
            array = target.substring(open + 1, close);
        }
        Matcher n = NUMBER.matcher(array);
        float[] box = new float[4];
        for (int i = 0; i < 4; i++) {
            if (!n.find()) return null;
            box[i] = Float.parseFloat(n.group());
        }
        return box;
    }

    private static String ref(String dictionary, String key) {
        Matcher m = Pattern.compile("/" + key + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(dictionary);
        return m.find() ? m.group(1) : null;
    }

    /** An object's text up to its stream, if it has one: page content is never read. */
    private static String dictionary(String body) {
        int stream = body.indexOf("stream");
        return stream < 0 ? body : body.substring(0, stream);
    }
}
