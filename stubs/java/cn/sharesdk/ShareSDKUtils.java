package cn.sharesdk;

/**
 * Stand-in for ShareSDK's set-up helper (the share and sign-in service is not part of this
 * project): there is nothing to prepare on this device.
 */
public class ShareSDKUtils {
    public static void prepare() {
    }

    public static void disableSSOWhenAuthorize(boolean disable) {
    }
}
