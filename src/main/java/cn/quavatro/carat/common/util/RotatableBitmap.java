/*
 * Pairs a bitmap with a rotation in degrees and derives the Matrix and output size needed to draw
 * it turned about its center.
 */
package cn.quavatro.carat.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {

    private Bitmap bitmap;
    private int rotation;

    public RotatableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    public RotatableBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // Only this constructor reduces the angle modulo 360, so 450 becomes 90; setRotation
        // stores its value as given.
        this.rotation = rotation % 360;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Moves the bitmap center to the origin, rotates, then moves it to the center of the rotated
     * bounds; for 100x50 at 90 degrees: translate -50,-25, rotate, translate 25,50.
     */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (this.rotation != 0) {
            int centerX = bitmap.getWidth() / 2;
            int centerY = bitmap.getHeight() / 2;

            matrix.preTranslate(-centerX, -centerY);
            matrix.postRotate(this.rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    /**
     * True for 90 and 270 (quotients 1 and 3) and false for 0 and 180; angles between multiples of
     * 90 round toward zero, so 45 counts as no turn.
     */
    public boolean isQuarterTurn() {
        return (this.rotation / 90) % 2 != 0;
    }

    public int getRotatedWidth() {
        return isQuarterTurn() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getRotatedHeight() {
        return isQuarterTurn() ? bitmap.getWidth() : bitmap.getHeight();
    }
}
