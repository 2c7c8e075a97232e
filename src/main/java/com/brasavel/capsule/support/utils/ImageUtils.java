/*
 * Shrinks image files and loads remote images into views. compressImage and resampleImage both
 * read only the bounds first, decode at a reduced sample size, then re-encode as JPEG through
 * writeToFile. resampleImage also scales the result to fit 400 pixels and applies the EXIF
 * rotation. The display overloads fill in default placeholder drawables and hand work to one
 * lazily created xUtils BitmapUtils, optionally wrapping the caller's callback in
 * BitmapLoadResult.
 */
package com.brasavel.capsule.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.it.capsule.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.brasavel.capsule.support.debug.L;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

  public static final int IMAGE_MAX_WIDTH = 400;
  public static final int IMAGE_MAX_HEIGHT = 400;

  public static void compressImage(String filepath, int quality) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // With inJustDecodeBounds set, this decode fills only outWidth and outHeight; the returned
    // bitmap is not used.
    Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
    int scale = 1;
    // power-of-two sample size that brings the longer side close to the limit
    if (options.outWidth > IMAGE_MAX_HEIGHT
        || options.outHeight > IMAGE_MAX_WIDTH) {
      // The exponent is log base 0.5 of 400 divided by the longer side, rounded. For 1600x1200
      // that is log(0.25)/log(0.5) = 2, so scale is 4 and the decode is 400x300. For a 1000-pixel
      // side it is about 1.32, which rounds to 1, giving scale 2 and a 500-pixel side, so the
      // result can stay above 400.
      scale = (int) Math
          .pow(
              2.0,
              (int) Math.round(Math.log(IMAGE_MAX_HEIGHT
                  / (double) Math.max(options.outHeight, options.outWidth))
                  / Math.log(0.5)));
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = scale;
    bitmap = BitmapFactory.decodeFile(filepath, options);
    // The output overwrites the source file, so the original image data is replaced.
    writeToFile(filepath, bitmap, quality);
  }

  public static boolean resampleImage(String imgOriginalpath,
      String imgSearchPath, int qulity) {
    boolean result = false;
    BitmapFactory.Options bfo = new BitmapFactory.Options();
    bfo.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imgOriginalpath, bfo);

    BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
    // getClosestResampleSize gives the largest whole factor that keeps the longer side at or above
    // 400, e.g. 4 for a 1600-pixel side.
    optsDownSample.inSampleSize = getClosestResampleSize(bfo.outWidth,
        bfo.outHeight, IMAGE_MAX_WIDTH);

    Bitmap bmpt = BitmapFactory.decodeFile(imgOriginalpath, optsDownSample);
    // A null bitmap means the file could not be decoded; the method then returns false without
    // writing.
    if (bmpt != null) {
      Matrix m = new Matrix();
      // Sampling only gets close to the limit, so any side still over 400 is scaled down exactly;
      // a 500x375 bitmap becomes 400x300.
      if (bmpt.getWidth() > IMAGE_MAX_WIDTH
          || bmpt.getHeight() > IMAGE_MAX_HEIGHT) {
        BitmapFactory.Options optsScale = getResampling(bmpt.getWidth(),
            bmpt.getHeight(), IMAGE_MAX_WIDTH);
        float sx = (float) optsScale.outWidth / (float) bmpt.getWidth();
        float sy = (float) optsScale.outHeight / (float) bmpt.getHeight();

        m.postScale(sx, sy);
      }
      int rotation = ExifUtils.getExifRotation(imgOriginalpath);
      if (rotation != 0) {
        m.postRotate(rotation);
      }
      // Scale and rotation are applied in one filtered pass, and a rotated result may have width
      // and height swapped.
      bmpt = Bitmap.createBitmap(bmpt, 0, 0, bmpt.getWidth(), bmpt.getHeight(),
          m, true);

      result = writeToFile(imgSearchPath, bmpt, qulity);
    }
    return result;

  }

  /**
   * Options is used only to carry the target size: the longer side (cx on a tie) is scaled to max
   * and both sides are rounded half up.
   */
  private static BitmapFactory.Options getResampling(int cx, int cy, int max) {
    float scaleVal = 1.0f;
    BitmapFactory.Options bfo = new BitmapFactory.Options();
    if (cx > cy) {
      scaleVal = (float) max / cx;
    } else if (cy > cx) {
      scaleVal = (float) max / cy;
    } else {
      scaleVal = (float) max / cx;
    }

    bfo.outWidth = (int) (cx * scaleVal + 0.5f);
    bfo.outHeight = (int) (cy * scaleVal + 0.5f);
    return bfo;
  }

  private static int getClosestResampleSize(int cx, int cy, int maxDim) {
    int max = Math.max(cx, cy);

    int resample = 1;
    // The loop stops at the first factor whose multiple exceeds the longer side and steps back
    // one; a side under maxDim ends at 0, which the check below turns into 1.
    for (resample = 1; resample < Integer.MAX_VALUE; resample++) {
      if (resample * maxDim > max) {
        resample--;
        break;
      }
    }

    if (resample <= 0) {
      resample = 1;
    }
    return resample;
  }

  /**
   * Writes JPEG at the given quality and returns true once the stream opened and compress ran
   * without an IOException; a null bitmap only logs a warning.
   */
  private static boolean writeToFile(String file, Bitmap bitmap, int quality) {
    boolean result = false;
    if (bitmap == null) {
      L.w("Can't write file. Bitmap is null.");
    } else {
      BufferedOutputStream bos = null;
      try {
        bos = new BufferedOutputStream(new FileOutputStream(file));
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        L.d("Writing file: " + file);
        result = true;
      } catch (IOException e) {
        L.e(e.getMessage());
      } finally {
        if (bos != null) {
          try {
            // The bitmap is recycled whenever the stream was opened, so callers must not use it
            // after writing.
            bitmap.recycle();
            bos.flush();
            bos.close();
          } catch (IOException e) {
            L.e("Could not close file.");
          }
        }
      }
    }
    return result;
  }

  /**
   * Created on the first display call with the application context, then shared by all later
   * calls.
   */
  private static BitmapUtils bitmapUtils;

  private static BitmapUtils getBitmapUtil(Context context) {
    if (bitmapUtils == null) {
      bitmapUtils = new BitmapUtils(context);
    }

    return bitmapUtils;
  }

  public static interface ImageLoadCallback<T extends View> {

    public void onLoadFailed(T container, String uri, Drawable drawable);

    public void onLoadCompleted(T container, String uri, Bitmap bitmap,
        BitmapDisplayConfig config, BitmapLoadFrom from);

  }

  /**
   * Adapts xUtils' BitmapLoadCallBack to ImageLoadCallback by forwarding both results unchanged,
   * so callers depend only on the interface.
   */
  public static class BitmapLoadResult<T extends View> extends
      BitmapLoadCallBack<T> {

    private ImageLoadCallback<T> callabck;

    public BitmapLoadResult(ImageLoadCallback<T> callabck) {
      super();
      this.callabck = callabck;
    }

    @Override
    public void onLoadCompleted(T v, String url, Bitmap bitmap,
        BitmapDisplayConfig config, BitmapLoadFrom from) {
      callabck.onLoadCompleted(v, url, bitmap, config, from);
    }

    @Override
    public void onLoadFailed(T v, String url, Drawable drawable) {
      callabck.onLoadFailed(v, url, drawable);
    }

  }

  public static <T extends View> void displayImage(Context context,
      T container, String url) {
    displayImage(context, container, url, 0, 0, null);
  }

  public static <T extends View> void displayImage(Context context,
      T container, String url, int failedRes, int loadingRes) {
    displayImage(context, container, url, failedRes, loadingRes, null);
  }

  public static <T extends View> void displayImage(Context context,
      T container, String url, ImageLoadCallback<T> callabck) {
    displayImage(context, container, url, 0, 0, callabck);
  }

  /**
   * A resource ID of 0 selects user_default_image_g for that state, so the shorter overloads show
   * this placeholder for both loading and failure. The application context serves both resources
   * and the shared BitmapUtils.
   */
  public static <T extends View> void displayImage(Context context,
      T container, String url, int failedRes, int loadingRes,
      ImageLoadCallback<T> callabck) {
    Context applicationContext = context.getApplicationContext();
    BitmapDisplayConfig bdc = new BitmapDisplayConfig();

    if (loadingRes != 0) {
      bdc.setLoadingDrawable(applicationContext.getResources().getDrawable(
          loadingRes));
    } else {
      bdc.setLoadingDrawable(applicationContext.getResources().getDrawable(
          R.drawable.user_default_image_g));
    }

    if (failedRes != 0) {
      bdc.setLoadFailedDrawable(applicationContext.getResources().getDrawable(
          failedRes));
    } else {
      bdc.setLoadFailedDrawable(applicationContext.getResources().getDrawable(
          R.drawable.user_default_image_g));
    }

    if (callabck != null) {
      getBitmapUtil(applicationContext).display(container, url, bdc,
          new BitmapLoadResult<T>(callabck));
    } else {
      getBitmapUtil(applicationContext).display(container, url, bdc);
    }

  }
}
