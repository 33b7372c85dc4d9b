/*
 * Encodes bitmaps in memory before anything is written or converted. compress looks for a quality
 * whose bytes fit the limit before it touches the file, and toBase64 turns a full-quality PNG into
 * a single Base64 line.
 */
package cc.common.android.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap helpers of the feedback page's bridge: a file within a size, and Base64 for the page. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Writes the bitmap to target in the format, at quality 100 and then 10 lower each time until
     * it takes at most limitSize bytes (0 or less: no limit). False for no bitmap, when even
     * quality 10 is too big, or when the file cannot be written.
     */
    public static boolean compress(Bitmap bitmap, long limitSize, File target, Bitmap.CompressFormat format) {
        if (bitmap == null) return false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // At most ten tries: 100, 90 … 10. For example, with a limit of 50000, 80000 bytes at
        // quality 100 and 45000 at quality 90, the quality-90 bytes are written.
        for (int quality = 100; quality > 0; quality -= 10) {
            // reset empties the buffer, so each size check counts only that quality's encoding.
            out.reset();
            bitmap.compress(format, quality, out);
            if (limitSize <= 0 || out.size() <= limitSize) {
                // The target file is opened only once an encoding fits, so failed tries leave it
                // untouched.
                try (FileOutputStream file = new FileOutputStream(target)) {
                    out.writeTo(file);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /** The bitmap as PNG, in Base64 without line breaks. */
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
