package cn.sharesdk.framework;

/**
 * Stand-in for the account that ShareSDK keeps for a platform (the share and sign-in service is
 * not part of this project).
 */
public class PlatformDb {
    String userId, userName, userIcon, userGender;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }
}
