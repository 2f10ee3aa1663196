/*
 * Runs an image pick from the camera or the gallery, optionally crops the image, then scales it on
 * a worker thread and gives the resulting path to a ComImagePickBack. The host activity starts a
 * pick with requsetCameraAlbum and must forward its onActivityResult and permission results to the
 * matching static methods here, which route by request code. A camera shot is written to TEMP_IMG
 * and sent to the crop screen. The crop is written to TEMP_IMG_AFTER_CROP, and that file is
 * scaled; a gallery image is either cropped first or scaled directly. Both temp files have fixed
 * names in the cache directory and every pick reuses them, so only one pick should be in flight at
 * a time.
 */
package com.weltaria.common.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.wedobest.common.crop.CropImgActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The permission codes (99xx), activity codes (98xx) and crop codes (97xx) are distinct, so each
 * result handler below ignores codes it does not own.
 */
public class CameraUtil {
    public static final String TAG = "CameraUtil";

    //权限请求回调 拍照
    public static final int PREMISSION_REQUEST_CODE_CAMERA = 9901;
    //权限请求回调 相册
    public static final int PREMISSION_REQUEST_CODE_ALBUM = 9902;

    //权限请求回调 拍照 需要使用者自己去实现回调
    public static final int PREMISSION_REQUEST_CODE_CAMERA_JUST = 9911;
    //权限请求回调 相册 需要使用者自己去实现回调
    public static final int PREMISSION_REQUEST_CODE_ALBUM_JUST = 9912;

    /**
     * 启动手机相机 的请求码
     */
    public static final int GET_PIC_FROM_CAMERA = 9801;
    /**
     * 启动手机相册 的请求码
     */
    public static final int GET_PIC_FROM_ALBUM = 9802;
    /**
     * 从相机获取图片 后调用裁剪
     */
    public static final int CROP_TYPE_PIC_FROM_CAMERA = 9701;
    /**
     * 从相册获取图片 后调用裁剪
     */
    public static final int CROP_TYPE_PIC_FROM_ALBUM = 9702;

    /**
     * 拍照后 存储的本地图 temp_img.jpg 裁剪完写裁剪后的文件到 temp_img_after_crop.jpg
     */
    public static final String TEMP_IMG = "temp_img.jpg";
    /**
     * Both temp names resolve inside getExternalCacheDir, so a new pick overwrites the previous
     * pick's files.
     */
    public static final String TEMP_IMG_AFTER_CROP = "temp_img_after_crop.jpg";

    /**
     * Permissions are not checked here; checking and requesting them are separate methods below.
     * type must be exactly "camera" or "album", matched case-sensitively, and anything else,
     * including null, throws.
     */
    public static void requsetCameraAlbum(Activity activity,String type) {
        if(TextUtils.equals("camera",type)) {
                getPicFromCamera(activity);
        }else if(TextUtils.equals("album",type)) {
                getPicFromAlbum(activity);
        }else {
            throw new RuntimeException("启动的入参不对 没有对应的type ");
        }
    }

