package com.wedobest.common.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

/**
 * Stand-in for the maker's crop screen, which is not part of this project. Where the maker's lets
 * the user move the crop frame, this one takes the largest centred frame of the asked aspect,
 * writes it as a JPEG to the output file and returns RESULT_OK (RESULT_CANCELED when the input
 * is not a picture).
 */
public class CropImgActivity extends Activity {
    static final String EXTRA_SRC = "src", EXTRA_OUT = "out", EXTRA_ASPECT_X = "aspectX", EXTRA_ASPECT_Y = "aspectY";

    public static void startForFile(Activity act, String srcFile, int aspectX, int aspectY, String outFile, int requestCode) {
        Intent intent = new Intent(act, CropImgActivity.class);
        intent.putExtra(EXTRA_SRC, srcFile);
        intent.putExtra(EXTRA_OUT, outFile);
        intent.putExtra(EXTRA_ASPECT_X, aspectX);
        intent.putExtra(EXTRA_ASPECT_Y, aspectY);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        setResult(crop(in.getStringExtra(EXTRA_SRC), in.getIntExtra(EXTRA_ASPECT_X, 1),
                in.getIntExtra(EXTRA_ASPECT_Y, 1), in.getStringExtra(EXTRA_OUT)) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    static boolean crop(String srcFile, int aspectX, int aspectY, String outFile) {
        Bitmap src = BitmapFactory.decodeFile(srcFile);
        if (src == null || aspectX <= 0 || aspectY <= 0) {
            return false;
        }
        int w = src.getWidth(), h = src.getHeight();
        if ((long) w * aspectY > (long) h * aspectX) {
            w = (int) ((long) h * aspectX / aspectY);
        } else {
            h = (int) ((long) w * aspectY / aspectX);
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            return cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            return false;
        }
    }
}
