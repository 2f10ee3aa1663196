package com.weltaria.common.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File paths of the pictures that the album hands back.
 */
public class UriForHasKitKatUtils {
    static final String PICKED_IMG = "temp_img_picked.jpg";

    /**
     * The file behind the Uri: a file Uri's own path, else the media store's path of a content
     * Uri, else (a document or a provider without paths) a copy of its content in the cache.
     */
    public static String getPath(Activity context, Uri uri) {
        // A Uri without a scheme is taken as a bare path.
        if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any failure of the query, such as a missing DATA column or refused access, falls through
        // to the copy.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
        }
        // The media store path is used only if this app can read that file; otherwise the content
        // is copied.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        // Every copy uses the same name, so a later pick overwrites the file of the previous one.
        File copy = new File(CameraUtil.getExternalCacheDir(context), PICKED_IMG);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            // null when the content cannot be opened or read, or the copy cannot be written.
            return null;
        }
        return copy.getPath();
    }

    /**
     * The path of the picture in an album result (before KitKat).
     */
    public static String selectImage(Activity context, Intent data) {
        // data must carry a Uri, since getPath reads its scheme.
        return getPath(context, data.getData());
    }
}
