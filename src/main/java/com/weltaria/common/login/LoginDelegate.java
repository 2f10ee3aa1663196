package com.weltaria.common.login;

/**
 * The answer of a login.
 */
public interface LoginDelegate {
    /**
     * On the guest path only userId and type are filled.
     */
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int code, String msg);
}
