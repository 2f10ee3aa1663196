package cn.sharesdk.facebook;

/**
 * Stand-in for ShareSDK's Facebook platform (the share and sign-in service is not part of this
 * project): its name.
 */
public class Facebook {
    public static final String NAME = "Facebook";
}
