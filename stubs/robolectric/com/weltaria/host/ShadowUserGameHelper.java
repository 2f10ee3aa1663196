/*
 * Robolectric shadow of UserGameHelper's native calls: each records its name and arguments in
 * NativeGame. Gold is a static total from zero, so a change of 5 and then -2 answers 5, then 3.
 * reset() zeroes it and clears the record. nativeIsInstallVersion always answers true, and
 * nativeGameSocket an empty string.
 */
package com.weltaria.host;

import com.weltaria.game.UserGameHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of UserGameHelper (see NativeGame): each call is recorded. The game
 * keeps the player's gold; the game on this host is always a new install.
 */
@Implements(UserGameHelper.class)
public class ShadowUserGameHelper {
    private static int gold = 0;

    @Implementation
    protected static synchronized int nativeChangeUserGold(int changeNumber) {
        gold += changeNumber;
        NativeGame.record("nativeChangeUserGold", changeNumber);
        return gold;
    }

    @Implementation
    protected static synchronized int nativeGetTotalUserGold() {
        NativeGame.record("nativeGetTotalUserGold");
        return gold;
    }

    @Implementation
    protected static boolean nativeIsInstallVersion() {
        NativeGame.record("nativeIsInstallVersion");
        return true;
    }

    @Implementation
    protected static void nativeBackKeyBoard() {
        NativeGame.record("nativeBackKeyBoard");
    }

    @Implementation
    protected static void nativeAfterVideo(int rewardType) {
        NativeGame.record("nativeAfterVideo", rewardType);
    }

    @Implementation
    protected static void nativeAfterVideoFailed(int videoFlag) {
        NativeGame.record("nativeAfterVideoFailed", videoFlag);
    }

    @Implementation
    protected static void nativeSetVideoButtonStatus(int status) {
        NativeGame.record("nativeSetVideoButtonStatus", status);
    }

    @Implementation
    protected static void nativeAfterComment() {
        NativeGame.record("nativeAfterComment");
    }

    @Implementation
    protected static void nativeAfterShareApp(int platform) {
        NativeGame.record("nativeAfterShareApp", platform);
    }

    @Implementation
    protected static String nativeGameSocket(String command, String ip, int port) {
        NativeGame.record("nativeGameSocket", command, ip, port);
        return "";
    }

    @Implementation
    protected static void nativeTrackPayResultToServer(String orderId, String status, String failMsg,
                                                       String sdkOrderId, long finishDate, String receipt) {
        NativeGame.record("nativeTrackPayResultToServer", orderId, status, failMsg, sdkOrderId, finishDate, receipt);
    }

    @Implementation
    protected static void nativeGetSubscriptionResultCallBack(String productId, int status) {
        NativeGame.record("nativeGetSubscriptionResultCallBack", productId, status);
    }

    @Implementation
    protected static void nativeLoginCallback(int code, String msg) {
        NativeGame.record("nativeLoginCallback", code, msg);
    }

    @Implementation
    protected static void nativeImagePickCallback(String filePath) {
        NativeGame.record("nativeImagePickCallback", filePath);
    }

    @Implementation
    protected static void nativeCameraAlbumPermissionCallback(boolean enable) {
        NativeGame.record("nativeCameraAlbumPermissionCallback", enable);
    }

    @Implementation
    protected static void nativeCreateQRcodeCallback(String filePath) {
        NativeGame.record("nativeCreateQRcodeCallback", filePath);
    }

    static synchronized void reset() {
        gold = 0;
        NativeGame.clear();
    }
}
