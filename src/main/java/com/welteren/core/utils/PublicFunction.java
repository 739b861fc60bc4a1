/*
 * Small helpers for bytes and files: reading a little-endian number from a byte array, making a
 * folder path, and writing a bitmap as a JPEG.
 */
package com.welteren.core.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PublicFunction {

    /** The bytes from index from to index to (both included) as a little-endian number. */
    public static int getLong(byte[] bytes, int from, int to) {
        int value = 0;
        for (int k = to; k >= from; k--) {
            // Starts at the top index so that byte ends up most significant: {0x01, 0x02} from 0
            // to 1 gives 0x0201 = 513. More than four bytes shift the first ones out.
            value = (value << 8) | (bytes[k] & 0xff);
        }
        return value;
    }

    public static boolean createPath(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Saves the bitmap as the JPEG file dir/fileName. */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String dir, String fileName) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // JPEG at quality 90. An existing file is overwritten, and dir must already exist.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
