/*
 * Bridges platform callbacks into the game's native side. These cover gold, sharing, comments,
 * rewarded video, sockets, payment, subscription, login, image picking and QR codes, and each Java
 * wrapper forwards to one native method. Video, image-pick and QR-code callbacks go through
 * queueOnGLThread so they run on the Cocos2dx GL thread. The other wrappers call native code
 * directly on whatever thread invoked them.
 */
package com.weltaria.game;

import android.support.annotation.Keep;

import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@Keep //保证混淆编译后，该类和类中的函数名都不会被更改
public class UserGameHelper {
    /**
     * Synchronized on the class object, so two Java threads changing gold at once enter the native
     * call one after the other. The returned int is whatever the native side reports.
     */
    public static synchronized int changeUserGold(int changeNumber) {
        return nativeChangeUserGold(changeNumber);
    }


    public UserGameHelper() {
    }

    public static int getTotalUserGold() {
        return nativeGetTotalUserGold();
    }

    /**
     * Runs on the caller's thread, unlike the video callbacks below, so the native side receives
     * it wherever the platform delivered the share result.
     */
    public static void afterShareApp(int platform) {
        nativeAfterShareApp(platform);
    }


    public static void afterComment() {
        UserApp.LogD("好评回调了");
        nativeAfterComment();
    }

    /**
     * The native call is queued onto the GL thread instead of running on the caller's thread.
     * As in setVideoButtonStatus, it is dropped when there is no GL surface view.
     */
    public static void afterVideo(final int videoFlag) {
        queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeAfterVideo(videoFlag);
            }
        });
    }

    /**
     * Failure counterpart of afterVideo, with the same GL-thread queueing and the same silent drop
     * when no surface view exists.
     */
    public static void afterVideoFailed(final int videoFlag) {
        queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeAfterVideoFailed(videoFlag);
            }
        });
    }

    /**
     * The status reaches native code later on the GL thread, so a caller cannot rely on it having
     * been applied when this method returns.
     */
    public static void setVideoButtonStatus(final int status) {
        queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSetVideoButtonStatus(status);
            }
        });
    }

    public static void backKeyBoard() {
        nativeBackKeyBoard();
    }

    /**
     * The short carries the port's 16 bits; it is read as unsigned for the native call, so 40000
     * arrives as 40000.
     */
    public static String gameSocket(String llcommand, String ip, short port) {
        return nativeGameSocket(llcommand, ip, port & 0xFFFF);
    }

    /**
     * 向游戏返回订单状态
     */
    public static void trackPayResultToServer(String ordrID, String ordrStatus, String failMsg, String SDKOrdrID, long finishDate, String receipt) {
        nativeTrackPayResultToServer(ordrID, ordrStatus, failMsg, SDKOrdrID, finishDate, receipt);
    }

    public static void getSubscriptionResultCallBack(String pProductID, int iStatue) {
        nativeGetSubscriptionResultCallBack(pProductID, iStatue);
    }

    public static void loginCallback(int backcode, String backMsg) {
        nativeLoginCallback(backcode, backMsg);
    }

    public static boolean isInstallVersion() {
        return nativeIsInstallVersion();
    }

    /**
     * The path is captured by the Runnable, which is why the parameter is final. Native code sees
     * it only once the GL thread runs the queued event.
     */
    public static void imagePickCallback(final String filePath) {
        queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeImagePickCallback(filePath);
            }
        });
    }

    /**
     * Called directly rather than queued, so it runs on the caller's thread.
     */
    public static void cameraAlbumPermissionCallback(boolean enable) {
        nativeCameraAlbumPermissionCallback(enable);
    }

    public static void createQRcodeCallback(final String filePath){
        queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCreateQRcodeCallback(filePath);
            }
        });
    }

    /**
     * Queues a call to the game onto the GL thread; without a GL surface view it is dropped.
     */
    private static void queueOnGLThread(Runnable call) {
        // Looked up on every call, so a surface view created or destroyed between calls is picked
        // up each time.
        Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(call);
        }
    }

    // Java 调用游戏中的接口
    public static native boolean nativeIsInstallVersion();

    /**
     * Each declaration is bound by name to the game's native library; the public wrappers above
     * are the Java entry points that reach them.
     */
    public static native void nativeBackKeyBoard();

    public static native void nativeAfterVideo(int iRewardType);

    public static native void nativeAfterVideoFailed(int videoFlag);

    public static native void nativeSetVideoButtonStatus(int status);

    public static native void nativeAfterComment();

    public static native void nativeAfterShareApp(int platform);

    public static native int nativeChangeUserGold(int changeNumber);

    public static native int nativeGetTotalUserGold();

    public static native String nativeGameSocket(String llcommand, String ip, int port);

    public static native String nativeGameStaticSocket(String llcommand, String ip, int port);

    public static native boolean nativeGameDisconnectStaticSocket(String ip, int port);

    public static native void nativeTrackPayResultToServer(String ordrID, String ordrStatus, String failMsg, String SDKOrdrID, long finishDate, String receipt);

    public static native void nativeGetSubscriptionResultCallBack(String productID, int statuCode);

    public static native void nativeLoginCallback(int backcode, String backMsg);

    public static native void nativeImagePickCallback(String filePath);

    public static native void nativeCameraAlbumPermissionCallback(boolean enable);

    public static native void nativeCreateQRcodeCallback(String filePath);
}
