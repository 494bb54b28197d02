/*
 * Decodes image files at a reduced size that fits a given box or the screen, and encodes bitmaps
 * to PNG bytes.
 */
package com.example.omar.entregas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class FotoUtils {

    /**
     * Decodifica la imagen reducida para que no pase de width x height.
     */
    public static Bitmap getScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // Doubles the sample size until both scaled sides fit; for a 4000x3000 file in a 1080x1920
        // box it tries 1 and 2, then stops at 4, giving 1000x750.
        while (Math.ceil((double) options.outWidth / inSampleSize) > width
                || Math.ceil((double) options.outHeight / inSampleSize) > height) {
            inSampleSize *= 2;
        }

        // A fresh Options so inJustDecodeBounds is false and pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Reduce la imagen al tamaño de la pantalla.
     */
    public static Bitmap getScaledBitmap(String path, Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return getScaledBitmap(path, size.x, size.y);
    }

    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static byte[] imageViewToByte(ImageView imageView) {
        return bitmapToByte(((BitmapDrawable) imageView.getDrawable()).getBitmap());
    }
}