    /**
     * Codes other than the four permission constants are ignored, so the host can forward every
     * permission result here. The CAMERA and ALBUM codes retry the pick on success, or else show a
     * dialog whose button opens this app's system settings page. The two JUST codes only report
     * granted or not to permissionBack, and do nothing when it is null.
     */
    public static void onRequestCameraAlbumResult(final Activity context,int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults,ComCheckPermission permissionBack) {
        if(requestCode == PREMISSION_REQUEST_CODE_CAMERA_JUST
                || requestCode == PREMISSION_REQUEST_CODE_ALBUM_JUST
                || requestCode == PREMISSION_REQUEST_CODE_CAMERA
                || requestCode == PREMISSION_REQUEST_CODE_ALBUM ) {
            switch (requestCode) {
                case PREMISSION_REQUEST_CODE_CAMERA:
                    // Every result that came back (requestPermissionsToCamera asks for one, others
                    // may ask for two) must be granted before it starts the camera. Anything else
                    // opens the settings prompt.
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults.length == 1 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        getPicFromCamera(context);
                    }else {
                        UserApp.showMessage2(context,
                                "权限申请",
                                "在设置-应用-权限管理中开启相机和读写手机存储权限，以正常使用拍照功能",
                                "去设置",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent  mIntent = new Intent();
                                mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                mIntent.setData(uri);
                                context.startActivity(mIntent);
                            }
                        }, null);
                    }
                    break;
                case PREMISSION_REQUEST_CODE_ALBUM:
                    // Only the first result is checked, matching the single storage permission
                    // that requestPermissionsToAlbum asks for.
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getPicFromAlbum(context);
                    }else {
                        UserApp.showMessage2(context,"权限申请",
                                "在设置-应用-权限管理中开启读写手机存储权限，以正常使用相册功能",
                                "去设置",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent  mIntent = new Intent();
                                mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                mIntent.setData(uri);
                                context.startActivity(mIntent);
                            }
                        }, null);
                    }
                    break;
                // flag is true only when the first result is granted; an empty grantResults, as
                // delivered when the request is interrupted, counts as denied.
                case PREMISSION_REQUEST_CODE_CAMERA_JUST: {
                    if(permissionBack != null) {
                        boolean flag = false;
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            flag = true;
                        }
                        permissionBack.onPermissionResult(flag);
                    }
                    break;
                }
                case PREMISSION_REQUEST_CODE_ALBUM_JUST:
                    if(permissionBack != null) {
                        boolean flag = false;
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            flag = true;
                        }
                        permissionBack.onPermissionResult(flag);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles only GET_PIC_FROM_CAMERA, GET_PIC_FROM_ALBUM and CROP_TYPE_PIC_FROM_CAMERA; both
     * crop overloads return under that last code for camera and gallery images alike. isNeedCrop
     * affects only gallery picks, because a camera shot is always cropped. aspectX and aspectY go
     * to the crop screen unchanged.
     */
    public static void onActivityResult(final boolean isNeedCrop,int aspectX,int aspectY, final ComImagePickBack pickBack,final Activity context, int requestCode, int resultCode, Intent data) {
        if(requestCode == GET_PIC_FROM_CAMERA || requestCode == GET_PIC_FROM_ALBUM || requestCode == CROP_TYPE_PIC_FROM_CAMERA) {
            // Any result other than RESULT_OK, such as the user backing out of the camera, gallery
            // or crop screen, reports an empty path to pickBack.
            if (Activity.RESULT_OK != resultCode ) {
                // Activity.RESULT_CANCELED 取消的结果
                UserApp.LogD("zhuge", "取消：" + requestCode);
                if( pickBack != null) {
                    pickBack.onImagePickSuccess("");
                }
            } else {
                switch (requestCode) {
                    case GET_PIC_FROM_CAMERA:
                        // The camera wrote its full-size picture here through the EXTRA_OUTPUT set
                        // in getPicFromCamera, because return-data was false. The path is rebuilt
                        // from the same directory and name rather than read from data.
                        File imgCameraFile = new File(getExternalCacheDir(context), TEMP_IMG);
                        cropRawPhoto(context,aspectX,aspectY, imgCameraFile);// 生成裁剪后的tempfile文件
                        break;
                    case CROP_TYPE_PIC_FROM_CAMERA:
                        File tempCropFile1 = new File(getExternalCacheDir(context), TEMP_IMG_AFTER_CROP);
                        Uri imgToScaleUri = Uri.fromFile(tempCropFile1);
                        scaleImg(context,imgToScaleUri,pickBack);
                        break;
                    case GET_PIC_FROM_ALBUM:
                        // Both branches turn the gallery Uri into a filesystem path string with
                        // UriForHasKitKatUtils, picking the lookup by whether the API level is at
                        // least 19.
                        if(isNeedCrop) {
                            // data解析成file对象
                            // 将File对象转换为Uri并启动系统图片裁剪程序
                            File imgAlbumFile;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                //4.4及以上系统使用这个方法处理图片相册图片返回的照片得到文件的绝对路径
                                imgAlbumFile = new File(UriForHasKitKatUtils.getPath(context, data.getData()));
                            } else {
                                //4.4以下系统处理图片的方法
                                imgAlbumFile = new File(UriForHasKitKatUtils.selectImage(context, data));
                            }
                            cropRawPhoto(context,aspectX,aspectY, imgAlbumFile);// 生成裁剪后的tempfile文件
                        }else {
                            // data解析成file对象
                            // 将File对象转换为Uri
                            Uri imgFromAlbumUri;
                            // Uri.parse on a bare path gives a Uri with no scheme; for example
                            // "/sdcard/a.jpg" parses to scheme null and path "/sdcard/a.jpg", and
                            // PictureUtils receives it that way.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                //4.4及以上系统使用这个方法处理图片相册图片返回的照片得到文件的绝对路径
                                imgFromAlbumUri = Uri.parse(UriForHasKitKatUtils.getPath(context, data.getData()));
                            } else {
                                //4.4以下系统处理图片的方法
                                imgFromAlbumUri = Uri.parse(UriForHasKitKatUtils.selectImage(context, data));
                            }
                            scaleImg(context,imgFromAlbumUri,pickBack);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Checks only WRITE_EXTERNAL_STORAGE, not the camera permission, and returns false if the
     * package lookup or the check throws. For apps targeting M or later the runtime grant decides.
     * For older targets PermissionChecker also looks at app-op state, where access can be revoked
     * even though the install-time grant stands.
     */
    public static boolean checkPermissionToCamera(Activity context,int successType) {
        boolean flag = false;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pkgInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                    flag = true;
                }
            } else {
                if (android.support.v4.content.PermissionChecker.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.support.v4.content.PermissionChecker.PERMISSION_GRANTED
                        ) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    /**
     * True when the system property ro.vivo.os.version reads as non-empty; a null or empty read
     * gives false.
     */
    public static boolean isVivo() {
        String vivoOs = getProp("ro.vivo.os.version");
        return !TextUtils.isEmpty(vivoOs);
    }

    /**
     * Runs the getprop shell command and returns the first line of its output, which is empty when
     * the property is unset. Returns null on an I/O failure or when there is no output line.
     * Closing the reader a second time has no effect.
     */
    public static String getProp(String property) {
        String serial = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            serial = input.readLine();
            input.close();
        } catch (IOException e) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return serial;
    }

    /**
     * Requests only WRITE_EXTERNAL_STORAGE, with successType as the request code. Pass
     * PREMISSION_REQUEST_CODE_CAMERA to have onRequestCameraAlbumResult restart the camera once
     * permission is granted, or the _JUST code to get a ComCheckPermission callback instead.
     */
    public static void requestPermissionsToCamera(Activity context,int successType) {
        ActivityCompat.requestPermissions(context, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, successType);
    }
    /**
     * Same check as checkPermissionToCamera: only WRITE_EXTERNAL_STORAGE, and false on any
     * exception.
     */
    public static boolean checkPermissionToAlbum(Activity context,int successType) {
        boolean flag = false;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pkgInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                    flag = true;
                }
            } else {
                if (android.support.v4.content.PermissionChecker.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.support.v4.content.PermissionChecker.PERMISSION_GRANTED
                ) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Same single-permission request; the ALBUM codes route the result through
     * onRequestCameraAlbumResult.
     */
    public static void requestPermissionsToAlbum(Activity context,int successType) {
        ActivityCompat.requestPermissions(context, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, successType);
    }

    /**
     * 从相机获取图片
     */
    public static void getPicFromCamera(Activity context) {
        // 指定照片拍完后要保存的地址
        if(!hasSdcard()) {
            UserApp.showToast(context,"未检测到存储卡");
        }else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 获取用来保存拍照后的图片的 file
            File tempFile = getTempFile(context,TEMP_IMG);
            // The action must already be set, because putOutputUriIntoIntent resolves this intent
            // to find the camera apps it grants access to. On false the toast has already been
            // shown and nothing starts.
            if (!putOutputUriIntoIntent(context,tempFile,intent)) {
                return;
            }
            // 因为要获取大图进行裁剪 所以不设置返回结果为true 设置为false 大图的Url写到output里
            intent.putExtra("return-data", false);
            // The result comes back to onActivityResult under GET_PIC_FROM_CAMERA.
            context.startActivityForResult(intent, GET_PIC_FROM_CAMERA);
        }
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only storage is treated as absent, and both pickers then
     * show a toast and start nothing.
     */
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 从相册获取图片
     */
    public static void getPicFromAlbum(Activity context) {
        if(!hasSdcard()) {
            UserApp.showToast(context,"未检测到存储卡");
        }else {
            // CATEGORY_OPENABLE limits the choice to images that can be opened as a stream; the
            // picked Uri comes back in data.getData() under GET_PIC_FROM_ALBUM.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra("return-data", true);
            context.startActivityForResult(intent, GET_PIC_FROM_ALBUM);
        }
    }

    /**
     * Creates an empty file only if none exists; an existing file is kept for the next writer to
     * overwrite. A failed creation is only logged, so the returned file may not exist.
     */
    public static File getTempFile(Activity context,String fileName) {
        // 创建File对象，用于存储裁剪后的图片，避免更改原图
        File outputImage = new File(getExternalCacheDir(context), fileName);
        try {
            if (!outputImage.exists()) {
                outputImage.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputImage;
    }

    /**
     * Falls back to the internal cache when no external cache directory is available, so the temp
     * files may end up in internal storage.
     */
    public static File getExternalCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();//设置保存路径
        if (cacheDir == null) {
            // 在一些特定情况下，上面的方法可能会返回null，保险起见，使用以下方法
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    /**
     * Returns false, with a toast, when no activity can take the intent: the caller must not start it.
     */
    public static boolean putOutputUriIntoIntent(Activity context,final File file,Intent intent) {
        Uri imgToCropUri ;
        // The Uri is computed first because the grants below must name the exact Uri that goes
        // into EXTRA_OUTPUT.
        imgToCropUri = getUriFromFile(context,file);

        if (hasNougat()) {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // With no matching activity this returns false before EXTRA_OUTPUT is added.
            if(resInfoList.size() == 0) {
                UserApp.showToast(context,"没有合适的相机应用程序");
                return false;
            }
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, imgToCropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.grantUriPermission(packageName, imgToCropUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The camera and the system crop intents both read this output extra to know where to
        // write.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgToCropUri);//添加output
        return true;
    }

    /**
     * 7.0后问题
     * 获取File对象的Uri路径，根据版本获取，7.0及以上使用FileProvider兼容
     *
     * @param context 上下文对象
     * @param file    目标文件的file对象
     * @return 目标文件对象的Uri
     */
    public static Uri getUriFromFile(Context context, File file) {
        Uri fileUri;
        if (hasNougat()) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".ComFileProvider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * 判断当前Android版本是否大于等于Android7.0
     *
     * @return 是否为7.0及以上
     */
    public static boolean hasNougat() {
        // Compares the device's API level, not the app's target SDK.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }


    /**
     * 使用系统裁剪程序裁剪图片
     */
    public static void cropRawPhoto(Activity context,int aspectX,int aspectY,Uri imgToCropUri) {
        // Data and type are set before putOutputUriIntoIntent, because that method resolves this
        // intent to find the crop apps to grant.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //设置数据uri和类型为图片类型
        intent.setDataAndType(imgToCropUri, "image/*");
        File tempFile = getTempFile(context,TEMP_IMG_AFTER_CROP);
        if (!putOutputUriIntoIntent(context,tempFile,intent)) {
            return;
        }
        // 设置可裁剪
        intent.putExtra("crop", "true");
        // Aspect extras go out only when both values are nonzero, otherwise the crop box is free;
        // for example (4,3) sends 4 and 3, while (0,3) sends neither.
        if(aspectX != 0 && aspectY != 0) {
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }

        // With return-data false the cropped image is written to the output Uri instead of coming
        // back as a bitmap in the result.
        intent.putExtra("return-data", false);//若为false则表示不返回数据

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The result returns as CROP_TYPE_PIC_FROM_CAMERA, whose handler reads
        // TEMP_IMG_AFTER_CROP.
        context.startActivityForResult(intent, CROP_TYPE_PIC_FROM_CAMERA);
    }


    /**
     * 使用内置裁剪页面裁剪图片，结果写到 temp_img_after_crop.jpg
     */
    public static void cropRawPhoto(Activity context,int aspectX,int aspectY,File imgFile) {
        // Passes absolute paths to the in-app CropImgActivity, which writes to TEMP_IMG_AFTER_CROP
        // and returns under CROP_TYPE_PIC_FROM_CAMERA.
        String srcFile = imgFile.getAbsolutePath();
        String outFile = getTempFile(context,TEMP_IMG_AFTER_CROP).getAbsolutePath();

        // The given values are passed on only when neither is 1; otherwise the screen gets 700 and
        // 700. For example (16,9) passes 16 and 9, (1,1) and (1,2) both pass 700 and 700, and
        // (0,0) passes 0 and 0.
        if(aspectX != 1 && aspectY != 1 ) {
            CropImgActivity.startForFile(context,srcFile,aspectX,aspectY,outFile,CROP_TYPE_PIC_FROM_CAMERA);
        }else {
            CropImgActivity.startForFile(context,srcFile,700,700,outFile,CROP_TYPE_PIC_FROM_CAMERA);
        }
    }
    /**
     * 以指定图片宽高放小后的截图路径作为回调
     *
     * @param imgToScaleUri   输入的图片路径
     * @param pickBack 选取后的图片路径的回调
     */
    public static void scaleImg(final Activity context, final Uri imgToScaleUri, final ComImagePickBack pickBack) {
        // Scaling runs on a new thread named scaleImgThread, and pickBack is called on that
        // thread, not the UI thread, so a callback that touches views must post back to the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception from PictureUtils leaves this empty, so a failure reaches pickBack
                // as "", the same value a cancelled pick reports.
                String localImgPath = "";
                try {
                    localImgPath = PictureUtils.getFilePathAfterScale(imgToScaleUri, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pickBack != null) {
                    pickBack.onImagePickSuccess(localImgPath);
                }
            }
        }, "scaleImgThread").start();
    }

}
