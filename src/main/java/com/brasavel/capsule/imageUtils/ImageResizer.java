package com.brasavel.capsule.imageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads pictures scaled down to a wanted size. processBitmap takes a file path here; subclasses
 * load from other sources.
 */
public class ImageResizer {

    protected int mImageWidth;

    protected int mImageHeight;

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    protected Bitmap processBitmap(Object data) {
        return decodeSampledBitmapFromFile(String.valueOf(data), mImageWidth, mImageHeight);
    }

    /**
     * Decodes a picture file, subsampled by the largest power of two that keeps it at least
     * reqWidth by reqHeight. Null when the file cannot be decoded.
     */
    private static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * Writes srcPath, scaled to fit within maxWidth by maxHeight, as a JPEG of the given quality
     * to destPath. Returns destPath, or null when the picture cannot be read or written.
     */
    public static String compressImage(String srcPath, String destPath, int maxWidth,
            int maxHeight, int quality) {
        Bitmap bitmap = decodeSampledBitmapFromFile(srcPath, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(),
                (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return destPath;
        } catch (IOException e) {
            return null;
        }
    }
}
