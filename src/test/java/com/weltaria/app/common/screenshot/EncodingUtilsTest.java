/*
 * Checks that the QR code image that EncodingUtils.getPathQRCode writes decodes back to the exact
 * input text. The returned path is loaded as a bitmap and its 240x240 pixels become a luminance
 * source. That source is then binarized and read with a QR reader.
 */
package com.weltaria.app.common.screenshot;

import com.weltaria.AppRun;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class EncodingUtilsTest extends AppRun {

    @Test
    public void qrCodePngReadsBackAsItsText() throws Exception {
        // The non-ASCII characters in the query mean the round trip also checks how the payload's
        // characters are encoded.
        String text = "dbtopen://number?msg=邀请码42";
        Bitmap png = BitmapFactory.decodeFile(
                EncodingUtils.getPathQRCode(RuntimeEnvironment.getApplication(), text, 240, 240));
        assertEquals(240, png.getWidth());
        int[] pixels = new int[240 * 240];
        png.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }
}
