/*
 * Draws text as a QR code with ZXing and saves it as a PNG in the external cache directory, then
 * returns the file's path for sharing or showing. Any failure in encoding, drawing or writing
 * returns an empty string.
 */
package com.weltaria.app.common.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weltaria.common.camera.CameraUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class EncodingUtils {

    /**
     * Writes the QR code of the text, widthPix x heightPix, as a PNG in the cache and returns its
     * path; "" when it cannot be made.
     */
    public static String getPathQRCode(Context ctx, String content, int widthPix, int heightPix) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of one module leaves a thin quiet zone instead of ZXing's default of four.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Pixels are stored row by row. In a 200 x 200 image, the pixel at x=3, y=2
                    // goes to index 2 * 200 + 3 = 403.
                    pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, widthPix, heightPix, Bitmap.Config.ARGB_8888);
            File file = new File(CameraUtil.getExternalCacheDir(ctx),
                    "qrcode_" + Integer.toHexString((content + widthPix + "x" + heightPix).hashCode()) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        } catch (Exception e) {
            return "";
        }
    }
}
