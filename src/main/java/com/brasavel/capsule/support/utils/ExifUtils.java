package com.brasavel.capsule.support.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /**
     * Rotation in degrees (0, 90, 180 or 270) that the picture's EXIF orientation asks for; 0 when
     * it has none or cannot be read.
     */
    public static int getExifRotation(String imagePath) {
        try {
            int orientation = new ExifInterface(imagePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
