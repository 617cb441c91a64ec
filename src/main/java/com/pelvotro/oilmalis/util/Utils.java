/*
 * Holds stateless static helpers for the reader. One checks permissions through EasyPermissions.
 * One writes a bitmap to a file, choosing the format from the path's suffix. One asks the media
 * store to index a file after it is written.
 */
package com.pelvotro.oilmalis.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Permission check, image writing and media scanning for the reader's save and share actions.
 */
public class Utils {

    /**
     * True only when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }

    /**
     * Writes the bitmap to the path, as PNG when the path ends in ".png" and as JPEG otherwise.
     */
    public static void saveImage(Bitmap bitmap, String path) throws IOException {
        // Try-with-resources closes the stream even when compress throws. If the path cannot be
        // opened, the constructor's IOException goes to the caller.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The suffix test is case-sensitive, so "x.PNG" is written as JPEG. Quality 100 is the
            // top of the 0–100 range, and PNG ignores it.
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Asks the media scanner to add the file, so that it shows in the gallery.
     */
    public static void scanFiles(Context context, File file) {
        // With null MIME types the scanner judges the type from the extension. With a null
        // callback, nothing reports when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
