package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/**
 * The phone's media scanner: Robolectric's own records the paths handed to
 * MediaScannerConnection.scanFile and never answers. This one records them too, then, as a phone
 * does, tells the caller on a background thread that each file was scanned (with the file's uri).
 */
@Implements(MediaScannerConnection.class)
public class MediaScanner extends ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (paths == null || callback == null) return;
        new Thread(() -> {
            for (String path : paths) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }, "media-scanner").start();
    }
}
