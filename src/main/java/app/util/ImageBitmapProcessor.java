/*
 * Extends the image-loading task so that it caches into the external cache directory and can
 * reshape each loaded bitmap before it is shown. A caller picks one reshaping step by calling
 * enableCircleMode or enableFullWidthMode, and must do so before transform runs, because transform
 * reads the flags when it is called. transform passes the bitmap to the nested static BitmapOps
 * helpers, which scale it to the screen width, crop it to a circle, or scale it to a width minus a
 * margin. Each helper catches its own exceptions and returns null, so transform can return null.
 */
package app.util;

import util.AppUtils;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;

import app.task.ImageLoadTask;

public class ImageBitmapProcessor extends ImageLoadTask {

    /**
     * Mode flags, all false by default. When more than one is set, transform applies only the
     * first in the order full width, circle, margin.
     */
    boolean fullWidthMode = false;
    boolean marginWidthMode = false;
    boolean circleMode = false;

    public ImageBitmapProcessor(Context context, ImageView imageView, String imageURL) {
        super(context, imageView, imageURL);
    }

    @Override
    public String getCachePath(Context context) {
        File externalCache = FilePaths.CacheDirs.getExternalCacheDir(context);
        return externalCache.getAbsolutePath();
    }

    @Override
    public Bitmap transform(Bitmap original) {
        if (fullWidthMode) {
            original = BitmapOps.applyScreenWidth(context, original);
        } else if (circleMode) {
            original = BitmapOps.toCircle(original);
        } else if (marginWidthMode) {
            original = BitmapOps.applyWithMargin(context, original);
        }
        return original;
    }

    public void enableCircleMode() {
        circleMode = true;
    }

    public void enableFullWidthMode() {
        fullWidthMode = true;
    }

    private static abstract class BitmapOps {

        static Bitmap applyScreenWidth(Context context, Bitmap original) {
            return scaleToScreenWidth(context, original);
        }

        static Bitmap applyWithMargin(Context context, Bitmap original) {
            return scaleWithMargin(context, original);
        }

        /**
         * Resizes the bitmap to 300x300, then draws it through a clamped shader as a circle
         * centred in a new ARGB_8888 bitmap. With 300x300 the centre is (150,150) and the radius
         * is 150, so the corners outside the circle stay transparent. Any exception is printed and
         * null is returned.
         */
        public static Bitmap toCircle(Bitmap original) {
            Bitmap result = null;
            try {
                if (original != null) {
                    // resize takes the height first and the width second; with 300 for both, the
                    // order makes no difference here.
                    original = resize(original, 300, 300);
                }
                result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);
                Canvas canvas = new Canvas(result);
                canvas.drawCircle(original.getWidth() / 2, original.getHeight() / 2,
                        original.getWidth() / 2, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Keeps the aspect ratio while matching the screen width. Example: a 400x300 bitmap on a
         * 1080-pixel-wide screen becomes 1080x810, since (1080/400)*300 = 810. The context is cast
         * to Activity, so any other Context ends in the catch block and null is returned.
         */
        private static Bitmap scaleToScreenWidth(Context context, Bitmap original) {
            Bitmap scaled = null;
            try {
                int width = original.getWidth();
                int height = original.getHeight();
                Point size = AppUtils.getScreenSize((Activity) context);
                int newWidth = size.x;
                int newHeight = (int) ((newWidth / (float) width) * height);
                scaled = Bitmap.createScaledBitmap(original, newWidth, newHeight, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return scaled;
        }

        /**
         * Uses the full screen width in portrait and half of it in landscape, then subtracts 80dp.
         * Example: a 1080-pixel portrait screen at density 3 gives 1080 - 240 = 840. The height is
         * that width times PlanStore.MIN_DAYS divided by PlanStore.MAX_DAYS. The aspect ratio of
         * the source is ignored, and the context must be an Activity.
         */
        private static Bitmap scaleWithMargin(Context context, Bitmap original) {
            Bitmap scaled = null;
            try {
                Point size = AppUtils.getScreenSize((Activity) context);
                DisplayMetrics metrics = ((Activity) context).getResources().getDisplayMetrics();
                int screenWidth = size.x;
                if (AppUtils.getOrientation((Activity) context) == Configuration.ORIENTATION_LANDSCAPE) {
                    screenWidth = (int) (screenWidth / 2);
                }
                int width = (int) (screenWidth - 80.0F * metrics.density);
                // The multiplication runs before the integer division, so precision is lost only
                // in the final division.
                int height = width * PlanStore.MIN_DAYS / PlanStore.MAX_DAYS;

                scaled = Bitmap.createScaledBitmap(original, width, height, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return scaled;
        }

        /**
         * Scales through a Matrix with filtering on. Each axis is stretched on its own, so the
         * aspect ratio is not kept unless the requested size matches it.
         */
        public static Bitmap resize(Bitmap original, int newHeight, int newWidth) {
            int width = original.getWidth();
            int height = original.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(original, 0, 0, width, height, matrix,
                    true);
        }
    }
}
