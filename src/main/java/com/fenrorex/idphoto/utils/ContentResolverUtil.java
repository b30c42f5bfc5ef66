/*
 * Queries the device's MediaStore for external images through the context's content resolver and
 * hands back the raw cursor. Both public overloads funnel into one private query that always asks
 * for the same columns and sorts by date added, newest first; they differ only in the selection.
 */
package com.fenrorex.idphoto.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * MediaStore image rows, newest first (DATE_ADDED descending). The caller closes the cursor,
 * which is null when the query fails.
 */
public class ContentResolverUtil {

    /**
     * Cursor columns come back in this order, so any read by column index depends on it; DATA is
     * the file path that the single-photo overload matches on.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION
    };

    public static Cursor getImageCursor(Context context) {
        return getImageCursor(context, null, null);
    }

    // path 의 사진 한 장
    public static Cursor getImageCursor(Context context, String path) {
        // The path is bound as a selection argument rather than pasted into the SQL, so quotes in
        // a file name don't change the query.
        return getImageCursor(context, MediaStore.Images.Media.DATA + " = ?", new String[]{path});
    }

    private static Cursor getImageCursor(Context context, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
