package com.garrero.jimmysbackyardbbq.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap cropping and masking.
 */
public class ImageHelper {

    /**
     * Removes the blank rows (transparent or white) above and below the
     * picture.
     *
     * @param bitmap
     * @return the cropped bitmap, or the given one if there is nothing to crop
     */
    public static Bitmap cropVerticalWhitesapce(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];

        int top = 0;
        while (top < height && isBlankRow(bitmap, row, top)) {
            top++;
        }
        if (top == height) {
            return bitmap;
        }

        int bottom = height - 1;
        while (bottom > top && isBlankRow(bitmap, row, bottom)) {
            bottom--;
        }

        if (top == 0 && bottom == height - 1) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, top, width, bottom - top + 1);
    }

    private static boolean isBlankRow(Bitmap bitmap, int[] row, int y) {
        bitmap.getPixels(row, 0, row.length, 0, y, row.length, 1);
        for (int pixel : row) {
            if (Color.alpha(pixel) != 0 && (pixel & 0x00FFFFFF) != 0x00FFFFFF) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rounds the corners of the bitmap.
     *
     * @param bitmap
     * @param topLeft radius of the top left corner
     * @param topRight radius of the top right corner
     * @param bottomRight radius of the bottom right corner
     * @param bottomLeft radius of the bottom left corner
     * @return a new mutable bitmap of the same size
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float[] radii = new float[] { topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft };
        Path path = new Path();
        path.addRoundRect(new RectF(rect), radii, Path.Direction.CW);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Cuts the largest centred circle out of the bitmap; the rest becomes
     * transparent.
     *
     * @param bitmap
     * @return a new square bitmap, or null when there is no bitmap
     */
    public static Bitmap maskOutRound(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Rect src = new Rect(left, top, left + size, top + size);
        Rect dst = new Rect(0, 0, size, size);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }
}
