/*
 * Checks the picture features the game calls: picking from the album and then cropping, the
 * permission answer, copying to the DCIM folder, and making QR codes at once or in the background.
 * Results come back through recorded native calls that carry a file path or a flag. setUp mounts
 * external storage and starts a new game before each test, so external paths resolve.
 */
package com.weltaria.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.weltaria.AppRun;
import com.weltaria.Game;
import com.weltaria.Idle;
import com.weltaria.host.NativeGame;
import com.weltaria.number.AppActivity;
import com.wedobest.common.crop.CropImgActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PicturesTest extends AppRun {
    AppActivity game;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Game.start();
    }

    /**
     * Waits up to 5000 ms for the named native call and returns its first argument.
     */
    static Object nativeArg(String name) throws InterruptedException {
        assertTrue(Idle.until(() -> NativeGame.last(name) != null, 5000));
        return NativeGame.last(name).args[0];
    }

    /**
     * Writes a blank PNG of the given size into the cache directory as input for the picture
     * flows.
     */
    File picture(String name, int width, int height) throws Exception {
        File file = new File(game.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void albumPictureReachesTheGameCroppedAndScaled() throws Exception {
        File photo = picture("photo.png", 1000, 800);
        // The album answer, a file URI, makes the game start a crop request; CropImgActivity is
        // built from that request and its result code is passed back. From a 1000 by 800 source
        // the game then receives a path to a 720 by 720 picture.
        GameActHelper.requsetAlbumStatic();
        ShadowActivity.IntentForResult album = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        Activity cropScreen = Robolectric.buildActivity(CropImgActivity.class, crop.intent).setup().get();
        shadowOf(game).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), null);

        Bitmap picked = BitmapFactory.decodeFile((String) nativeArg("nativeImagePickCallback"));
        assertEquals(720, picked.getWidth());
        assertEquals(720, picked.getHeight());
    }

    @Test
    public void cameraPermissionAnswerReachesTheGame() throws Exception {
        GameActHelper.requestCameraPermissionStatic();
        // The answer must come back with request code 9911; a granted result reports true to the
        // game.
        assertEquals(9911, shadowOf(game).getLastRequestedPermission().requestCode);
        game.onRequestPermissionsResult(9911, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, nativeArg("nativeCameraAlbumPermissionCallback"));

        // Opening the access settings starts the application-details settings screen.
        GameActHelper.jumpToSetAccessRightStatic();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void pictureIsSavedToTheGallery() throws Exception {
        File shot = picture("score.png", 10, 10);
        // The copy is done by the time this call returns, since the saved file under DCIM/Camera
        // already matches the source length; the success toast may appear later.
        GameActHelper.copy2SystemDCIM(shot.getPath());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/score.png");
        assertEquals(shot.length(), saved.length());
        assertTrue(Idle.until(() -> game.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void qrCodesAreMadeAtOnceAndInTheBackground() throws Exception {
        // The sync call returns the path directly, and the file decodes to the requested width;
        // the async call returns its path through nativeCreateQRcodeCallback.
        String now = GameActHelper.createQRcodeSyncStatic("https://number.example", 200, 200);
        assertEquals(200, BitmapFactory.decodeFile(now).getWidth());
        GameActHelper.createQRcodeAsyncStatic("https://number.example/2", 160, 160);
        String later = (String) nativeArg("nativeCreateQRcodeCallback");
        assertEquals(160, BitmapFactory.decodeFile(later).getHeight());
    }
}
