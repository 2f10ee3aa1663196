package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's answer listener (the share and sign-in service is not part of this
 * project).
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
