/*
 * Scales a picture for upload. It opens the picture as a content Uri, or as a file when the Uri
 * has no scheme. It reads the size first and then decodes at a power-of-two sample size. It scales
 * the result so its longer side is at most MAX_SIDE. Last, it writes a JPEG at quality 90 into the
 * cache directory that CameraUtil gives. Decoding twice lets the first pass read only the size, so
 * a large picture is never fully loaded into memory.
 */
package com.weltaria.common.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureUtils {
    /** The longer side of a scaled picture, in pixels. */
    public static final int MAX_SIDE = 720;

    /**
     * Writes the picture, scaled down so that neither side is over MAX_SIDE, as a JPEG in the
     * cache and returns its path. The Uri may be a plain path.
     */
    public static String getFilePathAfterScale(Uri imgUri, Activity context) throws IOException {
        // A Uri without a scheme holds a bare file path, which the content resolver cannot open
        // until it is turned into a file Uri.
        Uri src = imgUri.getScheme() == null ? Uri.fromFile(new File(imgUri.getPath())) : imgUri;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass reads only outWidth and outHeight and returns no bitmap.
        bounds.inJustDecodeBounds = true;
        decode(context, src, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while the halved longer side is still at least MAX_SIDE. So the
        // decoded side stays at or above MAX_SIDE and the scaling below only shrinks it. For
        // 4000x3000: 4000/2=2000 gives 2, 4000/4=1000 gives 4, and 4000/8=500 stops the loop, so
        // about 1000x750 is decoded.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, src, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + imgUri);
        }
        // For that 1000x750 decode, scale is 720/1000=0.72, which gives 720x540. A smaller picture
        // gets a scale capped at 1 and keeps its size.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The time in the name gives each call its own file, so an earlier result is not
        // overwritten.
        File out = new File(CameraUtil.getExternalCacheDir(context), "img_scaled_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        return out.getPath();
    }

    private static Bitmap decode(Activity context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
