/*
 * Picks a power-of-two downsampling factor for BitmapFactory from decoded bounds and a requested
 * size.
 */
package minovan.new_.crearstickers.Helpers;

import android.graphics.BitmapFactory;

public class BitmapHelper {

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The factor doubles while both halved sides, divided by it, still reach the request.
            // For example, 1000 by 600 toward 200 by 200 gives 2.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
