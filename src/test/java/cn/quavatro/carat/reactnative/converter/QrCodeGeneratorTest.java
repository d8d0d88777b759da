package cn.quavatro.carat.reactnative.converter;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QrCodeGeneratorTest {

    @Test
    public void encodesContentIntoBitmapOfAskedSize() {
        Bitmap bitmap = QrCodeGenerator.encodeQrCode("carat://user/42", 120, 120);
        assertEquals(120, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());
        // the quiet zone is background, the finder pattern's outer ring starts right after it
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        int black = 0;
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                if (bitmap.getPixel(x, y) == Color.BLACK) black++;
            }
        }
        assertEquals(true, black > 120 * 120 / 5);
    }

    @Test
    public void emptyContentOrNegativeSizeGivesNull() {
        assertNull(QrCodeGenerator.encodeQrCode("", 100, 100));
        assertNull(QrCodeGenerator.encodeQrCode("x", -1, 100));
    }
}
