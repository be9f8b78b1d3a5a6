package com.melsatec.radio;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads bitmap resources downsampled to fit the requested size and the
 * maximum texture size.
 */
@SuppressWarnings("unused")
public final class BitmapLoader {

    static int maxTextureWidth = 0, maxTextureHeight = 0;

    /**
     * Returns a power-of-two sample size so both decoded sides fit the requested size, capped by
     * the texture limit.
     */
    static private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Texture size limits, 1024 when unknown
        int maxWidth = maxTextureWidth > 0 ? maxTextureWidth : 1024;
        int maxHeight = maxTextureHeight > 0 ? maxTextureHeight : 1024;
        String limits = "requested max: 1024 x 1024\r\nmax texture size: " + maxWidth + " x " + maxHeight;
        if (1024 > maxWidth) {
            reqWidth = maxWidth;
        }
        if (1024 > maxHeight) {
            reqHeight = maxHeight;
        }
        String imageSize = "image is: " + width + " x " + height;

        // Smallest power of 2 that brings both sides within the limits
        int inSampleSize = 1;
        // E.g. a 3000 x 2000 image with limits 1024 x 1024 gives 4, decoding to 750 x 500.
        while ((height / inSampleSize) > reqHeight
                || (width / inSampleSize) > reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Loads a scaled bitmap into a view, downsampled to fit the maximum
     * texture size.
     * @param imageView Image view.
     * @param res Resources.
     * @param resId Resource ID (see R.java).
     */
    static public void loadScaledBitmap(ImageView imageView, Resources res, int resId) {
        if (imageView == null)
            return;

        Integer defaultReqWidth = 1024, defaultReqHeight = 1024;

        // First decode with inJustDecodeBounds = true to check dimensions:
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels, needed before
        // choosing inSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options,
                defaultReqWidth, defaultReqHeight);
        String sampleSizeInfo = "Using sample size: " + options.inSampleSize;

        // Decode bitmap with inSampleSize set:
        Bitmap bitmap = null;
        // Must be reset, or the second decode would return no bitmap.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeResource(res, resId, options);

        if (bitmap != null) {
            String loadedInfo = "Loaded bitmap: " + bitmap;
            imageView.setImageBitmap(bitmap);
        }
    }
}
