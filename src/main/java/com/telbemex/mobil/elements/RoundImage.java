/*
 * Cuts a picture to a square bitmap with an antialiased circular mask.
 */
package com.telbemex.mobil.elements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Cuts contact pictures to a circle.
 */
public class RoundImage {

    // the largest circle centred in the picture; the corners outside it become transparent
    public static Bitmap getRoundImage(Bitmap image) {
        int size = Math.min(image.getWidth(), image.getHeight());
        // ARGB_8888 has an alpha channel, so pixels outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN draws the picture only where the circle was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centre crop: a 200×120 picture gives size 120, left 40 and top 0.
        int left = (image.getWidth() - size) / 2;
        int top = (image.getHeight() - size) / 2;
        canvas.drawBitmap(image, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
