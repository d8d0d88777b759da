// Stand-in for Umeng share's UMImage (com.umeng.socialize.media): an image to share, with the format it
// is compressed to when handed to the platform.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap asBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return "UMImage[" + (bitmap == null ? "no bitmap" : bitmap.getWidth() + "x" + bitmap.getHeight())
                + ", " + compressFormat + "]";
    }
}
