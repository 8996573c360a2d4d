/*
 * Decodes image files scaled down for a target size. It reads only the bounds first, so the full
 * image is never decoded when a smaller copy will do.
 */
package com.quanorix.medical.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {

    /**
     * Decodes the file at the largest power-of-two reduction that still covers width x height.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // For example, 4000x3000 decoded for 1000x700 doubles to 2 and then 4 (1000x750 still
        // covers the target), and stops before 8. An unreadable file reports -1 sizes, so it stays
        // at 1.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
