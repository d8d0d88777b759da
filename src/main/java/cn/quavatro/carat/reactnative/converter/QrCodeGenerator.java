/*
 * Renders text as a QR code bitmap with ZXing. encodeQrCode fixes UTF-8, error-correction level H,
 * a margin of 2 and black on white, then delegates. encodeQrCodeWithOptions turns its options into
 * encoder hints, encodes a BitMatrix of the requested size and copies every module into an
 * ARGB_8888 pixel array.
 */
package cn.quavatro.carat.reactnative.converter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeGenerator {

  @Nullable
  public static Bitmap encodeQrCode(String content, int width, int height) {
    // Level H is the strongest QR error-correction level, which leaves the code readable with part
    // of it covered.
    return encodeQrCodeWithOptions(content, width, height, "UTF-8",
        ErrorCorrectionLevel.H, 2, Color.BLACK,
        Color.WHITE);
  }

  @Nullable
  public static Bitmap encodeQrCodeWithOptions(String content, int width, int height,
      @Nullable String characterSet, @Nullable ErrorCorrectionLevel errorCorrectionLevel,
      int margin, @ColorInt int foregroundColor, @ColorInt int backgroundColor) {
    // Empty content or a size of zero or less returns null. An encoding failure also returns null.
    if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) return null;
    Bitmap bitmap = null;
    try {
      // A hint is added only when it is set. An empty character set, a null level or a margin of
      // zero or less leaves ZXing's default for that hint.
      Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
      if (!TextUtils.isEmpty(characterSet)) {
        hints.put(EncodeHintType.CHARACTER_SET, characterSet);
      }
      if (errorCorrectionLevel != null) {
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
      }
      if (margin > 0) {
        hints.put(EncodeHintType.MARGIN, margin);
      }
      BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
      // Pixels are stored row by row: (column, row) sits at row * width + column. For example,
      // column 3 of row 2 in a 100-wide image is index 203.
      int[] pixels = new int[width * height];
      for (int row = 0; row < height; row++) {
        for (int column = 0; column < width; column++) {
          if (matrix.get(column, row)) {
            pixels[row * width + column] = foregroundColor;
          } else {
            pixels[row * width + column] = backgroundColor;
          }
        }
      }
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      // The stride equals width because the array has no padding between rows.
      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    } catch (WriterException e) {
      // On an encoding failure bitmap stays null, so the caller gets null.
      e.printStackTrace();
    }
    return bitmap;
  }
}
