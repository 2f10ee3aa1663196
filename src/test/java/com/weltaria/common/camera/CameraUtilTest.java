/*
 * Tests CameraUtil's album, camera and cancel paths, with a plain activity standing in for the
 * game. Each result that would come back is handed to CameraUtil.onActivityResult. That call must
 * start CropImgActivity, and the crop screen runs on the intent it received. Its answer is then
 * passed back, and the path of the scaled picture arrives in the ComImagePickBack callback. The
 * camera tests add a capture activity to the package manager, since CameraUtil only starts the
 * camera when one can handle the capture intent.
 */
package com.weltaria.common.camera;

import com.weltaria.AppRun;
import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.weltaria.Idle;
import com.wedobest.common.crop.CropImgActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraUtilTest extends AppRun {
    /**
     * JUnit builds a new test object for each test, so every test gets a fresh activity and an
     * empty picked slot for the callback to fill.
     */
    final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    final String[] picked = new String[1];
    final ComImagePickBack back = path -> picked[0] = path;

    @Before
    public void storageIsMounted() {
        // External storage is marked as mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The PNG is a blank ARGB picture of the given size, and the stream is closed here so the file
     * is complete before it is read.
     */
    static void writePicture(OutputStream out, int width, int height) throws Exception {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The crop screen runs on what CameraUtil asked, and its answer goes back as to the game. */
    String cropAndScale(int requestCode, Intent data) throws Exception {
        // The first result, whether from the album or the camera, must start the crop screen with
        // CROP_TYPE_PIC_FROM_CAMERA as its request code.
        CameraUtil.onActivityResult(true, 1, 1, back, act, requestCode, Activity.RESULT_OK, data);
        ShadowActivity.IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(CameraUtil.CROP_TYPE_PIC_FROM_CAMERA, crop.requestCode);
        Activity cropScreen = Robolectric.buildActivity(CropImgActivity.class, crop.intent).setup().get();
        // The crop screen finishes with RESULT_OK after setup alone, with no user input.
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop result is passed with null data. The path arrives later through the callback,
        // so the test waits until picked is set.
        CameraUtil.onActivityResult(true, 1, 1, back, act, crop.requestCode, Activity.RESULT_OK, null);
        assertTrue(Idle.until(() -> picked[0] != null, 5000));
        return picked[0];
    }

    @Test
    public void albumPictureIsCroppedAndScaled() throws Exception {
        File photo = new File(act.getCacheDir(), "photo.png");
        writePicture(new FileOutputStream(photo), 1600, 900);
        CameraUtil.requsetCameraAlbum(act, "album");
        ShadowActivity.IntentForResult album = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());

        // The 1600x900 picture comes back square, at MAX_SIDE on each side.
        String path = cropAndScale(album.requestCode, new Intent().setData(Uri.fromFile(photo)));
        Bitmap scaled = BitmapFactory.decodeFile(path);
        assertEquals(PictureUtils.MAX_SIDE, scaled.getWidth());
        assertEquals(PictureUtils.MAX_SIDE, scaled.getHeight());
    }

    void installCameraApp() throws Exception {
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    @Test
    public void cameraStartsOnItsGrantedPermissionAndOnlyWithACameraApp() throws Exception {
        // With activity checks on, and no camera app installed yet, the camera request must leave
        // nothing started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CameraUtil.requsetCameraAlbum(act, "camera");
        assertNull(shadowOf(act).getNextStartedActivityForResult());

        installCameraApp();
        // After a camera app is added, a granted answer for the camera request code starts the
        // capture intent.
        CameraUtil.onRequestCameraAlbumResult(act, CameraUtil.PREMISSION_REQUEST_CODE_CAMERA,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED}, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cameraPictureGoesThroughTheFileProvider() throws Exception {
        installCameraApp();

        CameraUtil.requsetCameraAlbum(act, "camera");
        ShadowActivity.IntentForResult capture = shadowOf(act).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a content Uri of the app's file provider, and the picture is
        // written through the content resolver.
        assertEquals("com.weltaria.number.ComFileProvider", output.getAuthority());
        writePicture(act.getContentResolver().openOutputStream(output), 300, 500);

        Bitmap scaled = BitmapFactory.decodeFile(cropAndScale(capture.requestCode, null));
        // The 300x500 capture comes back as 300 by 300.
        assertEquals(300, scaled.getWidth());
        assertEquals(300, scaled.getHeight());
    }

    @Test
    public void cancelAnswersAnEmptyPath() {
        // A cancelled album result calls back at once, with no wait, and gives an empty path.
        CameraUtil.onActivityResult(true, 1, 1, back, act, CameraUtil.GET_PIC_FROM_ALBUM, Activity.RESULT_CANCELED, null);
        assertEquals("", picked[0]);
    }
}
