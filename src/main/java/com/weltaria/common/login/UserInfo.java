/*
 * A user's fields, written out as JSON text for the game.
 */
package com.weltaria.common.login;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in user.
 */
public class UserInfo {
    public enum UserType {
        QQ, WECHAT, FACEBOOK, TOURIST
    }

    public String userId;
    public String openId;
    public String userName;
    public String nickName;
    public String icon;
    /** 1 male, 2 female, 0 not known. */
    public int gender;
    public UserType type;

    /**
     * The user as the JSON text that the game reads.
     */
    public String toString(Context ctx) {
        try {
            // JSONObject.put with a null value removes the key. So fields that are null, including
            // a null type, are left out of the text and are not written as JSON null.
            return new JSONObject().put("userId", userId).put("openId", openId).put("userName", userName)
                    .put("nickName", nickName).put("icon", icon).put("gender", gender)
                    .put("type", type == null ? null : type.name()).toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers of toString need no
            // handler.
            throw new IllegalStateException(e);
        }
    }
}
